/*
 * Robolectric tests for MainActivity: the first launch, the permission prompts, the storage walk,
 * and the interstitial ad that gates tab changes. `launch()` starts the activity the way the home
 * screen does and is also used by the other test classes. `WalkWatch` subclasses the activity to
 * record which thread calls `getFile`. The helpers `visit`, `settle` and `shown` drive the bottom
 * navigation and wait until the selected tab has finished loading.
 */
package pixel.com.emptyfolderclean.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.fragment.BackUpFragment;
import pixel.com.emptyfolderclean.fragment.CleanFragment;
import pixel.com.emptyfolderclean.fragment.InsightFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.com.emptyfolderclean.TestSupport.file;
import static pixel.com.emptyfolderclean.TestSupport.grantAll;
import static pixel.com.emptyfolderclean.TestSupport.waitFor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * `setup()` takes the activity through create, start, resume and visible, so it comes back
     * resumed and has already run its permission check.
     */
    public static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The start: with the permissions granted, the Clean tab shows and storage is walked. */
    @Test
    public void launchShowsCleanTabAndSortsStorage() throws Exception {
        grantAll();
        File png = file("Pictures/a.png");
        File jpeg = file("Pictures/deep/b.jpeg");
        File pdf = file("c.pdf");
        file("d.mp3");
        final MainActivity activity = launch();
        // Runs the fragment transaction and other work that the launch posted on the main looper.
        shadowOf(getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof CleanFragment);
        assertEquals("Ef-Cleaner", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.progressId).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        // Launch subscribes to the "news" messaging topic.
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) navigation.getChildAt(0);
        // In shifting mode, used with more than three items, the support BottomNavigationView
        // hides the labels of unselected items. This loop checks that all five labels stay
        // visible.
        assertEquals(5, menuView.getChildCount());
        for (int i = 0; i < 5; i++) {
            assertTrue(hasVisibleLabel((BottomNavigationItemView) menuView.getChildAt(i),
                    navigation.getMenu().getItem(i).getTitle().toString()));
        }

        waitFor(() -> activity.fileGroups.size() == 8);
        // Each group holds only what matches it: the PNG is found in a subfolder and the JPEG two
        // levels down. d.mp3 lands in no group, so the total is 3, not 4.
        assertEquals(Arrays.asList(png), activity.fileGroups.get(0));
        assertEquals(Arrays.asList(jpeg), activity.fileGroups.get(1));
        assertEquals(Arrays.asList(pdf), activity.fileGroups.get(5));
        int total = 0;
        for (ArrayList<File> group : activity.fileGroups) {
            total += group.size();
        }
        assertEquals(3, total);
    }

    /**
     * Searches the view tree depth first and returns true at the first visible TextView whose text
     * equals the label.
     */
    private static boolean hasVisibleLabel(View view, String label) {
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE && label.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasVisibleLabel(group.getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Without the permissions it asks; a denial shows a hint and asks again unless it was for good
     * ("don't ask again"); a grant shows the tab 3 s later, unless the activity is gone by then.
     */
    @Test
    public void permissionsAreAskedUntilGranted() {
        // Without `grantAll()`, the launch asks for three permissions and shows no tab.
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(3, first.requestedPermissions.length);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer));

        int denied = PackageManager.PERMISSION_DENIED;
        // The rationale flags are still unset, so the denial counts as final ("don't ask again").
        // No new request is made, hence the same request object, and a hint tells the user to
        // grant the permissions manually.
        activity.onRequestPermissionsResult(0, first.requestedPermissions, new int[]{denied, denied, denied});
        assertSame(first, shadow.getLastRequestedPermission());
        assertTrue(((TextView) activity.findViewById(R.id.infoText)).getText().toString().contains("permissions manually"));
        for (String permission : first.requestedPermissions) {
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // With a rationale now allowed, the same denial starts a new request, so the last request
        // is a different object.
        activity.onRequestPermissionsResult(0, first.requestedPermissions, new int[]{denied, denied, denied});
        assertNotSame(first, shadow.getLastRequestedPermission());

        grantAll();
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(0, first.requestedPermissions, new int[]{granted, granted, granted});
        // The tab appears 3 s after the grant: it is still absent at 2.9 s and is a CleanFragment
        // at 3.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof CleanFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.progressId).getVisibility());

        // The grant's delayed step is still pending when this activity is destroyed. Idling past 3
        // s only checks that running it then throws nothing.
        ActivityController<MainActivity> gone = Robolectric.buildActivity(MainActivity.class).setup();
        gone.get().onRequestPermissionsResult(0, first.requestedPermissions, new int[]{granted, granted, granted});
        gone.pause().stop().destroy();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
    }

    /** The storage walk runs on the worker thread, not on the main one. */
    public static class WalkWatch extends MainActivity {
        /**
         * Written on the walk's thread and read by the test thread, so it is volatile to make the
         * write visible.
         */
        volatile boolean walkedOnMain;

        @Override
        protected ArrayList<Integer> getFile(File dir) {
            // OR-assignment keeps a single main-thread call recorded across all later calls of
            // `getFile`.
            walkedOnMain |= Looper.myLooper() == Looper.getMainLooper();
            return super.getFile(dir);
        }
    }

    @Test
    public void storageIsWalkedOffTheMainThread() throws Exception {
        grantAll();
        file("a/b.png");
        final WalkWatch activity = Robolectric.buildActivity(WalkWatch.class).setup().get();
        waitFor(() -> activity.fileGroups.size() == 8);
        assertEquals(1, activity.fileGroups.get(0).size());
        assertFalse(activity.walkedOnMain);
    }

    /** Goes home, then to the tab; a Backup tab that opens is left only once its apps are loaded. */
    private static void visit(final MainActivity activity, int tab) {
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        navigation.setSelectedItemId(R.id.homeMenu);
        shadowOf(getMainLooper()).idle();
        navigation.setSelectedItemId(tab);
    }

    /**
     * Idles, then waits only when the Backup tab is shown, until its progress view is gone. Other
     * tabs pass at once.
     */
    private static void settle(final MainActivity activity) throws Exception {
        shadowOf(getMainLooper()).idle();
        waitFor(() -> !(shown(activity) instanceof BackUpFragment)
                || shown(activity).getView().findViewById(R.id.progressId).getVisibility() == View.GONE);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Visits one to three open at once; the fourth shows the ad first and opens when it closes, or at once with no ad. */
    @Test
    public void everyFourthVisitShowsTheInterstitialFirst() throws Exception {
        // Three tabs are visited four times each. Insight and Backup open as fragments and
        // Explorer as a started activity, so the check takes the started activity's class when
        // there is one, else the shown fragment's class.
        grantAll();
        final MainActivity activity = launch();
        waitFor(() -> activity.fileGroups.size() == 8);
        int[] tabs = {R.id.insightMenu, R.id.backUpMenu, R.id.explorerMenu};
        Class<?>[] opened = {InsightFragment.class, BackUpFragment.class, ExplorerActivity.class};
        for (int t = 0; t < 3; t++) {
            for (int visit = 1; visit <= 4; visit++) {
                assertTrue(activity.mInterstitialAd.isLoaded());
                visit(activity, tabs[t]);
                // On the fourth visit the ad is shown instead: nothing has started yet, Clean is
                // still shown and the ad is no longer loaded. The tab only opens after `settle`.
                if (visit == 4) {
                    assertNull(shadowOf(activity).getNextStartedActivity());
                    assertTrue(shown(activity) instanceof CleanFragment);
                    assertFalse(activity.mInterstitialAd.isLoaded());
                }
                settle(activity);
                Intent started = shadowOf(activity).getNextStartedActivity();
                Object shown = started != null ? started.getComponent().getClassName() : shown(activity).getClass().getName();
                assertEquals("tab " + t + " visit " + visit, opened[t].getName(), shown);
            }
        }
        // Twelve visits of four per tab end with the Insight and Explorer counters back at 0.
        assertEquals(0, activity.appPreferences.getInsightCount());
        assertEquals(0, activity.appPreferences.getExplorerCount());

        // A new interstitial that was never loaded: all four Backup visits open straight away, the
        // fourth included.
        activity.mInterstitialAd = new InterstitialAd(activity);
        for (int visit = 1; visit <= 4; visit++) {
            visit(activity, R.id.backUpMenu);
            settle(activity);
            assertTrue("visit " + visit, shown(activity) instanceof BackUpFragment);
        }
        // After `loadAd`, the next visit leaves the ad not loaded and still ends on the Backup
        // tab.
        activity.mInterstitialAd.loadAd(null);
        visit(activity, R.id.backUpMenu);
        assertFalse(activity.mInterstitialAd.isLoaded());
        settle(activity);
        assertTrue(shown(activity) instanceof BackUpFragment);
    }
}
