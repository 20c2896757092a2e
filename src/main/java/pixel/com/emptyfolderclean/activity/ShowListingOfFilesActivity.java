/*
 * Shows the files passed in the intent extra "files" as a three-column grid, with the count in the
 * toolbar title; the back icon finishes the activity.
 */
package pixel.com.emptyfolderclean.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.LifOfFilesAdapter;

public class ShowListingOfFilesActivity extends AppCompatActivity {


    Toolbar toolbar;
    RecyclerView listOfFiles;

    ArrayList<File> files = new ArrayList<>();
    LinearLayoutManager linearLayoutManager;
    LifOfFilesAdapter lifOfFilesAdapter;
    TextView toolTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_files);
        toolbar = findViewById(R.id.toolbar);
        toolTitle = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listOfFiles = findViewById(R.id.lisOfFiles);

        // The caller must put a serializable ArrayList of File under "files"; its size is read on
        // the next line.
        files = (ArrayList<File>) getIntent().getSerializableExtra("files");

        // Singular below two: 0 shows "0 File", 1 shows "1 File", and 2 shows "2 Files".
        toolTitle.setText(files.size() < 2 ? String.valueOf(files.size()) + " File" : String.valueOf(files.size()) + " Files");
        // GridLayoutManager extends LinearLayoutManager, so the field accepts it; 3 is the column
        // count.
        linearLayoutManager = new GridLayoutManager(ShowListingOfFilesActivity.this, 3);

        // Tells the RecyclerView its own size does not depend on the adapter's contents.
        listOfFiles.setHasFixedSize(true);
        listOfFiles.setLayoutManager(linearLayoutManager);

        lifOfFilesAdapter = new LifOfFilesAdapter(ShowListingOfFilesActivity.this, files);
        listOfFiles.setAdapter(lifOfFilesAdapter);
        lifOfFilesAdapter.notifyDataSetChanged();
    }
}
