// Stand-in for fused location's FusedLocationProviderClient (play-services-location needs the
// Google Play services location service on a device). Hands on to the platform LocationManager,
// which a host can feed (Robolectric: ShadowLocationManager.simulateLocation/setLastKnownLocation).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, List<LocationListener>> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last known location of the providers, or null when none has one. */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                newest = last;
            }
        }
        return Tasks.forResult(newest);
    }

    /**
     * Listens to every provider but the passive one (which repeats the others); each location
     * reaches the callback as a LocationResult on the looper (the calling thread's when null).
     */
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        // This returns nothing here, while the fused client's requestLocationUpdates returns a
        // Task.
        Looper deliverOn = looper != null ? looper : Looper.myLooper();
        for (String provider : manager.getAllProviders()) {
            if (!provider.equals(LocationManager.PASSIVE_PROVIDER)) {
                LocationListener listener = location ->
                        callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                manager.requestLocationUpdates(provider, request.intervalMillis, 0, listener, deliverOn);
                // A second request for the same callback adds more listeners here, while the fused
                // client replaces the earlier request.
                listeners.computeIfAbsent(callback, c -> new ArrayList<>()).add(listener);
            }
        }
    }

    /** Stops the updates that requestLocationUpdates started for this callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        List<LocationListener> removed = listeners.remove(callback);
        if (removed != null) {
            for (LocationListener listener : removed) {
                manager.removeUpdates(listener);
            }
        }
        return Tasks.forResult(null);
    }
}
