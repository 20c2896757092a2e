/*
 * Creates the shared AppPreferences once, when the Application starts, and hands it out through a
 * static getter.
 */
package pixel.com.emptyfolderclean;

import android.app.Application;

import pixel.com.emptyfolderclean.utils.AppPreferences;

/**
 * Makes the one AppPreferences that every screen reads.
 */
public class EfcleanerApplication extends Application {
    private static AppPreferences appPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        appPreferences = new AppPreferences(this);
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static AppPreferences getAppPreferences() {
        return appPreferences;
    }
}
