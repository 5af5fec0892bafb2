// Stand-in for MPAndroidChart's YAxis (no registry here serves MPAndroidChart). A vertical axis:
// the chart's left or right one, with a fixed range where the app sets one.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    /** The axis a data set's values are drawn against. */
    public enum AxisDependency { LEFT, RIGHT }

    private float axisMinimum = Float.NaN;
    private float axisMaximum = Float.NaN;

    public void setAxisMinimum(float min) {
        // This only stores the value, while MPAndroidChart also marks the minimum as custom and
        // recomputes the axis range.
        axisMinimum = min;
    }

    /** NaN until set: the chart then takes the data's lowest value. */
    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** NaN until set: the chart then takes the data's highest value. */
    public float getAxisMaximum() {
        return axisMaximum;
    }
}
