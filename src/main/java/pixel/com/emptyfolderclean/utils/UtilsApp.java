package pixel.com.emptyfolderclean.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

import pixel.com.emptyfolderclean.AppInfo;
import pixel.com.emptyfolderclean.R;

public class UtilsApp {
    private static final int MY_PERMISSIONS_REQUEST_WRITE_READ = 1;

    /**
     * Asks for reading and writing external storage when either is not granted yet.
     */
    public static void checkPermissions(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_READ);
        }
    }

    /**
     * The backup folder, directly under external storage.
     */
    public static File getAppFolder() {
        return new File(Environment.getExternalStorageDirectory(), "EfCleanerBackup");
    }

    public static boolean isAppFavorite(String apk, Set<String> favoriteApps) {
        return favoriteApps.contains(apk);
    }

    /**
     * The icon saved for the package in the cache folder, or the launcher icon when there is none.
     */
    public static Drawable getIconFromCache(Context context, AppInfo appInfo) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getCacheDir(), appInfo.getAPK()).getAbsolutePath());
        if (bitmap == null) {
            return ContextCompat.getDrawable(context, R.mipmap.ic_launcher);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Copies the app's APK into the backup folder as "name_version.apk".
     *
     * @return the copy, or null when it could not be written
     */
    public static File copyFile(AppInfo appInfo) {
        File destination = new File(getAppFolder(), appInfo.getName() + "_" + appInfo.getVersion() + ".apk");
        try (InputStream in = new FileInputStream(appInfo.getSource());
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            return destination;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
