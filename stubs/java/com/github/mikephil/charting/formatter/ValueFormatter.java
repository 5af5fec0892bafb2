// Stand-in for MPAndroidChart's ValueFormatter (no registry here serves MPAndroidChart). The app
// subclasses it to turn axis and data values into label text.
package com.github.mikephil.charting.formatter;

public abstract class ValueFormatter {
    /**
     * This is abstract here, while MPAndroidChart's getFormattedValue has a body that returns
     * String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
