/*
 * Robolectric tests for the Backup tab, which lists apps from the package manager, charts them,
 * backs up an app's APK, keeps favourites and sorts by a mode set in Settings. Each test starts
 * from four fake packages that differ in label, APK size, install time and update time, one of
 * them marked as a system app. The environment can report other packages too, so `names()` keeps
 * only the four test labels. `openTab()` reopens the tab to get a fresh fragment, which reads the
 * current sort mode and favourites, and `rows()` binds every adapter position by hand so all rows
 * can be read without layout.
 */
package pixel.com.emptyfolderclean.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.ListPreference;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pixel.com.emptyfolderclean.EfcleanerApplication;
import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.activity.MainActivity;
import pixel.com.emptyfolderclean.activity.SettingsActivity;
import pixel.com.emptyfolderclean.utils.AppPreferences;
import pixel.com.emptyfolderclean.utils.UtilsApp;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.com.emptyfolderclean.TestSupport.waitFor;
import static pixel.com.emptyfolderclean.activity.MainActivityTest.launch;

@RunWith(RobolectricTestRunner.class)
public class BackUpFragmentTest {
    /**
     * Kept across `openTab()` calls within one test; only `fragment` is replaced each time.
     */
    MainActivity activity;
    BackUpFragment fragment;

    /** Apps that differ in each sort key: label, APK size, install time, update time. */
    @Before
    public void installApps() throws Exception {
        // Worked sort keys: the sizes are 30, 10 and 20 bytes; install times order gamma < alpha <
        // Beta; update times order alpha < Beta < gamma. The capital B in "Beta" shows whether the
        // label sort ignores case.
        install("com.a", "alpha", 30, 1000000002000L, 1000000001000L, false);
        install("com.b", "Beta", 10, 1000000003000L, 1000000002000L, false);
        install("com.c", "gamma", 20, 1000000001000L, 1000000003000L, false);
        install("com.s", "Settings", 5, 1000000000000L, 1000000000000L, true);
    }

