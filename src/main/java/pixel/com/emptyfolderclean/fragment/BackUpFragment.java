/*
 * Loads the device's installed packages on a background task, splits them into user and system app
 * lists plus a list of hidden package names from preferences, and shows them in a RecyclerView
 * with a pie chart of the counts. onCreateView finds the views, attaches listeners, starts the
 * load and colours the summary boxes. The task's onPostExecute then builds one adapter per list,
 * fills the chart and hides the progress view. The tabs and the show/hide toggle only swap which
 * prebuilt adapter the RecyclerView holds, and until the task finishes those adapter fields are
 * still null.
 */
package pixel.com.emptyfolderclean.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import pixel.com.emptyfolderclean.AppInfo;
import pixel.com.emptyfolderclean.EfcleanerApplication;
import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.AppAdapter;
import pixel.com.emptyfolderclean.helper.CustomTextView;
import pixel.com.emptyfolderclean.utils.AppPreferences;
import pixel.com.emptyfolderclean.utils.UtilsApp;

/**
 * Acts as its own click listener for the three tab layouts, while the show/hide toggle uses a
 * separate anonymous listener.
 */
public class BackUpFragment extends Fragment implements View.OnClickListener {
    PieChart pieChart;
    LinearLayout showHideLayout;
    LinearLayout installedLayout;
    LinearLayout totalLayout;
    LinearLayout systemLayout;
    CustomTextView toolTitle;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_READ = 1;
    /**
     * Slice and box colours, indexed the same way as the chart entries: 0 for user apps, 1 for
     * system apps, 2 for the total. Reordering it changes both the pie and the summary boxes
     * together.
     */
    public static final int[] COLORFUL_COLORS1 = {
            Color.rgb(244, 67, 54), Color.rgb(255, 202, 40),
            Color.rgb(170, 0, 255)
    };
    View rootView;
    private Activity activity;
    private Context context;
    LinearLayout progressId;
    private RecyclerView recyclerView;
    TextView installed, system, total;
    int TOTAL_COUNT = 400;
    private Boolean doubleBackToExitPressedOnce = false;
    private AppAdapter appAdapter;
    private AppAdapter appFavoriteAdapter;
    private AppAdapter appSystemAdapter;
    private AppAdapter appHiddenAdapter;
    /**
     * Filled on the worker thread by getInstalledApps and read on the UI thread in onPostExecute.
     * Each new task instance replaces all three with empty lists in its constructor.
     */
    private List<AppInfo> appList;
    private List<AppInfo> appSystemList;
    private List<AppInfo> appHiddenList;
    LinearLayout installedAppLayout, systemAppLayout, favouriteLayout;
    TextView installedText, systemText, favoriteText, text;
    Toolbar toolbar;
    private AppPreferences appPreferences;
    boolean showHideText = false;
    /**
     * Held so onDestroyView can cancel the load that onCreateView started.
     */
    private getInstalledApps installedAppsTask;




    /**
     * Must run before setListeners and everything else in onCreateView, since every view field
     * starts null and is looked up here from rootView.
     */
    public  void initViews() {
        pieChart = rootView.findViewById(R.id.pieChart);
        showHideLayout = rootView.findViewById(R.id.showHideLayout);
        installedLayout = rootView.findViewById(R.id.installedLayout);
        totalLayout = rootView.findViewById(R.id.totalLayout);
        systemLayout = rootView.findViewById(R.id.systemLayout);
        toolTitle=rootView.findViewById(R.id.toolbar_title);
        progressId = rootView.findViewById(R.id.progressId);
        recyclerView = rootView.findViewById(R.id.appList);
        installed = rootView.findViewById(R.id.installedApps);
        system = rootView.findViewById(R.id.systemApps);
        total = rootView.findViewById(R.id.totalApps);
        installedAppLayout = rootView.findViewById(R.id.installedAppLayout);
        systemAppLayout = rootView.findViewById(R.id.systemAppLayout);
        favouriteLayout = rootView.findViewById(R.id.favouriteLayout);
        installedText = rootView.findViewById(R.id.installedText);
        systemText = rootView.findViewById(R.id.systemText);
        favoriteText = rootView.findViewById(R.id.favoriteText);
        toolbar=rootView.findViewById(R.id.toolbar);
        text=rootView.findViewById(R.id.text);


    }

