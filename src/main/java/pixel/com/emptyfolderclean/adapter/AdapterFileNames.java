/*
 * Lists folder paths in a RecyclerView with a text filter, an open action and a delete action
 * behind a confirmation dialog. Two lists are kept: list holds every path and listFiltered holds
 * the ones on screen, and the Filter rebuilds listFiltered from list on each query. Each bind
 * writes the size of list into the total view, so the count ignores the filter. Deleting a row
 * removes the folder on disk, drops its path from both lists and then starts MainActivity from the
 * context, which must be an Activity.
 */
package pixel.com.emptyfolderclean.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.activity.MainActivity;
import pixel.com.emptyfolderclean.helper.CustomButton;
import pixel.com.emptyfolderclean.helper.CustomTextView;

public class AdapterFileNames extends RecyclerView.Adapter<AdapterFileNames.MyViewHolder> implements Filterable {
    /**
     * Every path passed in, minus deleted ones; the filter always searches this list, never
     * listFiltered.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Rows currently shown; the positions handed to the click listeners and to showDialogMessage
     * index this list.
     */
    ArrayList<String> listFiltered = new ArrayList<>();
    Context context;
    RecyclerView recyclerView;
    CustomTextView total;

    public AdapterFileNames(Context context, ArrayList<String> list, RecyclerView recyclerView, CustomTextView total) {
        this.context = context;
        // Both lists copy the caller's entries, so removals made here leave the caller's list
        // unchanged.
        this.list.addAll(list);
        this.recyclerView = recyclerView;
        this.total = total;
        listFiltered.addAll(list);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_item_path, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        total.setText(list.size() + "");
        holder.name.setText(listFiltered.get(position));
        holder.viewPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The first 19 characters of the shown path are dropped and the rest is
                    // resolved against the external storage root; a path shorter than 19
                    // characters makes substring throw, and the catch below turns that into a
                    // toast with the exception message.
                    File selectedUri = new File(Environment.getExternalStorageDirectory(), listFiltered.get(position).substring(19));
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // ACTION_GET_CONTENT with a plain file URI and the "resource/folder" type
                    // opens only if some installed app accepts that type; otherwise startActivity
                    // throws ActivityNotFoundException and the toast shows its message.
                    intent.setDataAndType(Uri.fromFile(selectedUri), "resource/folder");

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                } catch (Exception e) {
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.deletePath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogMessage(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (listFiltered != null) ? listFiltered.size() : 0;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call; it reads list and writes listFiltered, so both must
        // belong to this adapter instance.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults filterResults = new FilterResults();
                ArrayList<String> orderListFilter = new ArrayList<>();
                String charString = charSequence.toString();
                if (charString.equals("")) {
                    orderListFilter.addAll(list);
                } else {
                    for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                        String path = iterator.next();
                        if (path.toLowerCase().contains(charString.toLowerCase())) {
                            orderListFilter.add(path);
                        }
                    }
                }
                filterResults.values = orderListFilter;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; listFiltered is refilled in place, so the other methods
                // keep reading the same list object, and notifyDataSetChanged rebinds every row.
                listFiltered.clear();
                listFiltered.addAll((ArrayList<String>) filterResults.values);
                notifyDataSetChanged();
            }

        };
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        CustomButton viewPath;
        ImageView deletePath;
        LinearLayout adLay;
        AdView adview;

        public MyViewHolder(View view) {
            super(view);
            name =  view.findViewById(R.id.fileName);
            viewPath =  view.findViewById(R.id.openPath);
            deletePath =  view.findViewById(R.id.deletePath);
            adLay =  view.findViewById(R.id.adLay);
            adview =  view.findViewById(R.id.adView);
        }

    }

    /**
     * Asks before deleting the folder at listFiltered[position]. Both buttons show a StartApp ad
     * first. Yes passes the full path unchanged to File, while the open action drops 19 characters
     * and re-roots the rest. File.delete on a directory succeeds only when it is empty; on failure
     * nothing is removed and the generic error toast is shown.
     */
    public void showDialogMessage(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Delete Empty Folder!!");
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this empty folder?");
        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartAppAd.showAd(context);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StartAppAd.showAd(context);
                        File folder = new File(listFiltered.get(position));
                        if (folder.delete()) {
                            Toast.makeText(context, listFiltered.get(position).substring(19) + context.getResources().getString(R.string.deletedText), Toast.LENGTH_SHORT).show();

                            // The row leaves the full and the visible list first, then MainActivity
                            // is started again without a transition animation.
                            list.remove(listFiltered.get(position));
                            // This must come after the list.remove above, which reads
                            // listFiltered.get(position); done first, that lookup would fetch the
                            // next row's path (or throw on the last row) and list would lose the
                            // wrong entry.
                            listFiltered.remove(position);
                            notifyDataSetChanged();
                            // The cast on the next line needs context to be an Activity; any other
                            // Context throws ClassCastException there after the folder is already
                            // deleted.
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            ((Activity) context).startActivity(intent);
                        } else {
                            Toast.makeText(context, context.getResources().getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
        builder.show();
    }

}
