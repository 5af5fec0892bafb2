// Stand-in for MPAndroidChart's MPPointF (no registry here serves MPAndroidChart). An x/y offset in
// pixels, as the app gives for icons and marker popups.
package com.github.mikephil.charting.utils;

public class MPPointF {
    public float x;
    public float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
