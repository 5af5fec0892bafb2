/*
 * Models one history entry of a fire: report date, size, status, vehicle count and expected
 * containment. decodeHistory parses a JSON array, takes the updates array of its first element and
 * builds one FireUpdate per object through the JSON constructor.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class FireUpdate {

	static String TAG="FireUpdate";
	
	public Date getReportDate() {
		return reportDate;
	}

	public void setReportDate(Date reportDate) {
		this.reportDate = reportDate;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getVehicles() {
		return vehicles;
	}

	public void setVehicles(Integer vehicles) {
		this.vehicles = vehicles;
	}

	public String getExpectedContainment() {
		return expectedContainment;
	}

	public void setExpectedContainment(String expectedContainment) {
		this.expectedContainment = expectedContainment;
	}

	private Date reportDate;
	private String size;
	private String status;
	private Integer vehicles;
	private String expectedContainment;
	
	public FireUpdate () {
	}
	/**
	 * Fields are read in order and any exception is only logged. So a missing key or a non-numeric
	 * vehicles value leaves that field and every later one unset.
	 */
	public FireUpdate(JSONObject anupdate) {
		super();
		// parsing for json
		try {
			// reportDate is read as milliseconds since the epoch.
			long f=anupdate.getLong("reportDate");
			Long temp=new Long(f);
			if (temp!=null){
				temp.getClass();
				reportDate=new Date(f);
			} else {
				reportDate=null;
			}
		
			String theSize=anupdate.getString("size");
			// A JSON null comes back from getString as the text "null", which is treated as no
			// value here. status, by contrast, keeps such text as given.
			if (theSize!=null && theSize.contentEquals("null") == false){ 
				size=theSize;
			}
			
			String theStatus = anupdate.getString("status");
			if (theStatus != null) {
				status=theStatus;
			}
			
			String theVehicles = anupdate.getString("vehicles");
			if (theVehicles!=null && theVehicles.contentEquals("null") == false) {
				vehicles=new Integer(theVehicles);
			} else {
				vehicles=0;
			}
			
			String theExpectedContain=anupdate.getString("expectedContainment");

			if (theExpectedContain!=null && theExpectedContain.contentEquals("null") == false) {
				expectedContainment=theExpectedContain;
			} else {
				expectedContainment=null;
			}
			
		} catch (Exception e) {
			Log.d(TAG,"error parsing update");
		}
	}
	
	public static ArrayList<FireUpdate> decodeHistory(String jsonData){
		//decode and return an array list
		ArrayList<FireUpdate> list=new ArrayList<FireUpdate>();
		// Malformed JSON or a non-object entry stops decoding, and the method returns the updates
		// gathered so far, possibly none.
		try {
			JSONArray response = new JSONArray(jsonData);
			if (response.length()>0) {
				JSONObject firehistory=response.getJSONObject(0);
				JSONArray updates=firehistory.getJSONArray("updates");
				for (int i=0;i<updates.length();i++) {
					JSONObject update =updates.getJSONObject(i);
					list.add(new FireUpdate(update));
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"error in json");
		}
		return list;
	}
}
