/*
 * Orders wind readings by a sort key that is given to the constructor or, when none is given, read
 * from preferences on the first comparison.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Comparator;

public class CompareWind implements Comparator<Wind> {
    Context uiContext;
    String sequence;

    public CompareWind(Context context, String sort)
    {
        uiContext=context;
        sequence=sort;
    }

    public CompareWind(Context context)
    {
        uiContext=context;
        sequence=null;
    }

    @Override
    public int compare(Wind o1, Wind o2) {
        try {
            // The "SortOrder" preference (default "Distance") is kept in sequence, so later
            // comparisons by this instance reuse it even if the preference changes.
            if (sequence == null) {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(uiContext);
                sequence = preferences.getString("SortOrder", "Distance");
            }
            // Distance sorts nearest first and counts a failed lookup as 0.
            if (sequence.contentEquals("Distance")) {
                float distance1 = 0;
                float distance2 = 0;
                try {
                    distance1 = o1.getDistance(WeatherGlobalData.getInstance().currentLocation);
                } catch (Exception e) {
                    distance1 = 0;
                }
                try {
                    distance2 = o2.getDistance(WeatherGlobalData.getInstance().currentLocation);
                } catch (Exception e) {
                    distance2 = 0;
                }
                if (distance2 > distance1)
                    return -1;
                if (distance2 < distance1)
                    return 1;
            } else if (sequence.contentEquals("Speed")) {
                // Speed sorts fastest first, the reverse of distance: for 12 and 8 knots, 8 < 12
                // returns -1, so the 12-knot reading comes first.
                float speed1 = 0;
                float speed2 = 0;
                try {
                    speed1 = o1.getWindKn();
                } catch (Exception e) {
                    speed1 = 0;
                }
                try {
                    speed2 = o2.getWindKn();
                } catch (Exception e) {
                    speed2 = 0;
                }
                if (speed2 < speed1)
                    return -1;
                if (speed2 > speed1)
                    return 1;
            }
        }
        catch (Exception e)
        {
            Log.d("DEBUG","Compare error");
        }
        // Any other key, equal values, or an error logged by the outer catch all give 0.
        return 0;
    }

}
