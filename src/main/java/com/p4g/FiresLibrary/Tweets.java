/*
 * Holds one tweet's text, author name, creation date and link, and lets Android pass it between
 * components as a Parcelable. writeToParcel and readFromParcel must handle the four fields in the
 * same order, and the Parcel constructor is how CREATOR rebuilds an object.
 */
package com.p4g.FiresLibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class Tweets implements Parcelable {
	
	public Tweets(){
		
	}

	
	public Tweets(Parcel p){
		readFromParcel(p);
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is tweet, from, date, url, with the date stored as a Serializable;
		// readFromParcel must read them back in exactly this sequence.
		dest.writeString(tweet);
		dest.writeString(from);
		dest.writeSerializable(date);
		dest.writeString(url);
	}
	
	private void readFromParcel(Parcel p) {
		tweet=p.readString();
		from = p.readString();
		date = (Date) p.readSerializable();
		url = p.readString();
	}

	/**
     * This field is needed for Android to be able to
     * create new objects, individually or as arrays.
     */
    public static final Parcelable.Creator<Tweets> CREATOR =
            new Parcelable.Creator<Tweets>() {
                public Tweets createFromParcel(Parcel p) {
                    return new Tweets(p);
                }

                public Tweets[] newArray(int size) {
                    return new Tweets[size];
                }
            };
	
	public java.util.Date date;
	public String from;
	public String tweet;
    public String url;
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

}
