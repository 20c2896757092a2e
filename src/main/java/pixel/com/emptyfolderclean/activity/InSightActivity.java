/*
 * Scans external storage on a background task, sorts every file it finds into one of eight lists
 * by file extension, and then shows the per-type counts on screen. onCreate binds the views, loads
 * a banner ad and starts FetchInsights. That task shows a "Scanning" dialog, walks the tree
 * through getFile on a worker thread, and back on the main thread fills the text views, the eight
 * progress bars and a two-column grid adapter. The lists are activity fields written only during
 * the walk and read only in onPostExecute, which runs after doInBackground has returned. onDestroy
 * cancels the task and closes the dialog.
 */
package pixel.com.emptyfolderclean.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.IconRoundCornerProgressBar;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.hookedonplay.decoviewlib.DecoView;
import com.liulishuo.magicprogresswidget.MagicProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.InsightAdapter;

public class InSightActivity extends AppCompatActivity {

    /**
     * In onPostExecute the bars, in order, show the PNG, JPEG, GIF, PPT, DOC, PDF, TXT and APK
     * counts.
     */
    IconRoundCornerProgressBar progress_1, progress_2, progress_3, progress_4, progress_5, progress_6, progress_7, progress_8;
    MagicProgressBar pb_cpu;
    RecyclerView insightList;
    InsightAdapter insightAdapter;
    LinearLayoutManager lLayout;
    ProgressDialog dialog;
    AdView mAdView;
    DecoView arcView;
    Toolbar mToolBar;
    /**
     * Kept so that onDestroy can cancel the scan started in onCreate.
     */
    AsyncTask<Void, Void, Void> fetchInsights;
    private File file;
    /**
     * Receives every directory met during the walk, not regular files.
     */
    private ArrayList<File> fileList = new ArrayList<>();
    /**
     * Filled by getFile and never cleared, so a second walk on the same activity would add to the
     * earlier counts rather than replace them.
     */
    private ArrayList<File> pngImageList = new ArrayList<>();
    private ArrayList<File> jpegImageList = new ArrayList<>();
    private ArrayList<File> pdfList = new ArrayList<>();
    private ArrayList<File> gifList = new ArrayList<>();
    private ArrayList<File> txtList = new ArrayList<>();
    private ArrayList<File> docxList = new ArrayList<>();
    private ArrayList<File> pptxList = new ArrayList<>();
    private ArrayList<File> apkList = new ArrayList<>();
    /**
     * Holds the eight counts in the same order as the progress bars and is handed as is to
     * InsightAdapter.
     */
    private ArrayList<Integer> fileSizes = new ArrayList<>();

