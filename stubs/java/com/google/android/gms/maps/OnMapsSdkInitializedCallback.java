// Stand-in for the Google Maps SDK's OnMapsSdkInitializedCallback (play-services-maps needs Google
// Play services on a device). MapsInitializer.initialize calls it with the renderer in use.
package com.google.android.gms.maps;

public interface OnMapsSdkInitializedCallback {
    void onMapsSdkInitialized(MapsInitializer.Renderer renderer);
}
