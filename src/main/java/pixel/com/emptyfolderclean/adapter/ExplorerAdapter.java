/*
 * Shows each name of a list as a grid cell with a title and an icon picked from the name's
 * extension. The names list is held by reference, so its owner can change it and notify the
 * adapter. No click handling is attached here; taps are read by a listener on the list itself.
 */
package pixel.com.emptyfolderclean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pixel.com.emptyfolderclean.R;

/**
 * Grid cells of the names in a folder. Taps are read by the list's RecyclerItemClickListener.
 */
public class ExplorerAdapter extends RecyclerView.Adapter<ExplorerAdapter.MyViewHolder> {
    Context context;
    List<String> names;

    public ExplorerAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_explore, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.title.setText(names.get(position));
        // Set on every bind, since a recycled cell may still show the icon of another name.
        holder.image.setImageResource(iconFor(names.get(position)));
    }

    /**
     * The icon of the first type whose extension the name holds; a name with none of them is
     * shown as a folder.
     */
    static int iconFor(String name) {
        // contains, not endsWith, so an extension anywhere in the name matches and the first test
        // that hits wins: "a.pdf.txt" gets the PDF icon, and ".doc" also matches ".docx".
        if (name.contains(".doc")) {
            return R.drawable.ic_docx_black;
        } else if (name.contains(".pdf")) {
            return R.drawable.ic_pdf_black;
        } else if (name.contains(".ppt")) {
            return R.drawable.ic_ppt_black;
        } else if (name.contains(".gif")) {
            return R.drawable.ic_gif_black;
        } else if (name.contains(".jpg") || name.contains(".jpeg") || name.contains(".png")) {
            return R.drawable.ic_jpg_black;
        } else if (name.contains(".txt")) {
            return R.drawable.ic_txt_black;
        } else if (name.contains(".apk")) {
            return R.drawable.ic_apk;
        }
        // The check is on the name alone and is case-sensitive, so "song.mp3" or "PHOTO.JPG" also
        // ends here and gets the folder icon.
        return R.drawable.ic_file_management_black;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
        }
    }
}
