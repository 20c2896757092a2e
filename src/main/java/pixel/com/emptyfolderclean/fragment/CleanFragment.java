/*
 * Scans the external storage tree for directories with no entries, lists them, and after a
 * confirmation dialog deletes them, while also showing free space on the data, external and root
 * partitions. The scan button calls actualData, which resets the two shared result lists and
 * starts ScanTask. ScanTask's background step walks the tree through hasEmptyFolders, which
 * appends into addedFiles and canonicalFiles. Its UI step then builds the list adapter and may
 * show an interstitial ad before revealing the list. The delete button opens showDialogMessage,
 * which reads canonicalFiles and returnedFiles, so a scan must have run first. onDestroyView
 * cancels a running scan and the delayed end-of-delete step.
 */
package pixel.com.emptyfolderclean.fragment;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import io.reactivex.disposables.CompositeDisposable;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.AdapterFileNames;
import pixel.com.emptyfolderclean.helper.CustomButton;
import pixel.com.emptyfolderclean.helper.CustomTextView;
import pixel.com.emptyfolderclean.utils.AppPreferences;

import pl.droidsonroids.gif.GifTextView;

public class CleanFragment extends Fragment implements View.OnClickListener {

    View rootView;
    CustomButton deleteAll;
    RecyclerView recyclerView;
    /**
     * addedFiles collects the canonical paths found by hasEmptyFolders. returnedFiles is what
     * ScanTask hands to the adapter and what bounds the delete loop. doInBackground assigns it the
     * addedFiles reference, so after a scan both names point at one list.
     */
    ArrayList<String> addedFiles, returnedFiles;
    /**
     * Absolute paths of the same folders, appended in the same order as addedFiles, so index i in
     * either list names one folder; deletion reads its paths from here.
     */
    ArrayList<String> canonicalFiles;
    boolean clicked = false;
    AppPreferences appPreferences;
    CustomTextView total;
    RelativeLayout mainLayout;
    Button button;
    /**
     * handler and runnable are kept as fields so onDestroyView can remove the delayed step posted
     * by the dialog's Yes action.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Kept so onDestroyView can cancel a scan that is still running.
     */
    private ScanTask scanTask;

    //Add mobile ads
    AdView adView;
    AdapterFileNames adapterFileNames;
    InterstitialAd mInterstitialAd;
    //Add internal memory
    CustomTextView freeInternalText;
    //Add external memory
    CustomTextView freeExternalText;
    //Add System memory
    CustomTextView freeSystemText;

    //Add No data any more to show text view
    LinearLayout noData;
    ProgressBar progressBar;

    TextView tvScanning;
    GifTextView loadingGif;
    RelativeLayout scanLayout;

    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * Looks up every view this fragment touches; it must run after rootView is inflated and before
     * any other method reads these fields.
     */
    public void initView() {
        deleteAll = rootView.findViewById(R.id.deleteAllButton);
        recyclerView = rootView.findViewById(R.id.recyclerList);
        total = rootView.findViewById(R.id.total);
        mainLayout = rootView.findViewById(R.id.mainLayout);
        scanLayout = rootView.findViewById(R.id.scanLayout);
        button = rootView.findViewById(R.id.button);
        adView = rootView.findViewById(R.id.adView);
        freeInternalText = rootView.findViewById(R.id.getFreeInternalMemory);
        freeExternalText = rootView.findViewById(R.id.getFreeExternalMemory);
        freeSystemText = rootView.findViewById(R.id.getFreeSystemMemory);
        noData = rootView.findViewById(R.id.noData);
        progressBar = rootView.findViewById(R.id.progressBar);
        tvScanning = rootView.findViewById(R.id.tvScanning);
        loadingGif = rootView.findViewById(R.id.loadingGif);
    }

