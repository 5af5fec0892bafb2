// Stand-in for fused location's LocationResult (play-services-location needs the Google Play
// services location service on a device). The locations one update delivers.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }
}
