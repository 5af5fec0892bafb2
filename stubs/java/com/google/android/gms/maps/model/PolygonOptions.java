// Stand-in for the Google Maps SDK's PolygonOptions (play-services-maps needs Google Play services
// on a device). Collects the outline and colours of a polygon before GoogleMap.addPolygon.
package com.google.android.gms.maps.model;

import java.util.ArrayList;

public final class PolygonOptions {
    final ArrayList<LatLng> points = new ArrayList<>();
    /**
     * An unset stroke is transparent and 0 wide here, where the SDK defaults to black and 10
     * pixels.
     */
    int strokeColor;
    int fillColor;
    float strokeWidth;

    public PolygonOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolygonOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public PolygonOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
