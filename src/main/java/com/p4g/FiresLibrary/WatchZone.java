/*
 * Holds one watch zone's settings (location, alert distance, name, state, the four alert kinds and
 * send times) and lets Android carry it between components as a Parcelable. writeToParcel flattens
 * the fields in a fixed order, and the Parcel constructor rebuilds them through readFromParcel in
 * that same order. CREATOR is the entry point the framework uses for that rebuild. The no-argument
 * constructor turns all four alert kinds on, and callers fill in the other fields.
 */
package com.p4g.FiresLibrary;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class WatchZone implements Parcelable {

    /**
     * New zones start with every alert kind enabled; all other fields stay null until the caller
     * sets them.
     */
    public WatchZone() {
        bushFire = true;
        buildingFire = true;
        hazardous = true;
        plannedBurns = true;
    }
    
    /**
     * Two zones count as equal when their identifier strings match; location, name and every other
     * field are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (((WatchZone)o).identifier.equals(this.identifier))
            return true;

        return false;
    }

    /**
     * Fields are filled only from the parcel, so the default alert-kind values of the no-argument
     * constructor do not apply here.
     */
    public WatchZone(Parcel in) {
        readFromParcel(in);
    }
    public LatLng location;
    public String identifier;
    public String androidDeviceId;
    public String deviceId;
    public String name;
    public String state;
    public Integer  distance;
    public Boolean on;
    public Date lastSent;
    public Date alertLastSent;

    public Boolean bushFire;
    public Boolean buildingFire;
    public Boolean hazardous;
    public Boolean plannedBurns;

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        // Keep this order identical to readFromParcel. location, distance and the four kinds must
        // be non-null here or writing throws; a null lastSent or on (zones from the server) reads
        // back as null and false. alertLastSent is not written, so it is null after a round trip.
        out.writeString(identifier);
        out.writeString(deviceId);
        out.writeString(androidDeviceId);

        out.writeString(name);

        out.writeDouble(location.latitude);
        out.writeDouble(location.longitude);

        out.writeString(state);
        out.writeInt(distance);

        // Long.MIN_VALUE is the marker for a missing time, which readFromParcel turns back into
        // null.
        out.writeLong(lastSent != null ? lastSent.getTime() : Long.MIN_VALUE);

        out.writeByte((byte) (Boolean.TRUE.equals(on) ? 1 : 0));
        out.writeByte((byte) (bushFire ? 1 : 0));
        out.writeByte((byte) (buildingFire ? 1 : 0));
        out.writeByte((byte) (hazardous ? 1 : 0));
        out.writeByte((byte) (plannedBurns ? 1 : 0));

    }

    private void readFromParcel(android.os.Parcel in) {

        identifier = in.readString();
        deviceId = in.readString();
        androidDeviceId = in.readString();
        name = in.readString();

        // Java evaluates arguments left to right, so the first readDouble is the latitude and the
        // second is the longitude, matching the write order.
        location = new LatLng(in.readDouble(), in.readDouble());
        state = in.readString();
        distance = in.readInt();
        long sent = in.readLong();
        lastSent = sent != Long.MIN_VALUE ? new Date(sent) : null;

        on = in.readByte() != 0;

        // Any nonzero byte reads as true, although writeToParcel only ever writes 0 or 1.
        bushFire = in.readByte() != 0;
        buildingFire = in.readByte() != 0;
        hazardous = in.readByte() != 0;
        plannedBurns = in.readByte() != 0;

    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild zones from a parcel and to allocate
     * typed arrays of them.
     */
    public static final Parcelable.Creator<WatchZone> CREATOR = new Parcelable.Creator<WatchZone>() {
        public WatchZone createFromParcel(android.os.Parcel in) {
            return new WatchZone(in);
        }

        public WatchZone[] newArray(int size) {
            return new WatchZone[size];
        }
    };
}
