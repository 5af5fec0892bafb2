// Stand-in for MPAndroidChart's MarkerView (no registry here serves MPAndroidChart). The popup a
// LineChart shows at the point the user taps: the layout it is given, refreshed for that point and
// drawn at the point plus getOffset().
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the tapped entry before the popup is measured and drawn. */
    public void refreshContent(Entry e, Highlight highlight) {
    }

    /** Where the popup's top left corner goes, in pixels from the tapped point. */
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }
}
