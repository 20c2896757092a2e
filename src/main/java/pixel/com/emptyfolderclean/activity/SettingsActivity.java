package pixel.com.emptyfolderclean.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import pixel.com.emptyfolderclean.R;

/**
 * Chooses the order of the Backup tab's app list, stored where AppPreferences.getSortMode reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
