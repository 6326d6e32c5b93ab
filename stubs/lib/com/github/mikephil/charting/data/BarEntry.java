// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float x, float y) {
        super(x, y, null);
    }
}
