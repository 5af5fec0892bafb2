// Stand-in for MPAndroidChart's ViewPortHandler (no registry here serves MPAndroidChart). The app
// only names it as a parameter type of a formatter method the chart never calls; the stand-in
// LineChart keeps its visible range itself.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
