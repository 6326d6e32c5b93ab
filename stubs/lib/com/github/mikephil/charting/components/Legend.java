// Stand-in for MPAndroidChart (com.github.mikephil.charting): plain stand-in, the views keep what they are given and draw it simply.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    private float formSize = 8f;

    public float getFormSize() { return formSize; }
    public void setFormSize(float size) { this.formSize = size; }
}
