// Stand-in for fused location's LocationCallback (play-services-location needs the Google Play
// services location service on a device). The app subclasses it to receive location updates.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
