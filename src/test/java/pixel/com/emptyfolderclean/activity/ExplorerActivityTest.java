/*
 * Drives ExplorerActivity under Robolectric on a scratch external storage tree: opening it from
 * MainActivity's bottom bar, browsing into and out of folders, opening files through a
 * FileProvider Intent, filtering with the toolbar search and leaving with back presses. Another
 * test shows that storage which cannot be listed gives an empty adapter, and a third checks which
 * MIME type a file with chained extensions gets. Cells are read through their R.id.name text, and
 * background listing is awaited with TestSupport.waitFor.
 */
package pixel.com.emptyfolderclean.activity;

import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import pixel.com.emptyfolderclean.R;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pixel.com.emptyfolderclean.TestSupport.dir;
import static pixel.com.emptyfolderclean.TestSupport.file;
import static pixel.com.emptyfolderclean.TestSupport.grantAll;
import static pixel.com.emptyfolderclean.TestSupport.resetFileProvider;
import static pixel.com.emptyfolderclean.TestSupport.tap;
import static pixel.com.emptyfolderclean.TestSupport.waitFor;
import static pixel.com.emptyfolderclean.activity.MainActivityTest.launch;

@RunWith(RobolectricTestRunner.class)
public class ExplorerActivityTest {
    ExplorerActivity activity;
    RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        // Run before each test, so file URIs are built against this test's storage root.
        resetFileProvider();
    }

    /**
     * Reads only the cells laid out now, so names of rows scrolled off screen are left out.
     */
    private Set<String> names() {
        Set<String> names = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private int position(String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                // Adapter position, not child index, because tap finds the row by position through
                // the layout manager.
                return grid.getChildAdapterPosition(grid.getChildAt(i));
            }
        }
        // Fails the test with the missing name when no laid-out cell shows it.
        throw new AssertionError(name);
    }

    private void waitForNames(String... expected) throws Exception {
        // Compared as sets, so cell order does not matter, but an extra or missing name keeps
        // waiting until waitFor gives up.
        waitFor(() -> names().equals(new HashSet<>(Arrays.asList(expected))));
    }

    private Intent open(String name) {
        tap(grid, position(name));
        // Null when the tap started no activity, as when a folder opens in place.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void explorerBrowsesOpensSearchesAndGoesBack() throws Exception {
        // The root gets a folder holding a file and an empty subfolder, a text file and a file of
        // unknown type.
        file("Music/song.mp3");
        dir("Music/sub");
        file("notes.txt");
        file("data.bin");
        grantAll();
        MainActivity main = launch();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.explorerMenu);
        Intent start = shadowOf(main).getNextStartedActivity();
        assertEquals(ExplorerActivity.class.getName(), start.getComponent().getClassName());

        // visible() attaches the window, so the grid lays out the children that tap and names look
        // for.
        activity = Robolectric.buildActivity(ExplorerActivity.class, start).setup().visible().get();
        grid = activity.findViewById(R.id.dataList);
        waitForNames("Music", "notes.txt", "data.bin");
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        TextView breadcrumb = activity.findViewById(R.id.folderName);

        // Tapping a folder loads it in place instead of starting an activity.
        assertEquals(null, open("Music"));
        waitForNames("song.mp3", "sub");
        // The breadcrumb shows "~" followed by the current folder's name.
        assertEquals("~Music", breadcrumb.getText().toString());
        Intent song = open("song.mp3");
        // A file opens with ACTION_VIEW and a MIME type picked from its extension; .mp3 gives
        // audio/mpeg.
        assertEquals(Intent.ACTION_VIEW, song.getAction());
        assertEquals("audio/mpeg", song.getType());
        // The URI goes through the app's FileProvider authority, and its path ends in the file's
        // path below the storage root.
        assertEquals(activity.getString(R.string.file_provider_authority), song.getData().getAuthority());
        assertTrue(song.getData().getPath().endsWith("Music/song.mp3"));

        // Back returns to the parent folder rather than finishing; the looper is idled so the
        // reload it posts runs.
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        waitForNames("Music", "notes.txt", "data.bin");
        assertEquals("~" + Environment.getExternalStorageDirectory().getName(), breadcrumb.getText().toString());
        // Tapping data.bin starts no activity; the toast checked next is what the explorer shows
        // for it.
        assertEquals(null, open("data.bin"));
        assertEquals("No sub folders exits", ShadowToast.getTextOfLatestToast());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Of the three root names only notes.txt contains "te"; submit is false, so the query
        // change alone filters the grid.
        search.setQuery("te", false);
        shadowOf(getMainLooper()).idle();
        waitForNames("notes.txt");
        assertEquals("text/*", open("notes.txt").getType());
        // "Mu" leaves only Music, which still opens in place from a filtered grid.
        search.setQuery("Mu", false);
        shadowOf(getMainLooper()).idle();
        waitForNames("Music");
        assertEquals(null, open("Music"));
        waitForNames("song.mp3", "sub");
        // From here startActivity fails when no activity resolves the Intent, and the explorer
        // shows a toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(null, open("song.mp3"));
        assertEquals("No app found to open this file", ShadowToast.getTextOfLatestToast());

        // Each back press climbs one folder or clears a step; the cap of 30 makes a back that
        // never finishes the activity fail the assert instead of looping forever.
        for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
            activity.onBackPressed();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storageThatCannotBeListedShowsAnEmptyGrid() throws Exception {
        // Deleting the empty storage root leaves nothing to list.
        assertTrue(Environment.getExternalStorageDirectory().delete());
        activity = Robolectric.buildActivity(ExplorerActivity.class).setup().get();
        // The adapter appears once the background listing ends, even when it found no names.
        waitFor(() -> activity.explorerAdapter != null);
        assertEquals(0, activity.explorerAdapter.getItemCount());
    }

    @Test
    public void firstMatchingTypeInTheChainWins() throws Exception {
        // Each name holds two extensions, and the expected type comes from whichever the activity
        // tests first, not from the one at the end: "a.pdf.txt" opens as application/pdf.
        String[][] cases = {{"a.pdf.txt", "application/pdf"}, {"b.docx.pdf", "application/msword"}, {"c.pptx.xls", "application/vnd.ms-powerpoint"},
                {"e.rar.rtf", "application/zip"}, {"f.rtf.wav", "application/rtf"}, {"g.gif.jpg", "image/gif"},
                {"i.txt.mp4", "text/*"}, {"k.mp4.apk", "video/*"}, {"l.apk", "*/*"}};
        for (String[] c : cases) {
            file("types/" + c[0]);
        }
        // Built without an Intent, it starts at the storage root, where only the types folder
        // exists.
        activity = Robolectric.buildActivity(ExplorerActivity.class).setup().visible().get();
        grid = activity.findViewById(R.id.dataList);
        waitForNames("types");
        open("types");
        // Waits on the count, since all nine case names differ.
        waitFor(() -> names().size() == cases.length);
        for (String[] c : cases) {
            // The file name is the assert message, so a failure names its case.
            assertEquals(c[0], c[1], open(c[0]).getType());
        }
    }
}
