/*
 * Carries a state's name, short name and wind urls across a Parcel. The Parcel constructor must
 * read the fields in the order writeToParcel writes them: name, shortName, then windUrls. Changing
 * one order without the other mixes the fields up.
 */
package com.p4g.WeatherLibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A state from the statesinfo file: its name, short name (VIC for example) and wind urls.
 */
public class State implements Parcelable {
    public String name;
    public String shortName;
    public ArrayList<String> windUrls;

    public State() {}

    public State(Parcel in) {
        name = in.readString();
        shortName = in.readString();
        windUrls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(shortName);
        // A null list is written so that createStringArrayList reads it back as null.
        dest.writeStringList(windUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
