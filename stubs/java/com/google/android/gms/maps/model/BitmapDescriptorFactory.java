// Stand-in for the Google Maps SDK's BitmapDescriptorFactory (play-services-maps needs Google
// Play services on a device). Wraps the marker images the app makes.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    /**
     * Both factory methods work at any time, where the SDK's throw until Maps is initialized.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image, 0);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(null, resourceId);
    }
}
