/*
 * Plain holder for two public strings, identifier and map, with no behaviour.
 */
package com.p4g.WeatherLibrary;

public class Doppler {
    public String identifier;
    public String map;
}
