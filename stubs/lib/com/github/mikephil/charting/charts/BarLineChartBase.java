// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
// Draws the left and bottom axes, each line data set as a polyline and each bar data set as bars, with the
// x labels from the x axis' formatter.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean scaleEnabled = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public void setScaleEnabled(boolean enabled) { this.scaleEnabled = enabled; }
    public boolean isScaleEnabled() { return scaleEnabled; }

    /**
     * Only the left axis and a bottom x axis are drawn, wherever the x axis is placed, with no
     * grid, right axis, y labels, circles, values, legend or description. Unlike MPAndroidChart, y
     * always starts at zero, with no bottom space, and bars are a fixed 12 scaled pixels wide
     * rather than a bar width in x units.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().scaledDensity;
        float pad = 16 * density;
        float left = pad, top = pad, right = getWidth() - pad, bottom = getHeight() - 2 * pad;
        paint.setStyle(Paint.Style.STROKE);
        if (axisLeft.isEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            paint.setStrokeWidth(axisLeft.getAxisLineWidth() * density);
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (getXAxis().isEnabled()) {
            paint.setColor(getXAxis().getAxisLineColor());
            paint.setStrokeWidth(getXAxis().getAxisLineWidth() * density);
            canvas.drawLine(left, bottom, right, bottom, paint);
        }
        T data = getData();
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0f;
        for (IDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX) return;
        float spanX = maxX == minX ? 1f : maxX - minX;
        float spanY = maxY == 0f ? 1f : maxY;
        for (IDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getEntries();
            paint.setColor(set.getColor());
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = left + (e.getX() - minX) / spanX * (right - left);
                float y = bottom - e.getY() / spanY * (bottom - top);
                if (set instanceof IBarDataSet) {
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawRect(x - 6 * density, y, x + 6 * density, bottom, paint);
                } else if (set instanceof ILineDataSet && i > 0) {
                    Entry p = entries.get(i - 1);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(((ILineDataSet) set).getLineWidth() * density);
                    canvas.drawLine(left + (p.getX() - minX) / spanX * (right - left),
                            bottom - p.getY() / spanY * (bottom - top), x, y, paint);
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getXAxis().getTextColor());
        paint.setTextSize(getXAxis().getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        int labels = Math.max(2, getXAxis().getLabelCount());
        for (int i = 0; i < labels; i++) {
            float value = minX + spanX * i / (labels - 1);
            float x = left + (value - minX) / spanX * (right - left);
            canvas.drawText(getXAxis().getValueFormatter().getFormattedValue(value), x, bottom + pad * 1.5f, paint);
        }
    }
}
