/*
 * Robolectric tests for the Insight tab, the file list it opens, the older insight screen and how
 * the storage walk sorts files into groups. Most tests first create files under test storage, then
 * launch MainActivity, which starts the walk. They wait until `fileGroups` holds its eight groups
 * and only then look at the chart, the grids and the intents that cells start, since the walk
 * finishes off the main thread.
 */
package pixel.com.emptyfolderclean.activity;

import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.fragment.InsightFragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.com.emptyfolderclean.TestSupport.file;
import static pixel.com.emptyfolderclean.TestSupport.grantAll;
import static pixel.com.emptyfolderclean.TestSupport.resetFileProvider;
import static pixel.com.emptyfolderclean.TestSupport.waitFor;
import static pixel.com.emptyfolderclean.activity.MainActivityTest.launch;

@RunWith(RobolectricTestRunner.class)
public class InsightTest {

    /**
     * Finds the view by id and casts it to TextView, so an id that is missing or isn't a TextView
     * throws instead of failing an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The four files span two folders, so b/c.png checks that the walk goes into subfolders.
     */
    @Test
    public void insightTabChartsTheGroupsAndListsAGroupsFiles() throws Exception {
        grantAll();
        File png = file("a.png");
        file("b/c.png");
        file("d.pdf");
        file("e.apk");
        final MainActivity activity = launch();
        // The tab is selected only once all eight groups exist, so the chart and grid are built
        // from the finished walk.
        waitFor(() -> activity.fileGroups.size() == 8);
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.insightMenu);
        // Runs the fragment transaction that selecting the item queued on the main looper, so
        // `findFragmentById` sees the new fragment.
        shadowOf(getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        assertTrue(fragment instanceof InsightFragment);
        PieChart chart = fragment.getView().findViewById(R.id.pieChart);
        // Four is the count of files made above (a.png, b/c.png, d.pdf, e.apk).
        assertEquals("Total files\n4", chart.getCenterText());
        // Only the PNG, PDF and APK groups hold files here, yet the chart has one entry for each
        // of the eight groups.
        assertEquals(8, chart.getData().getDataSet().getEntries().size());
        RecyclerView grid = fragment.getView().findViewById(R.id.insightList);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(8, grid.getAdapter().getItemCount());
        // Position 0 is the PNG group; its count is 2, from a.png and the nested b/c.png.
        View pngCell = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("PNG", text(pngCell, R.id.name));
        assertEquals("2", text(pngCell, R.id.count));

        // A cell click starts the listing activity with the group's files as a serializable
        // ArrayList under the "files" extra.
        pngCell.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowListingOfFilesActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(((ArrayList<?>) intent.getSerializableExtra("files")).contains(png));
    }

    /**
     * Builds the listing activity straight from an intent, so it doesn't depend on the walk.
     */
    @Test
    public void filesListTitlesAndOpensEachFile() throws Exception {
        resetFileProvider();
        File pdf = file("docs/report.pdf");
        File jpg = file("photo.jpg");
        // The list order matters: positions 0, 1 and 2 are clicked below as the pdf, the jpg and
        // the zip.
        Intent start = new Intent().putExtra("files", new ArrayList<>(Arrays.asList(pdf, jpg, file("c.zip"))));
        ShowListingOfFilesActivity activity = Robolectric.buildActivity(ShowListingOfFilesActivity.class, start).setup().get();
        // The title is pluralised by count: "3 Files" here, "1 File" at the end of this test.
        assertEquals("3 Files", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
        RecyclerView grid = activity.findViewById(R.id.lisOfFiles);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        View cell = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("report.pdf", text(cell, R.id.name));
        // The cell's `count` view shows the file's absolute path in this screen, not a number.
        assertEquals(pdf.getAbsolutePath(), text(cell, R.id.count));

        cell.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        // Opening a file sends ACTION_VIEW with a content URI whose authority is the
        // `file_provider_authority` string. The URI path keeps the file's relative path.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
        assertEquals(activity.getString(R.string.file_provider_authority), view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("docs/report.pdf"));
        assertEquals("application/pdf", view.getType());
        grid.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("image/*", shadowOf(activity).getNextStartedActivity().getType());
        grid.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals("application/zip", shadowOf(activity).getNextStartedActivity().getType());
        // With activity checking on, Robolectric's startActivity throws ActivityNotFoundException
        // when no activity resolves the intent. The next click therefore goes down the path that
        // shows the "no app" toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        cell.performClick();
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());

        // The same intent is reused with a one-file list to check the singular title.
        start.putExtra("files", new ArrayList<>(Arrays.asList(pdf)));
        activity = Robolectric.buildActivity(ShowListingOfFilesActivity.class, start).setup().get();
        assertEquals("1 File", text(activity.getWindow().getDecorView(), R.id.toolbar_title));
    }

    /**
     * The older screen is given 101 PNG files (a.png plus 100 under x/) and one text file, and no
     * permissions are granted first.
     */
    @Test
    public void olderInsightScreenCountsTheGroups() throws Exception {
        file("a.png");
        for (int i = 0; i < 100; i++) {
            file("x/" + i + ".png");
        }
        file("c.txt");
        final InSightActivity activity = Robolectric.buildActivity(InSightActivity.class, new Intent()).setup().get();
        // The labels fill in when the count is done. Idling 100 ms then runs main-thread work
        // posted within that time, such as showing the ad view.
        waitFor(() -> activity.pngText.getText().length() > 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, activity.mAdView.getVisibility());
        assertEquals("PNG : 101", activity.pngText.getText().toString());
        assertEquals("TXT : 1", activity.txtText.getText().toString());
        assertEquals("APK : 0", activity.apkText.getText().toString());
        // The first progress bar holds the raw PNG count, 101, not a percentage.
        assertEquals(101, (int) ((IconRoundCornerProgressBar) activity.findViewById(R.id.progress_1)).getProgress());
        // This older screen uses two columns, where the Insight tab uses three.
        assertEquals(2, ((GridLayoutManager) activity.insightList.getLayoutManager()).getSpanCount());
        assertEquals(8, activity.insightList.getAdapter().getItemCount());
        assertTrue(!activity.dialog.isShowing());
    }

    /**
     * Leaving while the scan still runs must close the progress dialog.
     */
    @Test
    public void olderInsightScreenClosesItsDialogWhenLeftDuringTheScan() {
        // AsyncTask work is added to a list that is never run, so the scan never finishes and the
        // dialog is still showing when the activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(new ArrayList<Runnable>()::add);
        ActivityController<InSightActivity> controller = Robolectric.buildActivity(InSightActivity.class).setup();
        assertTrue(controller.get().dialog.isShowing());
        controller.pause().stop().destroy();
        assertFalse(controller.get().dialog.isShowing());
    }

    /**
     * Ten names test which suffixes each group accepts.
     */
    @Test
    public void walkSortsByLowerCaseSuffix() throws Exception {
        grantAll();
        for (String name : new String[]{"a.jpg", "b.jpeg", "c.ppt", "d.pptx", "e.doc", "f.docx", "g.gif", "h.txt", "i.PNG", "j.xyz"}) {
            file("w/" + name);
        }
        final MainActivity activity = launch();
        waitFor(() -> activity.fileGroups.size() == 8);
        // The sizes add up to 8 of the 10 files, so two names fall into no group. Group 0, which
        // holds .png files in the launch test, stays empty even with i.PNG present.
        int[] expected = {0, 2, 1, 2, 2, 0, 1, 0};
        for (int i = 0; i < 8; i++) {
            assertEquals("group " + i, expected[i], activity.fileGroups.get(i).size());
        }
    }
}
