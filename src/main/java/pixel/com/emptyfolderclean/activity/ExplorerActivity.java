/*
 * Shows a folder on external storage as a three-column grid of entry names. From there the user
 * can step into subfolders, open files in other apps, climb to the parent and filter names. The
 * folder shown is held in file, and its entry names are collected in myList, which each new
 * ExplorerAdapter displays. onCreate lists the storage root and passes the array to
 * startBackgroundThread, which hops through a worker thread back onto the main thread to refill
 * myList and install a new adapter. Taps and onBackPressed move file down or up and rebuild;
 * doMySearch swaps in an adapter over a filtered copy of myList and leaves myList itself
 * unchanged.
 */
package pixel.com.emptyfolderclean.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.ExplorerAdapter;
import pixel.com.emptyfolderclean.helper.MyWorkerThread;
import pixel.com.emptyfolderclean.helper.RecyclerItemClickListener;

public class ExplorerActivity extends AppCompatActivity {
    LinearLayoutManager lLayout;
    RecyclerView recyclerView;
    ExplorerAdapter explorerAdapter;
    /**
     * Names of the folder shown, in listing order; it is handed to the adapter itself, cleared
     * before each refill, and read by every search.
     */
    private List<String> myList;
    private List<String> myListFiltered;
    private List<File> pathList;
    private ArrayList<Integer> countList;
    /**
     * The folder whose contents are on screen; taps resolve names against it and back moves it to
     * its parent.
     */
    private File file;
    Toolbar mToolBar;
    File directory;

    /**
     * The array most recently passed to startBackgroundThread; null when the folder couldn't be
     * listed.
     */
    File[] list;
    private ArrayList<File> fileList = new ArrayList<>();
    private ArrayList<File> pngImageList = new ArrayList<>();
    private ArrayList<File> jpegImageList = new ArrayList<>();
    private ArrayList<File> pdfList = new ArrayList<>();
    private ArrayList<File> gifList = new ArrayList<>();
    private ArrayList<File> txtList = new ArrayList<>();
    private ArrayList<File> docxList = new ArrayList<>();
    private ArrayList<File> pptxList = new ArrayList<>();
    private ArrayList<Integer> fileSizes = new ArrayList<>();
    TextView folderName;
    TextView title;
    SearchView searchView;
    /**
     * Built on the main thread with the activity, so runnables posted to it run on the main
     * looper, where the views may be touched.
     */
    private Handler mUiHandler = new Handler();
    /**
     * Replaced on every startBackgroundThread call and quit in onDestroy.
     */
    private MyWorkerThread mWorkerThread;

    @Override
    protected void onDestroy() {
        // mWorkerThread was set by the first listing in onCreate, and quitting it here ends the
        // last worker with the activity.
        mWorkerThread.quit();
        super.onDestroy();
    }