    public void setListeners() {
        deleteAll.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_clean, container, false);
        // The interstitial starts loading here, so it may be ready when a scan ends; onPostExecute
        // shows it only if isLoaded returns true.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.inter));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        initView();
        progressBar.setVisibility(View.VISIBLE);
        // These labels are set only here, once per view creation, so they do not change after
        // folders are deleted.
        freeInternalText.setText(bytesToHuman(getFreeInternalMemory()));
        freeExternalText.setText(bytesToHuman(getFreeExternalMemory()));
        freeSystemText.setText(bytesToHuman(getFreeSystemMemory()));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh list for each scan; doInBackground clears it and then replaces it with
                // the scan result.
                returnedFiles = new ArrayList<>();
                deleteAll.setVisibility(View.VISIBLE);
                actualData();
            }
        });

        setListeners();
        return rootView;
    }

    /**
     * A scan still running and the delayed end of a delete-all are dropped with the view, so
     * neither reaches a detached fragment. Both start again only from the new view's buttons.
     */
    @Override
    public void onDestroyView() {
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Only the delete button is registered with this listener, through setListeners.
        if (v.getId() == R.id.deleteAllButton) {
            clicked = true;
            showDialogMessage();
        }
    }

    /**
     * On Yes, this calls File.delete on the first returnedFiles.size() paths of canonicalFiles on
     * the main thread and ignores each result. File.delete removes a directory only if it is empty
     * at that moment. It then hides the list and empties returnedFiles. After 4000 ms it shows the
     * scan layout again, hides the delete button and the gif, and shows a toast.
     */
    public void showDialogMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Empty Folders!!");
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete all empty folders?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingGif.setVisibility(View.VISIBLE);
                dialog.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                tvScanning.setVisibility(View.VISIBLE);
                for (int i = 0; i < returnedFiles.size(); i++) {
                    File file = new File(canonicalFiles.get(i));
                    file.delete();
                    adapterFileNames.notifyDataSetChanged();
                }
                recyclerView.setVisibility(View.GONE);
                // After a scan this list is the same object as addedFiles, so both are emptied and
                // the total set below reads 0.
                returnedFiles.clear();
                dialog.dismiss();
                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        scanLayout.setVisibility(View.VISIBLE);
                        deleteAll.setVisibility(View.GONE);
                        loadingGif.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), "All empty folders have been deleted, may be some system generated folders you can still appear", Toast.LENGTH_LONG).show();
                    }
                };
                // The loading gif stays visible for these 4000 ms; if the view is destroyed first,
                // onDestroyView removes the runnable.
                handler.postDelayed(runnable, 4000);
                total.setText(getResources().getString(R.string.totalSize) + returnedFiles.size());
            }
        });
        builder.show();
    }

    public long getFreeInternalMemory() {
        File path = Environment.getDataDirectory();
        return freeBytes(path);
    }

    public long getFreeExternalMemory() {
        File path = Environment.getExternalStorageDirectory();
        return freeBytes(path);
    }

    public long getFreeSystemMemory() {
        File path = Environment.getRootDirectory();
        return freeBytes(path);
    }

    /**
     * Available blocks times block size. Casting to long before multiplying keeps, for example,
     * 3,000,000 blocks of 4096 bytes (12,288,000,000 bytes) from overflowing int.
     */
    public long freeBytes(File file) {
        StatFs stat = new StatFs(file.getPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    public String floatForm(double d) {
        // Two decimals at most, with trailing zeros dropped: 1.5 gives "1.5" and 2.0 gives "2".
        return new DecimalFormat("#.##").format(d);
    }

    /**
     * Picks the largest 1024-based unit that is not above size and divides by it. For example,
     * 1,572,864 bytes is at least Mb (1,048,576) and below Gb, so the result is "1.5" followed by
     * the mb string. The unit suffixes come from resources, so the fragment must be attached.
     */
    public String bytesToHuman(long size) {
        long Kb = 1 * 1024;
        long Mb = Kb * 1024;
        long Gb = Mb * 1024;
        long Tb = Gb * 1024;
        long Pb = Tb * 1024;
        long Eb = Pb * 1024;

        if (size < Kb)
            return floatForm(size) + getResources().getString(R.string.byteText);
        if (size >= Kb && size < Mb)
            return floatForm((double) size / Kb) + getResources().getString(R.string.kb);
        if (size >= Mb && size < Gb)
            return floatForm((double) size / Mb) + getResources().getString(R.string.mb);
        if (size >= Gb && size < Tb)
            return floatForm((double) size / Gb) + getResources().getString(R.string.gb);
        if (size >= Tb && size < Pb)
            return floatForm((double) size / Tb) + getResources().getString(R.string.tb);
        if (size >= Pb && size < Eb)
            return floatForm((double) size / Pb) + getResources().getString(R.string.pb);
        if (size >= Eb) return floatForm((double) size / Eb) + getResources().getString(R.string.eb);
        return "???";
    }

    /**
     * Depth-first walk over the directory tree. A subdirectory whose list() is an empty array is
     * recorded in both shared lists. A subdirectory with entries is descended into, so a folder
     * holding only empty folders is not itself reported. Results accumulate in the fields, which
     * actualData must reset before each scan, and the return value is the addedFiles field itself.
     * An IOException from getCanonicalPath propagates up through every level and ends the whole
     * walk.
     */
    public ArrayList<String> hasEmptyFolders(File folder) throws IOException {
        if (folder.exists()) {
            File[] files = folder.listFiles();
            // listFiles and list give null for a folder that can't be read; it is skipped.
            if (files == null) {
                return addedFiles;
            }
            for (final File file : files) {
                if (file.isDirectory()) {
                    // An unreadable subdirectory gives null here and falls into the recursive
                    // call, which returns at once because listFiles is null too.
                    String[] entries = file.list();
                    if (entries != null && entries.length == 0) {
                        addedFiles.add(file.getCanonicalPath());
                        canonicalFiles.add(file.getAbsolutePath());
                    } else {
                        hasEmptyFolders(file);
                    }
                } else {
                    Log.i(">>gotTheList", "nothing: ");
                }
            }
        }
        return addedFiles;
    }

    /**
     * Must run on the main thread, because AsyncTask.execute requires it. It empties both
     * accumulator lists, so a rescan does not carry over paths from the previous one.
     */
    public void actualData() {
        scanLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        tvScanning.setVisibility(View.VISIBLE);
        addedFiles = new ArrayList<>();
        canonicalFiles = new ArrayList<>();

        scanTask = new ScanTask();
        scanTask.execute();
    }

    /**
     * Walks the tree off the main thread and builds the list on it. The root comes from
     * Environment, not from params.
     */
    private class ScanTask extends AsyncTask<File, Void, ArrayList<String>> {
        @Override
        protected ArrayList<String> doInBackground(File... params) {
            String path = Environment.getExternalStorageDirectory().getPath();
            path = path + "/";
            File dir = new File(path);
            // Clears the list the scan button just created; the next line replaces this reference
            // with addedFiles unless the walk throws.
            returnedFiles.clear();
            try {
                returnedFiles = hasEmptyFolders(dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return returnedFiles;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
            tvScanning.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(final ArrayList<String> files) {
            super.onPostExecute(files);
            progressBar.setVisibility(View.GONE);
            tvScanning.setVisibility(View.GONE);
            // An empty result shows noData and a total of 0 without building an adapter.
            if (files.size() == 0) {
                noData.setVisibility(View.VISIBLE);
                total.setText(getResources().getString(R.string.totalSize) + files.size());
            } else {
                adapterFileNames = new AdapterFileNames(getActivity(), files, recyclerView, total);
                LinearLayoutManager lLayout = new LinearLayoutManager(getActivity());
                LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(getActivity(), R.anim.slide_from_right);
                recyclerView.setLayoutAnimation(animation);
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.scheduleLayoutAnimation();
                recyclerView.setLayoutManager(lLayout);
                recyclerView.setAdapter(adapterFileNames);
                total.setText(getResources().getString(R.string.totalSize) + files.size());
                // If the ad is ready, it is shown first and the list appears only from onAdClosed.
                // Otherwise the list is shown at once. onAdFailedToLoad also reveals the list.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    noData.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        noData.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }
}
