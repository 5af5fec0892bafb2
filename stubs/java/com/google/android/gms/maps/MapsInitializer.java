// Stand-in for the Google Maps SDK's MapsInitializer (play-services-maps needs Google Play services
// on a device). There is only one renderer here, so the one asked for is granted; the callback
// comes later on the main thread, as from the real SDK.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class MapsInitializer {
    public enum Renderer { LEGACY, LATEST }

    private MapsInitializer() {
    }

    /**
     * Always reports the preferred renderer, where the SDK may report LEGACY instead.
     */
    public static void initialize(Context context, Renderer preferred, OnMapsSdkInitializedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapsSdkInitialized(preferred));
    }
}
