// Stand-in for the Google Maps SDK's GoogleMapOptions (play-services-maps needs Google Play
// services on a device). The app only passes default options in fragment arguments, which are
// parcelled with the fragment's state, so it is an empty Parcelable.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

public final class GoogleMapOptions implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, where the SDK's GoogleMapOptions parcels its camera, map type and other
     * settings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            return new GoogleMapOptions();
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
