/*
 * Holds one radar's data in public fields: location, name, distance, Doppler data, areas and
 * transparency string.
 */
package com.p4g.WeatherLibrary;

import android.location.Location;

import java.util.ArrayList;

/**
 * Represents a Radar.
 */
public class Radar {
    public Location center;
    public String name;
    public Float distance;
    public Doppler doppler;
    public ArrayList<RadarArea> radarAreas;
    public String transparent;
}
