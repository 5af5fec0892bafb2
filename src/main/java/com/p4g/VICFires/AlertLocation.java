/*
 * Holds a named map point that can be sent through a Parcel. writeToParcel writes name, latitude
 * and longitude in that order, and readFromParcel must read them back in the same order to rebuild
 * the LatLng.
 */
package com.p4g.VICFires;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public class AlertLocation implements Parcelable
{
	public LatLng point;
	public String name;

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		// point must be set before writing, since its latitude and longitude are read directly.
		out.writeString(name);
		out.writeDouble(point.latitude);
		out.writeDouble(point.longitude);
	}

	public static final Creator<AlertLocation> CREATOR = new Creator<AlertLocation>()
	{
		public AlertLocation createFromParcel(Parcel in)
		{
			return new AlertLocation(in);
		}
		
		public AlertLocation[] newArray(int size)
		{
			return new AlertLocation[size];
		}
	};
	
	public AlertLocation(Parcel in)
	{
		readFromParcel(in);
	}
	
	public AlertLocation(){}
	
	public void readFromParcel(Parcel in)
	{
		double lat, lng;
		name = in.readString();
		lat = in.readDouble();
		lng = in.readDouble();
		point = new LatLng(lat, lng);
	}

}
