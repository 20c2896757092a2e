/*
 * Shows a list of files as cards, each with its name, absolute path and an icon picked from the
 * file name, and opens a file in another app when its card is tapped. Both the icon and the MIME
 * type come from substring tests on the name, checked in a fixed order, so the first matching
 * extension wins even when it is not the last one in the name. A tap builds a content URI through
 * FileProvider, sets a MIME type that matches the extension and starts ACTION_VIEW; a name that
 * matches no listed extension starts nothing. The adapter keeps the caller's list object itself,
 * so changes to that list show once the caller notifies the adapter.
 */
package pixel.com.emptyfolderclean.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import pixel.com.emptyfolderclean.R;

public class LifOfFilesAdapter extends RecyclerView.Adapter<LifOfFilesAdapter.MyViewHolder> {

    Context context;
    ArrayList<File> myList;
    private File file;
    File directory;


    public LifOfFilesAdapter(Context context, ArrayList<File> myList) {
        this.context = context;
        this.myList = myList;
        // directory and file both name the external storage root.
        directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        file = new File(directory + File.separator);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_explore, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(myList.get(position).getName());
        holder.path.setText(myList.get(position).getAbsolutePath());
        // The checks run top to bottom and stop at the first hit, and they use contains rather
        // than an ending test: "notes.pdf.zip" matches ".pdf" before ".zip" is reached and gets
        // the PDF icon.
        if (myList.get(position).getName().contains(".doc") || myList.get(position).getName().contains(".docx")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_docx_black));
        } else if (myList.get(position).getName().contains(".apk")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_apk));
        } else if (myList.get(position).getName().contains(".pdf")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_pdf_black));
        } else if (myList.get(position).getName().contains(".ppt") || myList.get(position).getName().contains(".pptx")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_ppt_black));
        } else if (myList.get(position).getName().contains(".xls") || myList.get(position).getName().contains(".xlsx")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_file_management_black));
        } else if (myList.get(position).getName().contains(".zip") || myList.get(position).getName().contains(".rar")) {
            // Archives, RTF, audio and GIF names all share the ic_gif_black drawable.
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gif_black));
        } else if (myList.get(position).getName().contains(".rtf")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gif_black));
        } else if (myList.get(position).getName().contains(".wav") || myList.get(position).getName().contains(".mp3")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gif_black));
        } else if (myList.get(position).getName().contains(".gif")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gif_black));
        } else if (myList.get(position).getName().contains(".jpg") || myList.get(position).getName().contains(".jpeg") || myList.get(position).getName().contains(".png")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_jpg_black));
        } else if (myList.get(position).getName().contains(".txt")) {
            holder.image.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_txt_black));
        } else {
            // Holders are recycled, so the background has to be cleared: without this a row for an
            // unmatched name such as "clip.mp4" would keep the icon of the row it last showed.
            holder.image.setBackgroundDrawable(null);
        }
        holder.tap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The File is rebuilt from the absolute path of the entry at the position captured
                // when the row was bound.
                File newFile = new File(myList.get(position).getAbsolutePath());
                Log.i(">>have", "onItemClick: " + newFile.toString());
                // This call runs before the try, whose catch covers only
                // ActivityNotFoundException; the file must sit under a path that the provider with
                // this authority declares, or the call throws instead of returning a URI.
                Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), newFile);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // The order here differs from the icon chain, where .apk is tested second:
                    // "setup.apk.pdf" shows the APK icon but opens as a PDF because .pdf is tested
                    // before .apk here.
                    if (newFile.getName().contains(".doc") || newFile.getName().contains(".docx")) {
                        // Word document
                        intent.setDataAndType(uri, "application/msword");
                        // READ_URI_PERMISSION lets the receiving app read the content URI; without it
                        // the viewer cannot open the file. NEW_TASK is required when the context is
                        // not an Activity. When no installed app accepts the type, a toast says so.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else if (newFile.getName().contains(".pdf")) {
                        // PDF file
                        intent.setDataAndType(uri, "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".ppt") || newFile.getName().contains(".pptx")) {
                        // Powerpoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".xls") || newFile.getName().contains(".xlsx")) {
                        // Excel file
                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".zip") || newFile.getName().contains(".rar")) {
                        // Archive file
                        intent.setDataAndType(uri, "application/zip");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".rtf")) {
                        // RTF file
                        intent.setDataAndType(uri, "application/rtf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".wav") || newFile.getName().contains(".mp3")) {
                        // Audio file
                        intent.setDataAndType(uri, "audio/x-wav");
                        // Names containing .mp3 reach this branch too, so they are also offered to
                        // apps under the audio/x-wav type.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".gif")) {
                        // GIF file
                        intent.setDataAndType(uri, "image/gif");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".jpg") || newFile.getName().contains(".jpeg") || newFile.getName().contains(".png")) {
                        // Image file
                        intent.setDataAndType(uri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".txt")) {
                        // Text file
                        intent.setDataAndType(uri, "text/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".3gp") || newFile.getName().contains(".mpg") ||
                            newFile.getName().contains(".mpeg") || newFile.getName().contains(".mpe") || newFile.getName().contains(".mp4") || newFile.getName().contains(".avi")) {
                        // Video files
                        intent.setDataAndType(uri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else if (newFile.getName().contains(".apk")) {
                        // APK file
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                } catch (ActivityNotFoundException e) {
                    // Reached when no installed app handles the chosen type and URI.
                    Toast.makeText(context, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is no null check: the list passed to the constructor must not be null.
        return myList.size();
    }

    /**
     * Looks up the card's views once for each inflated row; the path text goes into the view with
     * id count, and the CardView tap is the view that receives the click listener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {


        TextView title;
        CardView tap;
        TextView path;
        ImageView image;

        public MyViewHolder(View view) {
            super(view);
            title =  view.findViewById(R.id.name);
            path =  view.findViewById(R.id.count);
            image =  view.findViewById(R.id.image);
            tap =  view.findViewById(R.id.tap);
        }

    }
}