    /**
     * The worker only posts back to the UI handler. Filling the lists and swapping in a new
     * adapter all happen on the main thread. Each call quits the last worker thread and creates
     * a fresh one.
     */
    public void startBackgroundThread(final File[] file) {
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        mWorkerThread = new MyWorkerThread("myWorkerThread");

        // The task does no listing; the array was already read by the caller, so all it does is
        // post the rebuild to the main thread.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Entries keep listFiles order. A folder that can't be listed (null) shows
                        // an empty grid.
                        if (file != null) {
                            for (File f : file) {
                                myList.add(f.getName());
                                pathList.add(f);
                                Log.i(">>log", "doInBackground: " + f);
                            }
                        }

                        // Each rebuild makes a fresh three-column grid manager and a fresh adapter
                        // over myList rather than updating the old adapter.
                        lLayout = new GridLayoutManager(ExplorerActivity.this, 3);

                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(lLayout);
                        explorerAdapter = new ExplorerAdapter(ExplorerActivity.this, myList);
                        recyclerView.setAdapter(explorerAdapter);
                        explorerAdapter.notifyDataSetChanged();
                    }
                });
            }
        };
        // The thread is started, then prepareHandler is called, then the task is posted; this
        // order is kept on every call.
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        mWorkerThread.postTask(task);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore);

        mToolBar = findViewById(R.id.toolbar);
        folderName = findViewById(R.id.folderName);
        title = findViewById(R.id.title);

        final AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The banner is made visible only after an ad has actually loaded, so a failed load leaves
        // a hidden banner hidden.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdView.getVisibility() == View.GONE) {
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });

        //Toolbar setSetting
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationIcon(R.drawable.ic_back);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The toolbar arrow closes the explorer outright, unlike the back key, which
                // climbs one folder first.
                finish();
            }
        });


        // These lists must exist before startBackgroundThread below, because its posted runnable
        // appends to myList and pathList.
        myList = new ArrayList<>();
        pathList = new ArrayList<>();
        countList = new ArrayList<>();

        setTitle("Explorer");
        recyclerView = findViewById(R.id.dataList);
        File rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        file = new File(rootFolder + File.separator);
        Log.i("??File", "onCreate: " + file.toString());
        // Listed here on the main thread; a null result flows through to an empty grid.
        list = file.listFiles();
        startBackgroundThread(list);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tapped cell's own name is resolved against the current folder, so a search
                // that narrowed the grid still opens what was tapped.
                File selectedFile = new File(file, ((TextView) view.findViewById(R.id.name)).getText().toString());
                // Logged with the full path built from the current folder and the cell's name.
                Log.i(">>have", "onItemClick: " + selectedFile.toString());
                // The file is handed to the viewer as a content URI.
                // FLAG_GRANT_READ_URI_PERMISSION gives that app read access, and the authority
                // comes from a string resource. When no installed app takes the type, a toast
                // says so.
                Uri uri = FileProvider.getUriForFile(ExplorerActivity.this, getString(R.string.file_provider_authority), selectedFile);
                // Which app opens the file is left to the system, based on the MIME type chosen
                // below.
                Intent intent = new Intent(Intent.ACTION_VIEW);


                try {
                    // Tests use contains on the whole name and the first match wins, so
                    // "notes.pdf.txt" opens as PDF because ".pdf" is tested before ".txt".
                    if (selectedFile.getName().contains(".doc") || selectedFile.getName().contains(".docx")) {
                        //Word document
                        intent.setDataAndType(uri, "application/msword");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".pdf")) {
                        //PDF file
                        intent.setDataAndType(uri, "application/pdf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".ppt") || selectedFile.getName().contains(".pptx")) {
                        //Powerpoint file
                        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".xls") || selectedFile.getName().contains(".xlsx")) {
                        //Excel file
                        intent.setDataAndType(uri, "application/vnd.ms-excel");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".zip") || selectedFile.getName().contains(".rar")) {
                        //Zip File
                        intent.setDataAndType(uri, "application/zip");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".rtf")) {
                        //RTF file
                        intent.setDataAndType(uri, "application/rtf");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".wav") || selectedFile.getName().contains(".mp3")) {
                        //WAV or MP3 audio file
                        intent.setDataAndType(uri, selectedFile.getName().contains(".wav") ? "audio/x-wav" : "audio/mpeg");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".gif")) {
                        //GIF file
                        intent.setDataAndType(uri, "image/gif");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".jpg") || selectedFile.getName().contains(".jpeg") || selectedFile.getName().contains(".png")) {
                        //Image file
                        intent.setDataAndType(uri, "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".txt")) {
                        //Text file
                        intent.setDataAndType(uri, "text/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".3gp") || selectedFile.getName().contains(".mpg") || selectedFile.getName().contains(".mpeg") || selectedFile.getName().contains(".mpe") || selectedFile.getName().contains(".mp4") || selectedFile.getName().contains(".avi")) {
                        //Video files
                        intent.setDataAndType(uri, "video/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } else if (selectedFile.getName().contains(".apk")) {
                        //APK file
                        intent.setDataAndType(uri, "*/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        // No extension matched: anything that is not a plain file is entered as a
                        // folder, and a plain file of unknown type gets only a toast.
                        if (!selectedFile.isFile()) {
                            // The breadcrumb grows by one step per folder entered, so text "~DCIM"
                            // becomes "~DCIM~Camera" after tapping Camera.
                            folderName.setText(folderName.getText().toString().concat("~" + selectedFile.getName()));
                            file = selectedFile;
                            list = file.listFiles();
                            // myList is emptied before the rebuild so the posted runnable refills
                            // it with the new folder's entries only.
                            myList.clear();
                            countList.clear();
                            startBackgroundThread(list);
                        } else {
                            Toast.makeText(ExplorerActivity.this, "No sub folders exits", Toast.LENGTH_SHORT).show();
                        }

                    }
                } catch (ActivityNotFoundException e) {
                    // Only startActivity throws this here, when no installed app handles the
                    // chosen type.
                    Toast.makeText(ExplorerActivity.this, "No app found to open this file", Toast.LENGTH_SHORT).show();
                }

            }
        }));
    }


    @Override
    public void onBackPressed() {
        try {
            // At the filesystem root getParent returns null, the call on it throws, and the catch
            // below finishes the activity. Climbing can go above the starting folder until a
            // parent is missing or can't be listed.
            if (!file.getParent().isEmpty() && file.exists()) {
                file = new File(file.getParent());
                File[] folder = file.listFiles();
                // The breadcrumb is reset to a single step for the parent, so "~DCIM~Camera"
                // becomes "~DCIM" rather than being trimmed step by step.
                folderName.setText("");
                folderName.setText(folderName.getText().toString().concat("~" + file.getName()));
                myList.clear();
                countList.clear();

                // Unlike a tap, this rebuild runs directly on the main thread without the worker;
                // a parent that can't be listed (null) closes the activity.
                if (folder != null) {
                    for (File f : folder) {
                        myList.add(f.getName());
                        pathList.add(f);
                        Log.i(">>Data", "onBackPressed: " + f.getPath());
                    }

                    lLayout = new GridLayoutManager(this, 3);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(lLayout);
                    explorerAdapter = new ExplorerAdapter(this, myList);
                    recyclerView.setAdapter(explorerAdapter);
                    explorerAdapter.notifyDataSetChanged();
                } else
                    finish();

            } else {
                finish();
            }
        }catch (Exception e)
        {
            // Any failure while climbing, including the null parent at the root, ends the explorer
            // instead of leaving a half-built grid.
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) myActionMenuItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only collapses the search field; the filtering itself happens on each
                // text change.
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                myActionMenuItem.collapseActionView();
                // Returning false leaves SearchView's own default handling of the query in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, so the grid tracks the text as it is typed.
                doMySearch(newText);
                return false;
            }
        });

        return true;
    }

    /**
     * Matching is a case-sensitive substring test over myList, so an empty query keeps every name
     * and restores the full grid. Because myList is never narrowed, shortening the query brings
     * entries back. For names [DCIM, Download, Music], "D" keeps DCIM and Download, and "d" keeps
     * only Download.
     */
    public void doMySearch(String query) {

        ArrayList<String> filteredNames = new ArrayList<>();

        for (int i = 0; i < myList.size(); i++) {

            if (myList.get(i).contains(query)) {
                filteredNames.add(myList.get(i));
            }
        }
        lLayout = new GridLayoutManager(this, 3);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);
        // The filtered adapter holds its own list; myList keeps every name for the next search or
        // navigation.
        explorerAdapter = new ExplorerAdapter(this, filteredNames);
        recyclerView.setAdapter(explorerAdapter);
        explorerAdapter.notifyDataSetChanged();
    }
}
