/*
 * Orders radars by ascending distance from each radar's center to the shared current location held
 * in WeatherGlobalData.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;

import java.util.Comparator;

public class CompareRadar implements Comparator<Radar> {
    Context uiContext;
    String sequence;


    public CompareRadar(Context context)
    {
        uiContext=context;
        sequence=null;
    }

    @Override
    public int compare(Radar o1, Radar o2) {
        float distance1=0;
        float distance2=0;
        // Any exception while measuring counts as a distance of 0, so such a radar sorts with the
        // nearest ones.
        try
        {
            distance1=o1.center.distanceTo(WeatherGlobalData.getInstance().currentLocation);
        }
        catch (Exception e)
        {
            distance1=0;
        }
        try
        {
            distance2=o2.center.distanceTo(WeatherGlobalData.getInstance().currentLocation);
        }
        catch (Exception e)
        {
            distance2=0;
        }
        if (distance2>distance1)
            return -1;
        if (distance2<distance1)
            return 1;
        return 0;
    }

}