    int TOTAL_LIMIT = 400;
    TextView pngText,tv_info_cpu,jpgText,gifText,pptText,docText,pdfText,txtText,apkText;
    /**
     * Must run after setContentView, because findViewById searches the layout set there; it also
     * gives the toolbar its back icon, which onCreate wires to finish().
     */
    public void initView(){
        mAdView = findViewById(R.id.adView);
        progress_1 = findViewById(R.id.progress_1);
        progress_2 = findViewById(R.id.progress_2);
        progress_3 = findViewById(R.id.progress_3);
        progress_4 = findViewById(R.id.progress_4);
        progress_5 = findViewById(R.id.progress_5);
        progress_6 = findViewById(R.id.progress_6);
        progress_7 = findViewById(R.id.progress_7);
        progress_8 = findViewById(R.id.progress_8);
        pngText = findViewById(R.id.pngText);
        jpgText = findViewById(R.id.jpgText);
        gifText = findViewById(R.id.gifText);
        pptText = findViewById(R.id.pptText);
        docText = findViewById(R.id.docText);
        pdfText = findViewById(R.id.pdfText);
        txtText  = findViewById(R.id.txtText);
        apkText = findViewById(R.id.apkText);
        insightList = findViewById(R.id.insightList);
        mToolBar = findViewById(R.id.toolbar);
        mToolBar.setNavigationIcon(R.drawable.ic_back);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insight);
        initView();
        mAdView.loadAd(new AdRequest.Builder().build());
        // The listener makes the banner visible once an ad has loaded, so a banner laid out as
        // GONE appears only when there is something to show.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mAdView.getVisibility()== View.GONE){
                    mAdView.setVisibility(View.VISIBLE);
                }
            }
        });
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("Insight");
        // The scan root is the external storage directory; the separator appended below does not
        // change which directory File resolves to.
        File newFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        file = new File(newFile + File.separator);
        // execute() runs onPreExecute on the calling thread before returning, so the dialog field
        // is already set when onDestroy later dismisses it.
        fetchInsights = new FetchInsights(file).execute();
    }

    /**
     * A scan still running is cancelled and its dialog closed, so neither outlives the screen.
     */
    @Override
    protected void onDestroy() {
        fetchInsights.cancel(true);
        dialog.dismiss();
        super.onDestroy();
    }


    /**
     * An inner class, so its callbacks read and write the outer activity's lists, views and dialog
     * directly.
     */
    public class FetchInsights extends AsyncTask<Void,Void,Void>{
        File root;
        public FetchInsights(File root) {
            this.root = root;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the dialog opened in onPreExecute before any view is filled.
            showDialog(false);
            progress_1.setIconImageResource(R.drawable.ic_circle);
            // Each bar is scaled to 1000 files, set before the progress so that no count is cut to
            // the default maximum. For example, 250 PNG files fill a quarter of progress_1.
            progress_1.setMax(1000);
            progress_1.setProgress(pngImageList.size());
            progress_1.setProgressColor(Color.parseColor("#FAFAFA"));
            progress_1.setSecondaryProgressColor(Color.parseColor("#000000"));
            // Each label joins a type name and its count, e.g. "PNG : 12" for twelve PNG files.
            pngText.setText("PNG : "+pngImageList.size());
            jpgText.setText("JPEG : "+jpegImageList.size());
            gifText.setText("GIF : "+gifList.size());
            pptText.setText("PPT : "+pptxList.size());
            docText.setText("DOC : "+docxList.size());
            pdfText.setText("PDF : "+pdfList.size());
            txtText.setText("TXT : "+txtList.size());
            apkText.setText("APK : "+apkList.size());

            progress_2.setIconImageResource(R.drawable.ic_circle);
            progress_2.setMax(1000);
            progress_2.setProgress(jpegImageList.size());
            progress_2.setProgressColor(Color.parseColor("#F5F5F5"));
            progress_2.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_3.setIconImageResource(R.drawable.ic_circle);
            progress_3.setMax(1000);
            progress_3.setProgress(gifList.size());
            progress_3.setProgressColor(Color.parseColor("#EEEEEE"));
            progress_3.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_4.setIconImageResource(R.drawable.ic_circle);
            progress_4.setMax(1000);
            progress_4.setProgress(pptxList.size());
            progress_4.setProgressColor(Color.parseColor("#E0E0E0"));
            progress_4.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_5.setIconImageResource(R.drawable.ic_circle);
            progress_5.setMax(1000);
            progress_5.setProgress(docxList.size());
            progress_5.setProgressColor(Color.parseColor("#BDBDBD"));
            progress_5.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_6.setIconImageResource(R.drawable.ic_circle);
            progress_6.setMax(1000);
            progress_6.setProgress(pdfList.size());
            progress_6.setProgressColor(Color.parseColor("#9E9E9E"));
            progress_6.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_7.setIconImageResource(R.drawable.ic_circle);
            progress_7.setMax(1000);
            progress_7.setProgress(txtList.size());
            progress_7.setProgressColor(Color.parseColor("#757575"));
            progress_7.setSecondaryProgressColor(Color.parseColor("#000000"));

            progress_8.setIconImageResource(R.drawable.ic_circle);
            progress_8.setMax(1000);
            progress_8.setProgress(apkList.size());
            progress_8.setProgressColor(Color.parseColor("#FAFAFA"));
            progress_8.setSecondaryProgressColor(Color.parseColor("#000000"));


            // The counts are appended in bar order, so adapter position 0 is PNG and position 7 is
            // APK.
            fileSizes.add(pngImageList.size()); //PNG IMAGE COUNT
            fileSizes.add(jpegImageList.size()); //JPEG IMAGE COUNT
            fileSizes.add(gifList.size());//GIF COUNT
            fileSizes.add(pptxList.size());//PPT COUNT
            fileSizes.add(docxList.size());//DOCX COUNT
            fileSizes.add(pdfList.size());//PDF COUNT
            fileSizes.add(txtList.size());//TXT COUNT
            fileSizes.add(apkList.size());//APK COUNT

            // GridLayoutManager extends LinearLayoutManager, so it fits the lLayout field; with 2
            // columns, the eight counts fill four rows.
            lLayout = new GridLayoutManager(InSightActivity.this, 2);
            insightList.setHasFixedSize(true);
            insightList.setLayoutManager(lLayout);
            // The adapter gets the activity's own fileSizes list, the one that was just filled.
            insightAdapter = new InsightAdapter(InSightActivity.this, fileSizes);
            insightList.setAdapter(insightAdapter);
            insightAdapter.notifyDataSetChanged();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The return value of getFile is ignored; the results reach onPostExecute through the
            // shared lists. When the task is cancelled, AsyncTask calls onCancelled instead of
            // onPostExecute, so the views are then left unfilled.
            getFile(root);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(true);
        }
    }

    // Walks the directory tree recursively and sorts files into lists by extension
    public ArrayList<Integer> getFile(File dir) {
        // listFiles returns null for a path that is not a directory or cannot be read, and the
        // check below then skips it, so such a path adds nothing.
        File listFile[] = dir.listFiles();
        // Lists the directory a second time just for the log line, so every directory is read
        // twice.
        Log.i(">>Files", "getFile: "+ Arrays.toString(dir.listFiles()));
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                // Subdirectories are walked depth-first: each child's whole subtree is scanned
                // before the next sibling is checked.
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getFile(listFile[i]);
                } else {
                    // Matching is case-sensitive and the first match wins, so "a.png" is counted,
                    // while "A.PNG" or "b.webp" land in no list.
                    if (listFile[i].getName().endsWith(".png")) {
                        Log.i(">>Image", "getFile: "+listFile[i].getName());
                        pngImageList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".jpg")||listFile[i].getName().endsWith(".jpeg")) {
                        jpegImageList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".gif")) {
                        gifList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".pptx")||listFile[i].getName().endsWith(".ppt")) {
                        pptxList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".docx")||listFile[i].getName().endsWith(".doc")) {
                        docxList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".pdf")) {
                        pdfList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".txt")) {
                        txtList.add(listFile[i]);
                    }
                  else   if (listFile[i].getName().endsWith(".apk")) {
                        apkList.add(listFile[i]);
                    }


                }
            }
        }
        return fileSizes;
    }

    /**
     * true opens a new progress dialog and stores it in dialog; false dismisses the dialog stored
     * by the last true call.
     */
    private void showDialog(boolean check){
        if (check){
            dialog = ProgressDialog.show(this,"","Scanning.....");
            dialog.show();
        }else {
            dialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
