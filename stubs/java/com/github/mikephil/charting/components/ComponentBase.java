// Stand-in for MPAndroidChart's ComponentBase (no registry here serves MPAndroidChart). What the
// chart's axes, legend and description share: shown or not, text colour and text size in dp.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextSize(float dp) {
        // The size is kept as given in dp, while MPAndroidChart clamps it to 6 to 24 and stores it
        // in pixels.
        textSize = dp;
    }

    public float getTextSize() {
        return textSize;
    }
}
