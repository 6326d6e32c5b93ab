// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private int axisLineColor = Color.GRAY;
    private float axisLineWidth = 1f;
    private boolean drawGridLines = true;
    private int labelCount = 6;
    private boolean forceLabels;
    private ValueFormatter valueFormatter = new ValueFormatter();

    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int color) { this.axisLineColor = color; }
    public float getAxisLineWidth() { return axisLineWidth; }
    public void setAxisLineWidth(float width) { this.axisLineWidth = width; }
    public void setDrawGridLines(boolean enabled) { this.drawGridLines = enabled; }
    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    /**
     * There is no clamping here, whereas MPAndroidChart keeps the label count between 2 and 25.
     */
    public void setLabelCount(int count, boolean force) {
        this.labelCount = count;
        this.forceLabels = force;
    }

    public int getLabelCount() { return labelCount; }
    public boolean isForceLabelsEnabled() { return forceLabels; }
    public ValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(ValueFormatter formatter) { this.valueFormatter = formatter; }
}
