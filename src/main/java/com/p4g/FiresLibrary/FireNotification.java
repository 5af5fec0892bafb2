/*
 * Carries one alert tied to a fire id and a watch zone, with its message, report date and
 * identifier. It crosses process boundaries as a Parcel holding a single Bundle. getFireInstance
 * resolves the fire id against the shared FireGlobalData list.
 */
package com.p4g.FiresLibrary;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;


public class FireNotification implements Parcelable {
	
	public String  fireId;
	public String message;
	public String watchZone;
	public Date reportDate;
	public String identifier;
	/**
	 * Uses a twelve-hour clock with an AM/PM marker and a two-digit year.
	 */
	public static final SimpleDateFormat outFormat = new SimpleDateFormat("dd/MM/yy h:mma");
	
	/**
	 * Matches fireId against each fire's sourceId, or its fireId when it has no sourceId (as
	 * FireData asks for the history). Returns null when fireId is null or nothing matches.
	 */
	public Fire getFireInstance(){
		if (fireId==null ) {
			return null;
		}
		
		FireGlobalData globalData = FireGlobalData.getInstance();
		ArrayList<Fire> data= globalData.getAllFires();
		
		for (Fire fire:data) {
			String id = fire.sourceId!=null ? fire.sourceId : fire.fireId;
			if (id!=null) {
				if (fireId.contentEquals(id)) {
					return fire;
				}
			}
		}
		
		return null;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Every field goes into one Bundle keyed by name, so readFromParcel must use the same
		// keys. reportDate must be non-null, because getTime is called on it.
		Bundle data=new Bundle();
		data.putString("FireId", fireId);
		data.putString("Message", message);
		data.putString("WatchZone",watchZone);
		data.putLong("ReportDate", reportDate.getTime());
		data.putString("Identifier",identifier);
		dest.writeBundle(data);
	}

	public FireNotification(){
		
	}
	public FireNotification (Parcel in) {
		readFromParcel(in);
	}
	
	private void readFromParcel(Parcel in) {
 
		Bundle data=in.readBundle();
		fireId=data.getString("FireId");
		message=data.getString("Message");
		watchZone=data.getString("WatchZone");
		// A missing ReportDate key reads as 0, which becomes the epoch start rather than null.
		long date=data.getLong("ReportDate");
		reportDate=new Date(date);
		identifier=data.getString("Identifier");
	}
		
	 public static final Parcelable.Creator<FireNotification> CREATOR = new Parcelable.Creator<FireNotification>() {
	     public FireNotification createFromParcel(Parcel in) {
	         return new FireNotification(in);
	     }

	     public FireNotification[] newArray(int size) {
	         return new FireNotification[size];
	     }
	 };
}
