/*
 * Binds a list of AppInfo to rows showing icon, label, package and version. The backup button
 * passes the row's app to UtilsApp.copyFile and toasts the copy's path or a failure message. A
 * long press toggles the app's package in the favourite set kept by the shared AppPreferences,
 * writing the whole set back each time.
 */
package pixel.com.emptyfolderclean.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pixel.com.emptyfolderclean.AppInfo;
import pixel.com.emptyfolderclean.EfcleanerApplication;
import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.utils.AppPreferences;
import pixel.com.emptyfolderclean.utils.UtilsApp;

/**
 * A row per app. Its backup button copies the APK into the backup folder, and a long press adds
 * the app to the favourites or takes it out.
 */
public class AppAdapter extends RecyclerView.Adapter<AppAdapter.MyViewHolder> {
    /**
     * Kept by reference, so a change to the caller's list shows only after the adapter is
     * notified.
     */
    List<AppInfo> appList;
    Context context;

    public AppAdapter(List<AppInfo> appList, Context context) {
        this.appList = appList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_app, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Final so the anonymous listeners below capture this binding's app; a recycled holder
        // gets new listeners on its next bind.
        final AppInfo appInfo = appList.get(position);
        holder.icon.setImageDrawable(appInfo.getIcon());
        holder.name.setText(appInfo.getName());
        holder.apk.setText(appInfo.getAPK());
        holder.version.setText(appInfo.getVersion());
        holder.backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // copyFile returns null when opening or writing fails, which picks the failure
                // toast.
                File copy = UtilsApp.copyFile(appInfo);
                if (copy != null) {
                    Toast.makeText(context, context.getString(R.string.backupDone) + copy.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, context.getString(R.string.somethingWrong), Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                AppPreferences appPreferences = EfcleanerApplication.getAppPreferences();
                // Copied into a new HashSet because a set returned by getStringSet must not be
                // modified.
                Set<String> favorites = new HashSet<>(appPreferences.getFavoriteApps());
                // remove returns true only if the package was already a favourite, so one call
                // both tests and toggles: a favourite is dropped, any other package is added.
                if (favorites.remove(appInfo.getAPK())) {
                    Toast.makeText(context, appInfo.getName() + context.getString(R.string.favoriteRemoved), Toast.LENGTH_SHORT).show();
                } else {
                    favorites.add(appInfo.getAPK());
                    Toast.makeText(context, appInfo.getName() + context.getString(R.string.favoriteAdded), Toast.LENGTH_SHORT).show();
                }
                // Written back in both branches, so the stored set always matches the toast just
                // shown.
                appPreferences.setFavoriteApps(favorites);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * Looks up the row's views once per inflated row, so each bind only sets their content.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        TextView apk;
        TextView version;
        View backup;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.appIcon);
            name = view.findViewById(R.id.appName);
            apk = view.findViewById(R.id.appApk);
            version = view.findViewById(R.id.appVersion);
            backup = view.findViewById(R.id.appBackup);
        }
    }
}
