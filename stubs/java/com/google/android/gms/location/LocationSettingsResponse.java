// Stand-in for fused location's LocationSettingsResponse (play-services-location needs the Google
// Play services location service on a device). The app only needs to know the check succeeded,
// so it carries nothing.
package com.google.android.gms.location;

public final class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
