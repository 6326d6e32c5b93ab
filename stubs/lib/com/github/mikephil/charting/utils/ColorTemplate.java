// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    // Five soft colours for the data sets
    public static final int[] VORDIPLOM_COLORS = {
            Color.rgb(0x9C, 0xD3, 0x8C), Color.rgb(0xF8, 0xE0, 0x8E), Color.rgb(0xF2, 0xA9, 0x8B),
            Color.rgb(0x8C, 0xC5, 0xE8), Color.rgb(0xD7, 0xA6, 0xE0)
    };
}
