/*
 * Holds one app's display fields for the Backup list: label, package, version, the APK path a
 * backup copies from, an icon and a system flag. Every field but the icon is set only in a
 * constructor, and getters expose name, package, version, source and icon.
 */
package pixel.com.emptyfolderclean;

import android.graphics.drawable.Drawable;

/**
 * One installed app as the Backup tab lists it.
 */
public class AppInfo {
    private String name;
    private String apk;
    private String version;
    /**
     * Path of the APK file that UtilsApp.copyFile reads from.
     */
    private String source;
    private String data;
    private Drawable icon;
    private boolean system;

    public AppInfo(String name, String apk, String version, String source, String data, Drawable icon, boolean system) {
        this.name = name;
        this.apk = apk;
        this.version = version;
        this.source = source;
        this.data = data;
        this.icon = icon;
        this.system = system;
    }

    /**
     * A hidden app is known by its package alone.
     */
    public AppInfo(String apk) {
        // Every other field stays null or false, so getName and getVersion return null for such an
        // entry.
        this.apk = apk;
    }

    public String getName() {
        return name;
    }

    public String getAPK() {
        return apk;
    }

    public String getVersion() {
        return version;
    }

    public String getSource() {
        return source;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
