// Stand-in for the chart library's pie chart (a renderer, not served): a view that keeps what it
// is given and draws nothing.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

public class PieChart extends View {
    private PieData data;
    private String centerText;
    private String description;
    private Highlight[] highlights;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(String centerText) {
        this.centerText = centerText;
    }

    public String getCenterText() {
        return centerText;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void highlightValues(Highlight[] highlights) {
        this.highlights = highlights;
    }

    public void setCenterTextColor(int color) {
    }

    public void setTransparentCircleAlpha(int alpha) {
    }

    public void setRotationAngle(float angle) {
    }

    /**
     * Does nothing in this stub, while the library's chart animates its values in along the Y axis
     * over this many milliseconds.
     */
    public void animateY(int durationMillis) {
    }
}
