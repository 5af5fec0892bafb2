/*
 * Orders sites by ascending distance from the shared current location when the sequence is
 * "Distance", and by identifier string order for any other sequence.
 */
package com.p4g.WeatherLibrary;

import java.util.Comparator;

public class CompareSite implements Comparator<com.p4g.WeatherLibrary.Site> {
    String sequence;
    CompareSite(String sequence)
    {
        this.sequence=sequence;
    }

    @Override
    public int compare(Site o1, Site o2) {
        if (sequence.contentEquals("Distance"))
        {
            float distance1;
            float distance2;
            // A failed distance lookup counts as 0 and puts that site first; equal distances fall
            // through to return 0.
            try
            {
                distance1=o1.getDistance(WeatherGlobalData.getInstance().currentLocation);
            }
            catch (Exception e)
            {
                distance1=0;
            }
            try
            {
                distance2=o2.getDistance(WeatherGlobalData.getInstance().currentLocation);
            }
            catch (Exception e)
            {
                distance2=0;
            }
            if (distance2>distance1)
                return -1;
            if (distance2<distance1)
                return 1;
        }
        else
        {
            return o1.identifier.compareTo(o2.identifier);
        }
        return 0;
    }
}
