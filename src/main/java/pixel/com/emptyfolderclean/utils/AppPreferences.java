/*
 * Wraps the default SharedPreferences with typed getters and setters for three screen counters,
 * favourite and hidden package sets and the sort mode. Each setter commits with apply, which
 * returns at once and writes to disk in the background. Getters fall back to 0, an empty set or
 * "1" when their key is absent.
 */
package pixel.com.emptyfolderclean.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings and counters, in the default shared preferences that the settings
 * screen also writes.
 */
public class AppPreferences {
    /**
     * Public, unlike the other keys, so code outside this class can refer to the sort-mode key.
     */
    public static final String KEY_SORT_MODE = "prefSortMode";
    private static final String KEY_INSIGHT_COUNT = "insightCount";
    private static final String KEY_BACKUP_COUNT = "backupCount";
    private static final String KEY_EXPLORER_COUNT = "explorerCount";
    private static final String KEY_FAVORITE_APPS = "favoriteApps";
    private static final String KEY_HIDDEN_APPS = "hiddenApps";

    private final SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public int getInsightCount() {
        return sharedPreferences.getInt(KEY_INSIGHT_COUNT, 0);
    }

    public void inSightCount(int count) {
        sharedPreferences.edit().putInt(KEY_INSIGHT_COUNT, count).apply();
    }

    public int getBackupCount() {
        return sharedPreferences.getInt(KEY_BACKUP_COUNT, 0);
    }

    public void backupCount(int count) {
        sharedPreferences.edit().putInt(KEY_BACKUP_COUNT, count).apply();
    }

    public int getExplorerCount() {
        return sharedPreferences.getInt(KEY_EXPLORER_COUNT, 0);
    }

    public void explorerCount(int count) {
        sharedPreferences.edit().putInt(KEY_EXPLORER_COUNT, count).apply();
    }

    public Set<String> getFavoriteApps() {
        // The returned set must not be modified, so callers copy it before changing it, as
        // AppAdapter does; a fresh empty HashSet comes back when no favourite was ever saved.
        return sharedPreferences.getStringSet(KEY_FAVORITE_APPS, new HashSet<String>());
    }

    /**
     * The set is stored as a copy, since a set that getStringSet returned must not be changed.
     */
    public void setFavoriteApps(Set<String> favoriteApps) {
        sharedPreferences.edit().putStringSet(KEY_FAVORITE_APPS, new HashSet<>(favoriteApps)).apply();
    }

    public Set<String> getHiddenApps() {
        // The same rule as for favourites: copy the set before changing it.
        return sharedPreferences.getStringSet(KEY_HIDDEN_APPS, new HashSet<String>());
    }

    public String getSortMode() {
        // Kept as a string; "1" is returned until a value is stored under prefSortMode.
        return sharedPreferences.getString(KEY_SORT_MODE, "1");
    }
}
