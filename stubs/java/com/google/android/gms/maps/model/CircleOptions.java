// Stand-in for the Google Maps SDK's CircleOptions (play-services-maps needs Google Play services
// on a device). Collects centre, radius and colours of a circle before GoogleMap.addCircle.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    double radiusMetres;
    int fillColor;
    /**
     * An unset stroke is transparent and 0 wide here, where the SDK defaults to black and 10
     * pixels.
     */
    int strokeColor;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double metres) {
        radiusMetres = metres;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