    /**
     * Registers this fragment for the three tab layouts, and onClick tells them apart by view id.
     */
    public  void setListeners() {



        installedAppLayout.setOnClickListener(this);
        systemAppLayout.setOnClickListener(this);
        favouriteLayout.setOnClickListener(this);

    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_back_up, container, false);
        initViews();
        // Fetched before the task starts because doInBackground and getFavoriteList read the sort
        // mode, hidden apps and favourite apps from this field.
        appPreferences = EfcleanerApplication.getAppPreferences();
        setListeners();
        checkAndAddPermissions(getActivity());
        setAppDir();
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Disabling nested scrolling stops the list from dispatching nested scroll events to a
        // scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // A fresh task instance per created view, since an AsyncTask can execute only once; its
        // constructor also resets the three lists.
        installedAppsTask = new getInstalledApps();
        installedAppsTask.execute();






            // Each summary box takes its pie slice's colour.
            installedLayout.setBackgroundColor(COLORFUL_COLORS1[0]);
            systemLayout.setBackgroundColor(COLORFUL_COLORS1[1]);
            totalLayout.setBackgroundColor(COLORFUL_COLORS1[2]);

            // Toggles the list between installed and system apps
            showHideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

              // Flips on each tap: true shows system apps and offers installed ones, false does
              // the reverse, matching the initial installed list set in onPostExecute.
              showHideText=!showHideText;

