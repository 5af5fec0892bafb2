/*
 * Pairs a group name with its list of Radar towns, as filled by RadarLocations.
 */
package com.p4g.WeatherLibrary;

import java.util.ArrayList;

public class RadarURL {
    public String name;
    public ArrayList<Radar> towns;
}
