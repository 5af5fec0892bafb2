/*
 * Describes a site by identifier, coordinates, names and a coastal/country Type, and can be passed
 * between Android components through Parcel. Equality and hashing depend only on identifier. The
 * parcel write and read methods must handle the fields in the same order, and the int stored for
 * Type must map back through Type.toType.
 */
package com.p4g.WeatherLibrary;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

public class Site implements Parcelable {

    public enum Type {
        COASTAL(0),
        COUNTRY(1);

        private final int id;

        Type(int id) {
            this.id = id;
        }

        /**
         * Reverse lookup from the stored int. An unknown value returns null, so a Site read from a
         * parcel can end up with a null coastal.
         */
        public static Type toType(int i){
            for (Type type : Type.values()) {
                if (type.getValue() == i)
                    return type;
            }
            return null;
        }

        public int getValue() {
            return this.id;
        }
    }

    public String identifier;       // YMML for example
    public Double latitude;
    public Double longitude;
    public String name;
    public String reference;          // Melbourne for example
    public Type coastal;

    /**
     * Returns the straight-line distance in metres from results[0]. The second array slot receives
     * the initial bearing, which is unused. Any exception, for example from a null latitude or a
     * null l, returns 0, which looks the same as a zero distance.
     */
    public float getDistance(Location l){
        try {
            float[] dist = new float[2];
            Location.distanceBetween(latitude, longitude, l.getLatitude(), l.getLongitude(), dist);
            return dist[0];
        }catch(Exception e)
        {
            return 0;
        }
    }

    /**
     * Two sites are equal when their identifiers match; other fields are not compared. Null or
     * another type is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Site)) return false;
        Site bo = (Site) o;
        return identifier.equals(bo.identifier);
    }

    @Override
    public int hashCode() {
        // Hashes only identifier, which keeps it consistent with equals. A null identifier hashes
        // to 0.
        return identifier == null ? 0 : identifier.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Site> CREATOR = new Parcelable.Creator<Site>() {
        public Site createFromParcel(Parcel in) {
            return new Site(in);
        }

        public Site[] newArray(int size) {
            return new Site[size];
        }
    };

    public Site(Parcel in) {
        readFromParcel(in);
    }
    public Site(){}

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
        dest.writeString(reference);
        // The order of these writes is the parcel format: readFromParcel must read the same types
        // in the same order.
        dest.writeInt(coastal.getValue());
    }

    private void readFromParcel(Parcel parcel) {
        identifier = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        name = parcel.readString();
        reference = parcel.readString();
        // Reverses writeToParcel field by field. The int goes through toType, so it comes back as
        // the same enum constant.
        coastal = Type.toType(parcel.readInt());
    }
}
