/*
 * Shows eight groups of files, passed in the fragment arguments under "insightList", as a
 * three-column grid and a pie chart. onCreateView reads the groups and gives them to
 * InsightAdapter together with the eight-color palette. It then builds one pie entry per group
 * from that group's size, and puts the sum of all eight sizes in the chart's center text. Groups 0
 * to 7 are indexed directly, so the argument must hold at least eight lists.
 */
package pixel.com.emptyfolderclean.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.io.File;
import java.util.ArrayList;

import pixel.com.emptyfolderclean.R;
import pixel.com.emptyfolderclean.adapter.InsightAdapter;

public class InsightFragment extends Fragment {
    View rootView;
    PieChart pieChart;
    RecyclerView insightList;
    InsightAdapter insightAdapter;
    //Add colors variable
    public static final int[] COLORFUL_COLORS1 = {
            Color.rgb(244, 67, 54),//Red
            Color.rgb(233, 30, 99),//Pink
            Color.rgb(33, 150, 243), // Blue
            Color.rgb(255, 202, 40),// Yellow
            Color.rgb(156, 39, 176),// Purple
            Color.rgb(255, 64, 129), //Pink accent
            Color.rgb(170, 0, 255),// Purple accent
            Color.rgb(100, 221, 23), // Light Green
    };
    private File file;
    /**
     * Each inner list is one group; this fragment uses only each group's size.
     */
    ArrayList<ArrayList<File>> fileGroups = new ArrayList<>();
    LinearLayoutManager lLayout;

    public void initView() {
        pieChart = rootView.findViewById(R.id.pieChart);
        insightList = rootView.findViewById(R.id.insightList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insight, container, false);
        initView();
        Bundle bundle = getArguments();
        fileGroups.clear();
        if (bundle != null) {
            // The cast is unchecked, so a value whose elements are not ArrayList of File fails
            // only when an element is read.
            fileGroups = (ArrayList<ArrayList<File>>) bundle.getSerializable("insightList");
        }

        // Three columns; the field is typed LinearLayoutManager, which GridLayoutManager extends.
        lLayout = new GridLayoutManager(getActivity(), 3);
        insightList.setHasFixedSize(true);
        insightList.setLayoutManager(lLayout);
        insightAdapter = new InsightAdapter(getActivity(), fileGroups, COLORFUL_COLORS1);
        insightList.setAdapter(insightAdapter);
        insightAdapter.notifyDataSetChanged();
        ArrayList<Entry> entries = new ArrayList<>();
        // Each entry's value is a group's size, and its x index ties it to the label and color at
        // the same position.
        entries.add(new Entry(fileGroups.get(0).size(), 0));
        entries.add(new Entry(fileGroups.get(1).size(), 1));
        entries.add(new Entry(fileGroups.get(2).size(), 2));
        entries.add(new Entry(fileGroups.get(3).size(), 3));
        entries.add(new Entry(fileGroups.get(4).size(), 4));
        entries.add(new Entry(fileGroups.get(5).size(), 5));
        entries.add(new Entry(fileGroups.get(6).size(), 6));
        entries.add(new Entry(fileGroups.get(7).size(), 7));
        PieDataSet dataset = new PieDataSet(entries, "");

        // Eight empty labels, one per x index 0 to 7, so the slices carry no names.
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");
        labels.add("");

        PieData data = new PieData(labels, dataset);
        data.setValueTextSize(12f);
        dataset.setDrawValues(true);
        Highlight[] highlightSuggested = new Highlight[1];
        // Highlights x index 0 of data set 0, so the first group's slice starts out selected.
        highlightSuggested[0] = new Highlight(0, 0);
        pieChart.animateY(1000);
        pieChart.highlightValues(highlightSuggested);
        pieChart.setCenterTextColor(getResources().getColor(R.color.semi_black));
        // The center text is the sum of all eight group sizes, e.g. groups of 3, 0, 5, 1, 0, 0, 2
        // and 4 files give "Total files" and 15 on the next line.
        pieChart.setCenterText("Total files\n" + (fileGroups.get(0).size() + fileGroups.get(1).size() + fileGroups.get(2).size() + fileGroups.get(3).size()
                + fileGroups.get(4).size() + fileGroups.get(5).size() + fileGroups.get(6).size() + fileGroups.get(7).size()));
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        pieChart.setDescription("Insights Info");
        pieChart.setTransparentCircleAlpha(1);
        pieChart.invalidate();
        // These act on the data set and data objects the chart already holds. The value text size
        // ends at 10, replacing the 12 set earlier.
        dataset.setColors(COLORFUL_COLORS1);
        data.setValueTextSize(10f);
        dataset.setDrawValues(true);
        data.setValueTextColor(Color.WHITE);
        pieChart.setRotationAngle(180f);
        return rootView;
    }

}
