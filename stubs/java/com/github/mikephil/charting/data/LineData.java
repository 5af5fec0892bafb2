// Stand-in for MPAndroidChart's LineData (no registry here serves MPAndroidChart). The data sets a
// LineChart draws, in drawing order.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public void addDataSet(ILineDataSet dataSet) {
        // This only appends, while MPAndroidChart ignores a null data set and updates the data's
        // min and max first.
        dataSets.add(dataSet);
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }
}
