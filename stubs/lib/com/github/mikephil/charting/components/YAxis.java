// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    // Space below the lowest value, in percent of the range
    private float spaceBottom = 10f;

    public YAxisLabelPosition getPosition() { return position; }
    public void setPosition(YAxisLabelPosition position) { this.position = position; }
    public float getSpaceBottom() { return spaceBottom; }
    public void setSpaceBottom(float percent) { this.spaceBottom = percent; }
}
