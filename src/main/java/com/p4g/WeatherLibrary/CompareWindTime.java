/*
 * Orders wind readings by ascending GMT time; if the comparison throws, the error is logged and
 * the two count as equal.
 */
package com.p4g.WeatherLibrary;

import android.util.Log;

import java.util.Comparator;

public class CompareWindTime implements Comparator<Wind> {

    @Override
    public int compare(Wind o1, Wind o2) {
        try {
            return (o1.getGMTTime().compareTo(o2.getGMTTime()));
        }
        catch (Exception e)
        {
            Log.d("DEBUG","Compare error");
        }
        return 0;
    }

}
