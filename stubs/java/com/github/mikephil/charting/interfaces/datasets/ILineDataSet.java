// Stand-in for MPAndroidChart's ILineDataSet (no registry here serves MPAndroidChart). What the
// stand-in LineChart reads from a data set to draw it. Sizes are in dp.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    String getLabel();

    YAxis.AxisDependency getAxisDependency();

    int getColor();

    float getLineWidth();

    /** {line length, space length, phase} of a dashed line, or null for a solid one. */
    float[] getDash();

    boolean isDrawFilledEnabled();

    boolean isDrawCirclesEnabled();

    int getCircleColor();

    float getCircleRadius();

    boolean isDrawValuesEnabled();

    /** Null: values are shown with one decimal. */
    ValueFormatter getValueFormatter();

    int getValueTextColor();

    float getValueTextSize();

    boolean isDrawIconsEnabled();

    MPPointF getIconsOffset();

    boolean isHighlightEnabled();
}