                    if(showHideText)
                    {
                        text.setText("Show Installed Apps");
                        recyclerView.setAdapter(appSystemAdapter);

                    }
                    else
                    {
                        text.setText("Show System Apps");
                        recyclerView.setAdapter(appAdapter);
                    }

                }
            });



        return rootView;
    }

    /**
     * A load still running when the view goes is cancelled, so its results never reach a
     * detached fragment; onCreateView starts a new one.
     */
    @Override
    public void onDestroyView() {
        installedAppsTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        // Each tab turns green with white text while the other two return to white with black
        // text, and the list shows that tab's apps.
        switch (view.getId()) {

            case R.id.installedAppLayout:

                installedAppLayout.setBackgroundColor(getResources().getColor(R.color.newGreenColor));
                systemAppLayout.setBackgroundColor(getResources().getColor(R.color.white));
                favouriteLayout.setBackgroundColor(getResources().getColor(R.color.white));
                installedText.setTextColor(getResources().getColor(R.color.white));
                systemText.setTextColor(getResources().getColor(R.color.black));
                favoriteText.setTextColor(getResources().getColor(R.color.black));
                recyclerView.setAdapter(appAdapter);

                break;

            case R.id.systemAppLayout:
                systemAppLayout.setBackgroundColor(getResources().getColor(R.color.newGreenColor));
                installedAppLayout.setBackgroundColor(getResources().getColor(R.color.white));
                favouriteLayout.setBackgroundColor(getResources().getColor(R.color.white));
                installedText.setTextColor(getResources().getColor(R.color.black));
                systemText.setTextColor(getResources().getColor(R.color.white));
                favoriteText.setTextColor(getResources().getColor(R.color.black));
                recyclerView.setAdapter(appSystemAdapter);
                break;
            // The three branches differ only in which layout and text get the highlight and which
            // adapter is set; the favourites adapter comes from getFavoriteList as built in
            // onPostExecute.
            case R.id.favouriteLayout:

                favouriteLayout.setBackgroundColor(getResources().getColor(R.color.newGreenColor));
                systemAppLayout.setBackgroundColor(getResources().getColor(R.color.white));
                installedAppLayout.setBackgroundColor(getResources().getColor(R.color.white));
                installedText.setTextColor(getResources().getColor(R.color.black));
                systemText.setTextColor(getResources().getColor(R.color.black));
                favoriteText.setTextColor(getResources().getColor(R.color.white));
                recyclerView.setAdapter(appFavoriteAdapter);
                break;
        }
    }


    /**
     * Check and add permissions
     */
    private void checkAndAddPermissions(Activity activity) {
        UtilsApp.checkPermissions(activity);
    }

    /**
     * Creates the app folder if it doesn't exist yet
     */
    private void setAppDir() {
        // mkdir creates only the final path element, so the folder's parent must already exist for
        // it to appear.
        File file = UtilsApp.getAppFolder();
        if (!file.exists())
            file.mkdir();
    }

    /**
     * Get favorite Installed and System Apps
     *
     * @return the list of favorite apps
     */
    private List<AppInfo> getFavoriteList(List<AppInfo> apps, List<AppInfo> systemApps) {
        // Collects user apps first and then system apps, each in the order the task sorted them.
        // Each package lands in only one input list, so no app is added twice. The favourite set
        // is read from preferences again for every app.
        List<AppInfo> favoriteApps = new ArrayList<>();
        for (AppInfo app : apps)
            if (UtilsApp.isAppFavorite(app.getAPK(), appPreferences.getFavoriteApps()))
                favoriteApps.add(app);
        for (AppInfo app : systemApps)
            if (UtilsApp.isAppFavorite(app.getAPK(), appPreferences.getFavoriteApps()))
                favoriteApps.add(app);
        return favoriteApps;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_READ: {
                int grantResult = grantResults[0];
                break;
            }
        }
    }


    /**
     * Runs the package scan off the UI thread, then builds the adapters and chart on it
     * afterwards. It writes the fragment's list fields instead of returning a result, which is why
     * its result type is Void.
     */
    class getInstalledApps extends AsyncTask<Void, String, Void> {
        /**
         * Set in doInBackground to the installed package count plus the hidden count, and used as
         * the progress denominator.
         */
        private Integer totalApps;
        private Integer actualApps = 0;

        /**
         * Runs on the thread that creates the task, so the lists are replaced before execute hands
         * work to the background thread.
         */
        public getInstalledApps() {
            appList = new ArrayList<>();
            appSystemList = new ArrayList<>();
            appHiddenList = new ArrayList<>();
        }

        @Override
        protected Void doInBackground(Void... unused) {

            // This runs off the UI thread and needs the fragment to still be attached, because
            // getActivity() returns null once it is detached. onDestroyView cancels the task, so
            // one that has not started by then never runs, and a running one hands nothing on.
            PackageManager packageManager = getActivity().getPackageManager();
            List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.GET_META_DATA);
            Set<String> hiddenApps = appPreferences.getHiddenApps();
            totalApps = packages.size() + hiddenApps.size();

            /** order the app list by the chosen sort mode, by label asc by default */
            switch (appPreferences.getSortMode()) {
                // Size sort compares the byte length of each app's APK file, second against first,
                // so the largest comes first. The file length is read again on every comparison.
                case "2":
                    Collections.sort(packages, new Comparator<PackageInfo>() {
                        public int compare(PackageInfo obj1, PackageInfo obj2) {
                            Long appSize1 = new File(obj1.applicationInfo.sourceDir).length();
                            Long appSize2 = new File(obj2.applicationInfo.sourceDir).length();
                            return appSize2.compareTo(appSize1);
                        }
                    });
                    break;
                // Install-time sort with the arguments swapped for newest first. Times are
                // compared as decimal strings character by character; for two equal-length values
                // such as 1500 and 1200 that puts 1500 first.
                case "3":
                    Collections.sort(packages, new Comparator<PackageInfo>() {
                        public int compare(PackageInfo obj1, PackageInfo obj2) {
                            return Long.toString(obj2.firstInstallTime).compareTo(Long.toString(obj1.firstInstallTime));
                        }
                    });
                    break;
                // Same descending string comparison, applied to the last update time.
                case "4":
                    Collections.sort(packages, new Comparator<PackageInfo>() {
                        public int compare(PackageInfo obj1, PackageInfo obj2) {
                            return Long.toString(obj2.lastUpdateTime).compareTo(Long.toString(obj1.lastUpdateTime));
                        }
                    });
                    break;
                default:
                    // Used for any mode other than 2, 3 or 4: alphabetical by label, made
                    // case-insensitive by lower-casing both labels before comparing.
                    Collections.sort(packages, new Comparator<PackageInfo>() {
                        public int compare(PackageInfo obj1, PackageInfo obj2) {
                            return packageManager.getApplicationLabel(obj1.applicationInfo).toString().toLowerCase().compareTo(packageManager.getApplicationLabel(obj2.applicationInfo).toString().toLowerCase());
                        }
                    });
                    break;
            }
            /** Skip apps without label or package name */
            for (final PackageInfo packageInfo : packages) {

                // Packages with an empty label or empty package name are skipped but still counted
                // toward progress, since the counter sits outside this check. FLAG_SYSTEM decides
                // the list: bit clear goes to appList with false as the last AppInfo argument, bit
                // set goes to appSystemList with true.
                if (!packageManager.getApplicationLabel(packageInfo.applicationInfo).equals("") && !packageInfo.packageName.equals("")) {
                        // The App is not a system app, so we add to list.
                        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                            try {
                                AppInfo currentApp = new AppInfo(
                                        packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                        packageInfo.packageName,
                                        packageInfo.versionName,
                                        packageInfo.applicationInfo.sourceDir,
                                        packageInfo.applicationInfo.dataDir,
                                        packageManager.getApplicationIcon(packageInfo.applicationInfo),
                                        false
                                );
                                appList.add(currentApp);
                            } catch (OutOfMemoryError e) {
                                // If loading the icon runs out of memory, the app is still listed
                                // with the launcher icon in its place. Any other exception drops
                                // the app after printing its trace.
                                AppInfo currentApp = new AppInfo(
                                        packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                        packageInfo.packageName,
                                        packageInfo.versionName,
                                        packageInfo.applicationInfo.sourceDir,
                                        packageInfo.applicationInfo.dataDir,
                                        getResources().getDrawable(R.mipmap.ic_launcher),
                                        false
                                );
                                appList.add(currentApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else { // The App is a system application, so we add it to the system list.
                            try {
                                AppInfo currentApp = new AppInfo(
                                        packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                        packageInfo.packageName,
                                        packageInfo.versionName,
                                        packageInfo.applicationInfo.sourceDir,
                                        packageInfo.applicationInfo.dataDir,
                                        packageManager.getApplicationIcon(packageInfo.applicationInfo),
                                        true
                                );
                                appSystemList.add(currentApp);
                            } catch (OutOfMemoryError e) {
                                // Same launcher-icon fallback as for user apps, keeping the system
                                // flag true.
                                AppInfo currentApp = new AppInfo(
                                        packageManager.getApplicationLabel(packageInfo.applicationInfo).toString(),
                                        packageInfo.packageName,
                                        packageInfo.versionName,
                                        packageInfo.applicationInfo.sourceDir,
                                        packageInfo.applicationInfo.dataDir,
                                        getResources().getDrawable(R.mipmap.ic_launcher),
                                        true
                                );
                                appSystemList.add(currentApp);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                }
            /** Code related to progressbar */
                actualApps++;
                // Integer arithmetic happens before the conversion: with 12 total and 3 done,
                // 3*100/12 is 25, published as "25.0". With no packages and no hidden apps neither
                // loop runs, so a totalApps of zero is never divided by.
                publishProgress(Double.toString(((actualApps * 100) / totalApps)));
            }
            // Hidden apps are built from the stored package name alone, with the icon taken from
            // the cache, and are kept apart from both main lists.
            for (String pkg : hiddenApps) {
                AppInfo currentApp = new AppInfo(pkg);
                currentApp.setIcon(UtilsApp.getIconFromCache(getActivity(), currentApp));
                appHiddenList.add(currentApp);

            /** Code related to progressbar */
                actualApps++;
                publishProgress(Double.toString(((actualApps * 100) / totalApps)));
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // Only calls super, so the published percentages reach no view in this class.
            super.onProgressUpdate(progress);
        }


        @Override
        protected void onPostExecute(Void args) {
            super.onPostExecute(args);

            // Runs on the UI thread after the scan. Each adapter wraps one of the lists filled
            // above, and the installed list is shown first, matching the toggle's initial "Show
            // System Apps" text.
            appAdapter = new AppAdapter(appList, getActivity());
            appSystemAdapter = new AppAdapter(appSystemList, getActivity());
            // Favourites are taken from both lists once, at this point.
            appFavoriteAdapter = new AppAdapter(getFavoriteList(appList, appSystemList), getActivity());
            appHiddenAdapter = new AppAdapter(appHiddenList, getActivity());
            recyclerView.setAdapter(appAdapter);

            ArrayList<Entry> entries = new ArrayList<>();
            // Entries are value then x-index: the user count at 0, the system count at 1 and their
            // sum at 2. Because the third slice is the sum, it fills half the pie whenever any app
            // is listed; with 40 user and 60 system apps the slices are 40, 60 and 100 of 200.
            entries.add(new Entry(appList.size(), 0));
            entries.add(new Entry(appSystemList.size(), 1));
            entries.add(new Entry((appList.size() + appSystemList.size()), 2));

            PieDataSet dataset = new PieDataSet(entries, "");

            // One empty label per x-index, so the slices carry no text labels and only the values
            // are drawn.
            ArrayList<String> labels = new ArrayList<String>();
            labels.add("");
            labels.add("");
            labels.add("");

            PieData data = new PieData(labels, dataset);
            data.setValueTextSize(10f);

            dataset.setDrawValues(true);
            // Targets the slice at x-index 0, the user-app count, in data set 0.
            Highlight highlight = new Highlight(0, 0);



            pieChart.animateY(1000);
            pieChart.highlightValues(new Highlight[]{highlight});
            pieChart.setCenterTextColor(getResources().getColor(R.color.semi_black));


            data.setValueTextColor(Color.WHITE);
            pieChart.setData(data);
            pieChart.setDescription("");
            pieChart.setTransparentCircleAlpha(1);

            pieChart.invalidate();

            // Colours are assigned in entry order, so slice colours line up with the summary boxes
            // coloured in onCreateView.
            dataset.setColors(COLORFUL_COLORS1);
            data.setValueTextSize(10f);
            dataset.setDrawValues(true);
            data.setValueTextColor(Color.WHITE);
            pieChart.setRotationAngle(180);

            // Hiding the progress view is the last step, after the list and chart are populated.
            progressId.setVisibility(View.GONE);
        }
    }
}