    /**
     * Writes `size` zero bytes as the APK, so its length is exactly `size`. versionName is "1."
     * plus the size, which gives gamma the backup name gamma_1.20.apk.
     */
    private static void install(String pkg, String label, int size, long installed, long updated, boolean system) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = "1." + size;
        info.firstInstallTime = installed;
        info.lastUpdateTime = updated;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Going home and back replaces the fragment. The method then waits until its progress view is
     * gone, when the app list has loaded.
     */
    private void openTab() throws Exception {
        if (activity == null) {
            activity = launch();
        }
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.homeMenu);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.backUpMenu);
        shadowOf(getMainLooper()).idle();
        fragment = (BackUpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        waitFor(() -> fragment.progressId.getVisibility() == android.view.View.GONE);
    }

    /**
     * Binds each position into a new holder instead of reading laid-out children, so every row is
     * returned whatever the screen size.
     */
    private List<RecyclerView.ViewHolder> rows() {
        RecyclerView list = fragment.rootView.findViewById(R.id.appList);
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(new FrameLayout(activity), 0);
            list.getAdapter().bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    /** The labels of the apps this test installed, in the order the list shows them. */
    private List<String> names() {
        // Rows are bound in adapter order, so the order of this list is the order the list shows.
        List<String> names = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows()) {
            String name = ((TextView) row.itemView.findViewById(R.id.appName)).getText().toString();
            if (Arrays.asList("alpha", "Beta", "gamma", "Settings").contains(name)) {
                names.add(name);
            }
        }
        return names;
    }

    /**
     * Returns the first row with this label and throws an AssertionError naming the label when
     * none matches.
     */
    private RecyclerView.ViewHolder row(String name) {
        for (RecyclerView.ViewHolder row : rows()) {
            if (name.equals(((TextView) row.itemView.findViewById(R.id.appName)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * The background must be a ColorDrawable, or the cast throws.
     */
    private static int color(android.view.View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void backupTabListsAppsChartsThemAndToggles() throws Exception {
        openTab();
        assertTrue(UtilsApp.getAppFolder().isDirectory());
        // Opening the tab asks for read and write storage with request code 1.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), names());
        int installed = fragment.rootView.<RecyclerView>findViewById(R.id.appList).getAdapter().getItemCount();
        // The three pie entries are the installed count (the list's length), the system count (at
        // least the fake Settings) and their exact sum.
        assertEquals(installed, fragment.pieChart.getData().getDataSet().getEntries().get(0).getVal(), 0);
        float system = fragment.pieChart.getData().getDataSet().getEntries().get(1).getVal();
        assertTrue(system >= 1);
        assertEquals(installed + system, fragment.pieChart.getData().getDataSet().getEntries().get(2).getVal(), 0);

        // The toggle swaps between the installed and system lists, and its text names the list it
        // will switch to.
        fragment.showHideLayout.performClick();
        assertEquals("Show Installed Apps", fragment.text.getText().toString());
        assertEquals(Arrays.asList("Settings"), names());
        fragment.showHideLayout.performClick();
        assertEquals("Show System Apps", fragment.text.getText().toString());
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), names());

        // The chosen filter button turns green and the others white. Favourites start empty, so
        // that list shows none of the test apps.
        int green = activity.getResources().getColor(R.color.newGreenColor);
        int white = activity.getResources().getColor(R.color.white);
        fragment.systemAppLayout.performClick();
        assertEquals(green, color(fragment.systemAppLayout));
        assertEquals(white, color(fragment.installedAppLayout));
        fragment.favouriteLayout.performClick();
        assertEquals(green, color(fragment.favouriteLayout));
        assertEquals(white, color(fragment.systemAppLayout));
        assertEquals(0, names().size());
        fragment.installedAppLayout.performClick();
        assertEquals(Arrays.asList("alpha", "Beta", "gamma"), names());
        fragment.systemAppLayout.performClick();
        assertEquals(Arrays.asList("Settings"), names());
    }

    /** Leaving the tab while its apps still load drops the load. */
    @Test
    public void leavingTheTabBeforeTheAppsLoadDropsTheLoad() {
        // The load is run as far as its background step, the tab is left, and only then does the
        // idle deliver the result. The test passes if delivering the result to the removed
        // fragment throws nothing.
        activity = launch();
        List<Runnable> queued = new ArrayList<>();
        // Background work is collected in `queued`, so it runs only when the test calls `run` on
        // each item.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.backUpMenu);
        activity.getSupportFragmentManager().executePendingTransactions();
        queued.forEach(Runnable::run);
        navigation.setSelectedItemId(R.id.homeMenu);
        activity.getSupportFragmentManager().executePendingTransactions();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void rowActionBacksUpTheApk() throws Exception {
        openTab();
        row("gamma").itemView.findViewById(R.id.appBackup).performClick();
        // Copies the APK into the app folder as label_version.apk. The 20-byte length shows that
        // the whole file was copied.
        File copy = new File(UtilsApp.getAppFolder(), "gamma_1.20.apk");
        assertEquals(20, copy.length());
        assertEquals("Backup saved to " + copy.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressTogglesAFavouriteFromEitherList() throws Exception {
        openTab();
        // Favourites can be added from both lists, Beta from installed and Settings from system.
        // Reopening the tab loads them from preferences.
        row("Beta").itemView.performLongClick();
        assertEquals("Beta added to favourites", ShadowToast.getTextOfLatestToast());
        fragment.showHideLayout.performClick();
        row("Settings").itemView.performLongClick();
        openTab();
        fragment.favouriteLayout.performClick();
        assertEquals(Arrays.asList("Beta", "Settings"), names());

        // A second long press removes the favourite, leaving only Settings in the stored set.
        row("Beta").itemView.performLongClick();
        assertEquals("Beta removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(1, EfcleanerApplication.getAppPreferences().getFavoriteApps().size());
    }

    @Test
    public void settingsStoresTheSortModeThatOrdersTheList() throws Exception {
        // The settings item starts SettingsActivity instead of switching fragments.
        activity = launch();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.setting);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListPreference sortMode = (ListPreference) settings.findPreference(AppPreferences.KEY_SORT_MODE);
        assertEquals(4, sortMode.getEntryValues().length);
        // Setting the preference stores the mode in preferences. Mode 2 orders by APK size,
        // largest first: alpha (30), gamma (20), Beta (10).
        sortMode.setValue("2");
        assertEquals("2", EfcleanerApplication.getAppPreferences().getSortMode());
        openTab();
        assertEquals(Arrays.asList("alpha", "gamma", "Beta"), names());
    }

    @Test
    public void eachSortModeOrdersByItsKey() throws Exception {
        // Expected orders for modes 1 to 4: by label ignoring case; by size, largest first; by
        // install time, newest first (Beta 3000, alpha 2000, gamma 1000); by update time, newest
        // first (gamma, Beta, alpha).
        String[][] orders = {{"alpha", "Beta", "gamma"}, {"alpha", "gamma", "Beta"}, {"Beta", "alpha", "gamma"}, {"gamma", "Beta", "alpha"}};
        for (int mode = 1; mode <= 4; mode++) {
            // `commit()` writes the mode synchronously, so the reopened tab reads it.
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(AppPreferences.KEY_SORT_MODE, String.valueOf(mode)).commit();
            openTab();
            assertEquals("mode " + mode, Arrays.asList(orders[mode - 1]), names());
        }
    }
}
