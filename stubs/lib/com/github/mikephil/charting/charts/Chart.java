// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class Chart<T extends ChartData<?>> extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private T data;

    public Chart(Context context) {
        super(context);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() { return description; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public T getData() { return data; }

    /**
     * This stub redraws at once, whereas MPAndroidChart's setData does not invalidate, so callers
     * there call invalidate() themselves.
     */
    public void setData(T data) {
        this.data = data;
        invalidate();
    }
}
