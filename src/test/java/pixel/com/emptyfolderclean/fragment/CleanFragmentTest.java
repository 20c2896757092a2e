/*
 * Robolectric tests for the Clean tab: free-space labels, the empty-folder scan, deleting one
 * folder or all of them, opening a folder, the adapter's filter, byte formatting and the folder
 * check `hasEmptyFolders`. Most tests grant permissions, launch so that Clean is the first tab,
 * and run a scan through `scan()`. Then they answer the confirmation dialog with `answer()` and
 * read the rows with `row()`, which forces a layout first.
 */
package pixel.com.emptyfolderclean.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.activity.MainActivity;
import pixel.com.emptyfolderclean.adapter.AdapterFileNames;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.com.emptyfolderclean.TestSupport.dir;
import static pixel.com.emptyfolderclean.TestSupport.file;
import static pixel.com.emptyfolderclean.TestSupport.grantAll;
import static pixel.com.emptyfolderclean.TestSupport.waitFor;
import static pixel.com.emptyfolderclean.activity.MainActivityTest.launch;

@RunWith(RobolectricTestRunner.class)
public class CleanFragmentTest {
    MainActivity activity;
    CleanFragment fragment;

    /**
     * With permissions granted, the launch shows the Clean tab directly, once the main looper is
     * idled.
     */
    @Before
    public void setUp() {
        grantAll();
    }

