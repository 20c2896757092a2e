/*
 * Shows file-group counts as coloured cells, each labelled by its position in a fixed list of
 * eight type names. The first constructor takes the groups themselves, derives counts from their
 * sizes and makes each cell open ShowListingOfFilesActivity with that group's files in the "files"
 * extra. The second takes counts alone, uses InsightFragment.COLORFUL_COLORS1 and leaves the cells
 * without a tap action.
 */
package pixel.com.emptyfolderclean.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.activity.ShowListingOfFilesActivity;
import pixel.com.emptyfolderclean.fragment.InsightFragment;

/**
 * One cell per file group, in the walk's order: its colour, name and count. With the groups'
 * files, a tap lists that group's files.
 */
public class InsightAdapter extends RecyclerView.Adapter<InsightAdapter.MyViewHolder> {
    /**
     * Read by position, so the counts and colours must follow this order, and a position past the
     * eighth name throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] NAMES = {"PNG", "JPEG", "GIF", "PPT", "DOC", "PDF", "TXT", "APK"};
    Context context;
    ArrayList<ArrayList<File>> groups;
    /**
     * Starts empty for the groups constructor to fill; the counts constructor replaces it with the
     * caller's list.
     */
    ArrayList<Integer> counts = new ArrayList<>();
    int[] colors;

    public InsightAdapter(Context context, ArrayList<ArrayList<File>> groups, int[] colors) {
        this.context = context;
        this.groups = groups;
        this.colors = colors;
        // One size per group, in order: groups of 3, 0 and 5 files give counts 3, 0 and 5.
        for (ArrayList<File> group : groups) {
            counts.add(group.size());
        }
    }

    public InsightAdapter(Context context, ArrayList<Integer> counts) {
        this.context = context;
        this.counts = counts;
        this.colors = InsightFragment.COLORFUL_COLORS1;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_explore, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.image.setBackgroundColor(colors[position]);
        holder.title.setText(NAMES[position]);
        holder.count.setText(String.valueOf(counts.get(position)));
        // groups is null only after the counts constructor, so those cells get no listener.
        if (groups != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShowListingOfFilesActivity.class);
                    // The ArrayList of File goes in as a Serializable extra, since both types are
                    // Serializable; position is final, so the tap opens the group bound here.
                    intent.putExtra("files", groups.get(position));
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return counts.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView count;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            count = view.findViewById(R.id.count);
            image = view.findViewById(R.id.image);
        }
    }
}
