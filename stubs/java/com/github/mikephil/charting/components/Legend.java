// Stand-in for MPAndroidChart's Legend (no registry here serves MPAndroidChart). The row of data set
// labels under the chart; the app only sets its text colour.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
