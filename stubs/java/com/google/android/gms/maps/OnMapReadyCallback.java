// Stand-in for the Google Maps SDK's OnMapReadyCallback (play-services-maps needs Google Play
// services on a device). SupportMapFragment.getMapAsync calls it with the map.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
