/*
 * Runs the app's main screen. It asks for storage permissions first. Once they are granted, it
 * shows the clean tab and starts a worker thread that walks external storage. The walk sorts files
 * by name suffix into per-type lists, which are then grouped in fileGroups on the main thread for
 * the insight tab. The bottom navigation swaps fragments in frameContainer or starts other
 * activities. The insight, backup and explorer entries each keep a stored visit counter and show a
 * loaded interstitial ad before continuing. onDestroy stops the worker thread and cancels any
 * pending post-grant setup.
 */
package pixel.com.emptyfolderclean.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mukesh.permissions.AppPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pixel.com.emptyfolderclean.EfcleanerApplication;
import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.fragment.BackUpFragment;
import pixel.com.emptyfolderclean.fragment.CleanFragment;
import pixel.com.emptyfolderclean.fragment.InsightFragment;
import pixel.com.emptyfolderclean.helper.CustomTextView;
import pixel.com.emptyfolderclean.helper.MyWorkerThread;
import pixel.com.emptyfolderclean.utils.AppPreferences;
import pixel.com.emptyfolderclean.utils.BottomNavigationViewHelper;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used for both permission requests; onRequestPermissionsResult ignores results
     * carrying any other code.
     */
    private static final int ALL_REQUEST_CODE = 0;
    /**
     * Checked and requested together as one set, both at creation and when asking again after a
     * denial.
     */
    private static final String[] ALL_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.GET_TASKS", "android.permission.WRITE_EXTERNAL_STORAGE"};
    Toolbar toolbar;
    /**
     * handler and runnable are assigned only in the granted branch of onRequestPermissionsResult;
     * until then both are null, which onDestroy checks for.
     */
    Handler handler;
    Runnable runnable;
    LinearLayout progressId;
    CustomTextView customTextView;
    BottomNavigationView bottomNavigationView;
    CleanFragment cleanFragment;
    BackUpFragment backUpFragment;
    Fragment insightFragment;
    Bundle bundle;
    AdView adView;
    TextView infoText;
    AppPreferences appPreferences;
    InterstitialAd mInterstitialAd;


    private FirebaseAnalytics mFirebaseAnalytics;
    private Handler mUiHandler = new Handler();
    private MyWorkerThread mWorkerThread;
    private File file;

    AppPermissions mRuntimePermission;
    /**
     * Holds references to the eight category lists, not copies, in the order set in
     * startBackgroundThread: png, jpeg, gif, pptx, docx, pdf, txt, apk. It is serialized into the
     * insight tab's arguments.
     */
    ArrayList<ArrayList<File>> fileGroups = new ArrayList<>();

    /**
     * Filled by getFile on the worker thread. Each list receives files whose names end with its
     * suffixes, for example jpegImageList takes both ".jpg" and ".jpeg".
     */
    private ArrayList<File> fileList = new ArrayList<>();
    private ArrayList<File> pngImageList = new ArrayList<>();
    private ArrayList<File> jpegImageList = new ArrayList<>();
    private ArrayList<File> pdfList = new ArrayList<>();
    private ArrayList<File> gifList = new ArrayList<>();
    private ArrayList<File> txtList = new ArrayList<>();
    private ArrayList<File> docxList = new ArrayList<>();
    private ArrayList<File> pptxList = new ArrayList<>();
    private ArrayList<File> apkList = new ArrayList<>();
    private ArrayList<Integer> fileSizes = new ArrayList<>();

    /**
     * Must run after setContentView, because findViewById searches the layout inflated there;
     * onCreate calls it before any of these views is used.
     */
    public void initView() {
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        toolbar = findViewById(R.id.toolbar);
        progressId = findViewById(R.id.progressId);
        customTextView = findViewById(R.id.toolbar_title);
        adView = findViewById(R.id.adView);
        infoText = findViewById(R.id.infoText);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Intentionally does not call super, so no instance state is saved.
    }

    /**
     * The task on the worker thread walks storage with getFile, then posts the filling of
     * fileGroups to mUiHandler. mUiHandler was created while the activity was constructed on the
     * main thread, so fileGroups is only touched on the main looper.
     */
    public void startBackgroundThread() {

        // A new worker thread is created on each call, and the earlier mWorkerThread reference is
        // replaced.
        mWorkerThread = new MyWorkerThread("myWorkerThread");
        Runnable task = new Runnable() {
            @Override
            public void run() {

                // The walk starts at the root of external storage, so its running time grows with
                // everything stored there.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();

                file = new File(path + File.separator);
                // Runs the full recursive walk on the worker thread, so the main thread is not
                // blocked while storage is listed.
                getFile(file);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {


                        // Clearing first means a later post does not leave duplicate groups; the
                        // eight adds then fix each category's index, png at 0 through apk at 7.
                        fileGroups.clear();
                        fileGroups.add(pngImageList);
                        fileGroups.add(jpegImageList);
                        fileGroups.add(gifList);
                        fileGroups.add(pptxList);
                        fileGroups.add(docxList);
                        fileGroups.add(pdfList);
                        fileGroups.add(txtList);
                        fileGroups.add(apkList);

                    }
                });

            }
        };
        // The thread is started, then its handler is prepared, then the task is posted, in that
        // order.
        mWorkerThread.start();
        mWorkerThread.prepareHandler();
        mWorkerThread.postTask(task);


    }

    public void showAds(){
        // Without a loaded ad this does nothing; the navigation callers also check isLoaded before
        // calling it.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_layout);
        // This request is used for the banner at the adView.loadAd call; the interstitial is given
        // its own request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        // The first interstitial starts loading at creation, so one may be ready by the fourth
        // visit to a tab; each close triggers a reload.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        appPreferences = EfcleanerApplication.getAppPreferences();
        initView();
        adView.loadAd(adRequest);
        // If the banner view is GONE, it is made visible only once an ad has arrived; a failed
        // load leaves it as it was.
        adView .setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if(adView.getVisibility() == View.GONE){
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });

        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        customTextView.setText(getResources().getString(R.string.app_name));
        mRuntimePermission = new AppPermissions(this);

        // Runtime permissions exist from API 23. Below that they are granted at install, so setup
        // runs at once without a request.
        if (Build.VERSION.SDK_INT >= 23) {
            if (mRuntimePermission.hasPermission(ALL_PERMISSIONS)) {
                cleanFragment = new CleanFragment();
                inflateFragment(cleanFragment);
                startBackgroundThread();
                // The progress view is hidden as soon as the walk is started, not when it
                // finishes.
                progressId.setVisibility(View.GONE);

            } else {
                // Setup is deferred here; the granted branch of onRequestPermissionsResult
                // performs it later.
                mRuntimePermission.requestPermission(this, ALL_PERMISSIONS, ALL_REQUEST_CODE);
            }
        } else {
            cleanFragment = new CleanFragment();
            inflateFragment(cleanFragment);
            startBackgroundThread();
            progressId.setVisibility(View.GONE);
        }


        BottomNavigationViewHelper.disableShiftMode(bottomNavigationView);
        bottomNavigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.homeMenu:
                                // Each tap builds a fresh fragment, and inflateFragment replaces
                                // whatever occupies the container.
                                cleanFragment = new CleanFragment();
                                inflateFragment(cleanFragment);
                                break;
                            case R.id.insightMenu:
                                bundle = new Bundle();
                                // Captures fileGroups as it is at tap time. If the walk has not run
                                // yet, the fragment receives an empty list.
                                bundle.putSerializable("insightList", fileGroups);

                                // Every fourth visit shows an interstitial. For example, stored
                                // counts 1, 2 and 3 open the tab directly, and 4 resets to 0 and
                                // shows the ad first. With no ad loaded the tab opens directly,
                                // and the next visit with one loaded shows it.
                                int insightCount = appPreferences.getInsightCount();
                                insightCount++;
                                appPreferences.inSightCount(insightCount);

                                // The count is read back after writing. Without a loaded ad the
                                // count keeps rising past 4, and the first visit with a loaded ad
                                // resets it.
                                if(appPreferences.getInsightCount() >= 4 && mInterstitialAd.isLoaded()){
                                    appPreferences.inSightCount(0);
                                    showAds();

                                    // Set after show() and replacing any earlier listener, so
                                    // closing this ad opens the insight tab with the bundle
                                    // captured above.
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            // Loads the next interstitial so a later fourth visit
                                            // can show one.
                                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                            insightFragment = new InsightFragment();
                                            insightFragment.setArguments(bundle);
                                            inflateFragment(insightFragment);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            insightFragment = new InsightFragment();
                                            insightFragment.setArguments(bundle);
                                            inflateFragment(insightFragment);
                                        }
                                    });

                                    // No fragment is placed here; it appears from the listener
                                    // once the ad closes or fails.
                                    break;
                                } else{
                                    insightFragment = new InsightFragment();
                                    insightFragment.setArguments(bundle);
                                    inflateFragment(insightFragment);
                                    break;
                                }
                            case R.id.backUpMenu:
                                // Same pattern as the insight tab, with its own stored counter, so
                                // visits to each tab are counted apart.
                                int backupCount = appPreferences.getBackupCount();
                                backupCount++;
                                appPreferences.backupCount(backupCount);

                                if(appPreferences.getBackupCount() >= 4 && mInterstitialAd.isLoaded()){
                                    appPreferences.backupCount(0);
                                    showAds();
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                            backUpFragment = new BackUpFragment();
                                            inflateFragment(backUpFragment);
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            backUpFragment = new BackUpFragment();
                                            inflateFragment(backUpFragment);
                                        }
                                    });

                                    break;
                                } else{
                                    backUpFragment = new BackUpFragment();
                                    inflateFragment(backUpFragment);
                                    break;
                                }

                            // Same pattern again, but the destination is ExplorerActivity started
                            // over this one, not a fragment.
                            case R.id.explorerMenu:
                                int explorerCount = appPreferences.getExplorerCount();
                                explorerCount++;
                                appPreferences.explorerCount(explorerCount);

                                if(appPreferences.getExplorerCount() >= 4 && mInterstitialAd.isLoaded()){
                                    appPreferences.explorerCount(0);
                                    showAds();
                                    mInterstitialAd.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            super.onAdClosed();
                                            mInterstitialAd.loadAd(new AdRequest.Builder().build());
                                            startActivity(new Intent(MainActivity.this, ExplorerActivity.class));
                                        }

                                        @Override
                                        public void onAdFailedToLoad(int i) {
                                            super.onAdFailedToLoad(i);
                                            startActivity(new Intent(MainActivity.this, ExplorerActivity.class));
                                        }
                                    });

                                    break;
                                }else{
                                    startActivity(new Intent(MainActivity.this, ExplorerActivity.class));
                                    break;
                                }

                            // Settings has no counter and never shows an interstitial.
                            case R.id.setting:
                                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                                break;
                        }
                        // Returning true for every item, matched or not, lets the view mark it as
                        // selected.
                        return true;
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        // mWorkerThread is null when permissions were never granted, since only
        // startBackgroundThread assigns it.
        if (mWorkerThread != null) {
            mWorkerThread.quit();
        }
        // A grant's delayed setup must not place a tab in a destroyed activity.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
    }

    /**
     * Walks dir depth first by recursing into each subdirectory before moving to the next entry.
     * Subdirectories go to fileList, and files go to the first list whose suffix matches. Matching
     * is case-sensitive, so "IMG.JPG" lands in no list, while "notes.doc" goes to docxList.
     * listFiles returns null for unreadable paths, and those are skipped like empty folders. The
     * returned fileSizes is not changed here.
     */
    protected ArrayList<Integer> getFile(File dir) {

        File listFile[] = dir.listFiles();
        // Lists the directory a second time only to log its contents.
        Log.i(">>Files", "getFile: " + Arrays.toString(dir.listFiles()));
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {


                // Recursion depth equals the folder nesting depth below the storage root.
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getFile(listFile[i]);


                } else {
                    if (listFile[i].getName().endsWith(".png")) {
                        Log.i(">>Image", "getFile: " + listFile[i].getName());
                        pngImageList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".jpg")) {
                        jpegImageList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".jpeg")) {
                        jpegImageList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".gif")) {
                        gifList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".pptx")) {
                        pptxList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".ppt")) {
                        pptxList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".docx")) {
                        docxList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".doc")) {
                        docxList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".pdf")) {
                        pdfList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".txt")) {
                        txtList.add(listFile[i]);
                    } else if (listFile[i].getName().endsWith(".apk")) {
                        apkList.add(listFile[i]);
                    }
                }

            }
        }
        return fileSizes;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == ALL_REQUEST_CODE) {
            // Boxed into a list so that contains can test for any denial in one call.
            List<Integer> permissionResultList = new ArrayList<>();
            for (int grantResult : grantResults) {
                permissionResultList.add(grantResult);
            }

            // Any single denial shows the manual-settings hint, and asks again unless a denied
            // permission may no longer be asked for ("don't ask again"), which would be refused at
            // once. An empty grantResults contains no denial and takes the granted path.
            if (permissionResultList.contains(PackageManager.PERMISSION_DENIED)) {
                boolean askAgain = true;
                // grantResults[i] belongs to permissions[i], so each denied entry is checked
                // against its own permission name.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        askAgain = false;
                    }
                }
                if (askAgain) {
                    mRuntimePermission.requestPermission(this, ALL_PERMISSIONS, ALL_REQUEST_CODE);
                }
                // Set on every result containing a denial, including when the request is being
                // made again.
                infoText.setText("PLease set all required permissions manually under\nSettings>Apps>Ef-Cleaner>Permission");
            } else {
                try {
                    // Created in this callback on the main thread, so the delayed setup also runs
                    // there, 3000 ms (three seconds) later. The progress view stays visible until
                    // then.
                    handler = new Handler();
                    runnable = new Runnable() {
                        @Override
                        public void run() {
                            // A local fragment is used here, so the cleanFragment field stays
                            // unassigned on this path.
                            CleanFragment fragment = new CleanFragment();
                            inflateFragment(fragment);
                            startBackgroundThread();
                            progressId.setVisibility(View.GONE);
                        }
                    };
                    handler.postDelayed(runnable, 3000);
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Replaces whatever is in frameContainer with the given fragment. commit schedules the change
     * rather than applying it at once.
     */
    private void inflateFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frameContainer, fragment);
        transaction.commit();
    }
}