    private void start() {
        activity = launch();
        shadowOf(getMainLooper()).idle();
        fragment = (CleanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    private String text(int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the progress bar is gone, then idles so that main-thread work after the scan,
     * such as filling the list, has run.
     */
    private void scan() throws Exception {
        fragment.button.performClick();
        waitFor(() -> fragment.progressBar.getVisibility() == View.GONE);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Clicks the given button on the latest AlertDialog and runs whatever the click posts.
     */
    private void answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void freeSpaceIsShownInBinaryUnits() {
        // Each stat gets the free and available block counts for a whole size. Internal is 1 MiB,
        // external 1.5 MiB, and system 1024 MiB, which shows as "1 GB". Whole values print without
        // a decimal part.
        int blocksPerMb = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, blocksPerMb, blocksPerMb);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, blocksPerMb * 3 / 2, blocksPerMb * 3 / 2);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 10000000, blocksPerMb * 1024, blocksPerMb * 1024);
        start();
        assertEquals("1 MB", text(R.id.getFreeInternalMemory));
        assertEquals("1.5 MB", text(R.id.getFreeExternalMemory));
        assertEquals("1 GB", text(R.id.getFreeSystemMemory));
    }

    @Test
    public void scanListsEveryEmptyLeafFolderAfterTheAdCloses() throws Exception {
        // Only empty leaf folders count. A and B/C hold folders, and D holds a file, so the total
        // is 2. Paths are compared in canonical form.
        File first = dir("A/empty");
        File second = dir("B/C/empty");
        file("D/note.txt");
        start();
        scan();
        assertFalse(fragment.mInterstitialAd.isLoaded());
        assertEquals(View.VISIBLE, fragment.recyclerView.getVisibility());
        assertEquals(View.GONE, fragment.noData.getVisibility());
        assertTrue(text(R.id.total).endsWith("2"));
        AdapterFileNames adapter = (AdapterFileNames) fragment.recyclerView.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertTrue(fragment.returnedFiles.containsAll(Arrays.asList(first.getCanonicalPath(), second.getCanonicalPath())));
    }

    @Test
    public void scanWithNoEmptyFolderShowsNoData() throws Exception {
        file("D/note.txt");
        start();
        scan();
        assertEquals(View.VISIBLE, fragment.noData.getVisibility());
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        assertEquals("Total empty folders: 0", text(R.id.total));
    }

    @Test
    public void deleteAllAsksAndDeletesOnYesOnly() throws Exception {
        File first = dir("A/empty");
        File second = dir("B/empty");
        start();
        scan();
        // Answering No leaves both folders in place. Yes deletes them, empties the list and hides
        // the scan layout, which comes back after 4 s with the delete-all button hidden.
        fragment.deleteAll.performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists() && second.exists());

        fragment.deleteAll.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists() || second.exists());
        assertEquals(View.GONE, fragment.recyclerView.getVisibility());
        assertEquals("Total empty folders: 0", text(R.id.total));
        assertEquals(View.GONE, fragment.scanLayout.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, fragment.scanLayout.getVisibility());
        assertEquals(View.GONE, fragment.deleteAll.getVisibility());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("All empty folders have been deleted"));
    }

    /** Leaving the tab drops a scan that is still running and the delete-all's delayed end. */
    @Test
    public void leavingTheTabDropsTheScanAndTheDelayedEnd() throws Exception {
        // After delete-all, a new scan is queued and the tab is left before it runs. Neither the
        // queued scan run after leaving nor the 4 s delayed end may show a toast.
        dir("A/empty");
        start();
        scan();
        fragment.deleteAll.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        fragment.button.performClick();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.homeMenu);
        activity.getSupportFragmentManager().executePendingTransactions();
        queued.forEach(Runnable::run);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /**
     * Measures and lays out the RecyclerView at 1080x1920 so it has child views, then returns a
     * view from the first row.
     */
    private View row(int id) {
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        return fragment.recyclerView.getChildAt(0).findViewById(id);
    }

    @Test
    public void rowDeletesItsFolderOnlyWhileEmpty() throws Exception {
        File empty = dir("A/empty");
        start();
        scan();
        // A file added after the scan makes the folder non-empty. The delete is refused with a
        // toast and the row stays.
        file("A/empty/late.txt");
        row(R.id.deletePath).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(empty.exists());
        assertEquals("Something went wrong, nothing was deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, fragment.recyclerView.getAdapter().getItemCount());

        // Once the folder is empty again, the delete removes it and its row, and MainActivity is
        // started again.
        new File(empty, "late.txt").delete();
        row(R.id.deletePath).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(empty.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" deleted"));
        assertEquals(0, fragment.recyclerView.getAdapter().getItemCount());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void rowOpensItsFolder() throws Exception {
        dir("A/empty");
        start();
        scan();
        // Opening a row sends ACTION_GET_CONTENT with the type "resource/folder".
        row(R.id.openPath).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, open.getAction());
        assertEquals("resource/folder", open.getType());
    }

    @Test
    public void filterKeepsRowsContainingTheTextIgnoringCase() throws Exception {
        // The filter keeps paths that contain the text, ignoring case: "photos" matches /x/Photos
        // and /y/PHOTOS-old, which gives 2 rows and one change notification. Android's Filter does
        // its work off the calling thread, so the counts are waited for. An empty text brings back
        // all 3 rows.
        AdapterFileNames adapter = new AdapterFileNames(activity = launch(), new ArrayList<>(Arrays.asList("/x/Photos", "/x/music", "/y/PHOTOS-old")),
                new RecyclerView(activity), null);
        int[] changes = {0};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        adapter.getFilter().filter("photos");
        waitFor(() -> adapter.getItemCount() == 2 && changes[0] == 1);
        adapter.getFilter().filter("");
        waitFor(() -> adapter.getItemCount() == 3);
    }

    @Test
    public void bytesToHumanSwitchesUnitsAtEachPowerOf1024() {
        start();
        long kb = 1024;
        assertEquals("0 B", fragment.bytesToHuman(0));
        assertEquals("1023 B", fragment.bytesToHuman(kb - 1));
        assertEquals("1 KB", fragment.bytesToHuman(kb));
        assertEquals("1.5 KB", fragment.bytesToHuman(kb * 3 / 2));
        assertEquals("1 MB", fragment.bytesToHuman(kb * kb));
        assertEquals("1 GB", fragment.bytesToHuman(kb * kb * kb));
        assertEquals("1 TB", fragment.bytesToHuman(kb * kb * kb * kb));
        assertEquals("1 PB", fragment.bytesToHuman(kb * kb * kb * kb * kb));
        assertEquals("1 EB", fragment.bytesToHuman(kb * kb * kb * kb * kb * kb));
        assertEquals("8 EB", fragment.bytesToHuman(Long.MAX_VALUE));
        assertEquals("-5 B", fragment.bytesToHuman(-5));
    }

    @Test
    public void hasEmptyFoldersReportsOnlyFoldersWithNoEntries() throws Exception {
        // Under root, only parent/leaf has no entries. hidden holds a .nomedia file and parent
        // holds leaf, so neither counts. The method adds to `addedFiles` and `canonicalFiles`, so
        // both are reset first.
        start();
        File root = dir("root");
        File leaf = dir("root/parent/leaf");
        dir("root/hidden");
        file("root/hidden/.nomedia");
        file("root/plain.txt");
        fragment.addedFiles = new ArrayList<>();
        fragment.canonicalFiles = new ArrayList<>();
        assertEquals(Arrays.asList(leaf.getCanonicalPath()), fragment.hasEmptyFolders(root));
        // `canonicalFiles` gets the absolute path, while the returned list holds the canonical
        // one.
        assertEquals(Arrays.asList(leaf.getAbsolutePath()), fragment.canonicalFiles);
        // A path that can't be listed (listFiles gives null) adds nothing.
        assertEquals(Arrays.asList(leaf.getCanonicalPath()), fragment.hasEmptyFolders(new File(root, "plain.txt")));
    }
}
