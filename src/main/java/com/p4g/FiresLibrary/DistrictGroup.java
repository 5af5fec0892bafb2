/*
 * Holds one district's name and the fires listed under it. Equality and hash use only the name, so
 * a set or map of groups keeps one group per district, whatever fires each holds.
 */
package com.p4g.FiresLibrary;

import java.util.ArrayList;

/**
 * A district and its fires for GroupFireAdapter. Groups with the same name are equal.
 */
public class DistrictGroup {
    private final String name;
    private ArrayList<Fire> fires = new ArrayList<Fire>();

    public DistrictGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself, so adding to it changes this group.
     */
    public ArrayList<Fire> getFires() {
        return fires;
    }

    public void setFiress(ArrayList<Fire> fires) {
        this.fires = fires;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DistrictGroup && name.equals(((DistrictGroup) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
