/*
 * showIdentifier returns dopplerMap for the area named DOPPLERNAME ("Wind"), otherwise identifier.
 */
package com.p4g.WeatherLibrary;

public class RadarArea {
    public String area;
    public String dopplerMap;
    public String identifier;
    public static String DOPPLERNAME = "Wind";
    public String showIdentifier() {
        if (area.contentEquals(DOPPLERNAME))
            return dopplerMap;
        return identifier;
    }

}
