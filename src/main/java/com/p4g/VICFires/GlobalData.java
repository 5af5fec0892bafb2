/*
 * Holds the app-wide alert state in one lazily created instance: the alert list, the selected
 * alert and tab, fire boundaries, an alert in-flight flag, feed URLs and key names. The Context
 * comes from App.context(), set when the instance is built or when getAppContext is first called,
 * and the static helpers that use con rely on that having happened. alertUpdatedRecently combines
 * the in-flight flag with a timestamp kept in default shared preferences. Parcelling carries only
 * alertData and alertSelected.
 */
package com.p4g.VICFires;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.p4g.FiresLibrary.Fire;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class GlobalData implements Parcelable{

	public Date feedDate;
	/**
	 * Static, so one alert is shared no matter which instance is used.
	 */
	public static Alert alert;
	public int tabSelected;
	private ArrayList<Alert> alertData = new ArrayList<Alert>();
	private ArrayList<Fire> fireBoundaries = new ArrayList<Fire>();
	public boolean alertDatainFlight = false;
	public int alertSelected = 0;
	/**
	 * Set by the private constructor and by getAppContext; twoScreensOld and getStates read it
	 * directly and so need one of those to have run first.
	 */
	private static Context con;
	public static final String ALERTURL = "https://emergency.vic.gov.au/public/osom-geojson.json";
	public static final String ALERTQLD = "https://services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/OCSWarnings_PublicView/FeatureServer/0/query?f=json&orderByFields=WarningLevelSort%20ASC%2CModifiedDate%20DESC&spatialRel=esriSpatialRelIntersects&where=1%3D1&outFields=*";
	public static final String ALERTNSW = "https://www.hazardwatch.gov.au/app-api/alerts";
	public static final String ALERTURLTAS = "https://alert.tas.gov.au/data/data.geojson";
	public static final String TASBOUNDARIES = "http://www.fire.tas.gov.au/Show?pageId=boundaryKml";
	public static final String ALERTUPDATED = "AlertUpdated";
	/**
	 * The window in minutes used by alertUpdatedRecently when the RefreshTime preference is zero
	 * or unset.
	 */
	public static final int ALERTUPDATETIME = 10;
	public static final String TAGALERTS= "ALERT";
	public static final String MAINSCREEN = "Main";
	public static Context getAppContext(){
		if (con == null){
			con = App.context();
		}

		return con;
	}
	////////////////////////////////////////////////////
	//static implementation and constructor
	////////////////////////////////////////////////////
	public static Boolean twoScreensOld(){

		// Result comes from the dual_screen boolean resource.
		if (!con.getResources().getBoolean(R.bool.dual_screen)) {
			return false;
		} else {
			return true;
		}

	}
	/**
	 * Bounding box check with strict bounds: latitude between -40 and -34, longitude between 140
	 * and 150. For example (-37.8, 145.0) is true, while (-34.0, 145.0) is false because the edges
	 * are excluded.
	 */
	public static Boolean inState(double lat, double lng)
	{
		if (lat < -34 && lat > -40){
			if (lng > 140 && lng < 150){

				return true;
			}

		}

		return false;
	}

	/**
	 * The holder class is initialised only on the first getInstance call, and class initialisation
	 * runs once, so exactly one instance is built lazily.
	 */
	private static class SingletonHolder {
		// Classic singleton
		public static final GlobalData instance = new GlobalData();
	}

	private GlobalData() {
		con = App.context();

	}

	public static GlobalData getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Builds a separate instance, not the singleton, with only alertData and alertSelected
	 * restored.
	 */
	public GlobalData(Parcel in) {
		readFromParcel(in);
	}

	// Reads the state list asset; the first line is a header
	private ArrayList<Map<String, String>> getStates(String StateFile){

		ArrayList<Map<String, String>> states = new ArrayList<Map<String, String>>();

		try{

			AssetManager am = con.getAssets();
			InputStream is = am.open(StateFile);
			StringBuffer stateStringBuffer = new StringBuffer("");

			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			char[] buffer = new char[3072];
			int charRead;
			while ((charRead = reader.read(buffer)) != -1) {
				stateStringBuffer.append(buffer, 0, charRead);
			}
			String stateString = stateStringBuffer.toString();
			is.close();

			// Rows split on "\n" only, so a file with CRLF endings keeps a trailing '\r' on each
			// row's last field.
			String[] sts = stateString.split("\n");

			// For example, the row "VIC,u,s" gives a map with State, Url and Site. A fourth and
			// fifth field add Wind and Alert. A row with fewer than three fields throws, which
			// ends parsing, but rows already added are still returned.
			for (int i = 1; i < sts.length; i++) {
				String[] st = sts[i].split(",");
				Map<String, String> row = new HashMap<String, String>();
				row.put("State", st[0]);
				row.put("Url", st[1]);
				row.put("Site", st[2]);
				if (st.length > 3){
					row.put("Wind", st[3]);
				}
				if (st.length > 4){
					row.put("Alert", st[4]);
				}
				states.add(row);
			}

		}
		catch (Exception e){
			Log.e("tag", e.getMessage());
		}

		return states;

	}

	private ArrayList<Map<String, String>> determinePlaces(){

		return getStates("FireStates.txt");

	}

	public void setAlertData(ArrayList<Alert> al_data){
		alertData = al_data;
	}

	/**
	 * A null set through the setter is replaced with an empty list, so this getter never returns
	 * null.
	 */
	public ArrayList<Alert> getAlertData(){
        if (alertData == null){
            alertData = new ArrayList<>();
        }
		return alertData;
	}

	public void setFireBoundaries(ArrayList<Fire> fireBoundaries){
		this.fireBoundaries = fireBoundaries;
	}

	/**
	 * Same null-to-empty handling as getAlertData.
	 */
	public ArrayList<Fire> getFireBoundaries(){
		if (fireBoundaries == null){
			fireBoundaries = new ArrayList<Fire>();
		}
		return fireBoundaries;
	}


	/**
	 * Returns true while an alert fetch is in flight, or when the stored ALERTUPDATED time lies
	 * inside the refresh window. With a window of 10 minutes, an update 4 minutes ago leaves
	 * updateReq true, while one 15 minutes ago puts now-minus-10 after it and gives false.
	 */
	public Boolean alertUpdatedRecently(){

		// Reads the flag from the singleton, not from this instance, which matters for instances
		// built from a Parcel.
		if (GlobalData.getInstance().alertDatainFlight){
			return true;
		}

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(con);
		String lastUpdateTime = pref
				.getString(ALERTUPDATED, " ");

		try{

			Boolean updateReq = true;

			// The stored timestamp must match this pattern; the default " " does not parse, so
			// with no saved time the method falls to the final false.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
			Calendar c = new GregorianCalendar();
			c.setTime(df.parse(lastUpdateTime));
			Calendar cs = Calendar.getInstance();
			int refreshMins = pref.getInt("RefreshTime", 0);
			if (refreshMins > 0) {
				cs.add(Calendar.MINUTE, -refreshMins);
				if (cs.after(c)) {
					updateReq = false;
				}
			}
			else
			{
					cs.add(Calendar.MINUTE, -ALERTUPDATETIME);
					if (cs.after(c)) {
						updateReq = false;
					}


			}
			return updateReq;

		}
		catch (Exception er){

		}
		// Reached only when parsing or reading the preferences throws.
		return false;
	}


	public static final Creator<GlobalData> CREATOR
	= new Creator<GlobalData>() {
		public GlobalData createFromParcel(Parcel in) {
			return new GlobalData(in);
		}

		public GlobalData[] newArray(int size) {
			return new GlobalData[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match readFromParcel: the typed list first, then the int.
		dest.writeTypedList(alertData);
		dest.writeInt(alertSelected);
	}

	private void readFromParcel(Parcel in) {

		alertData = new ArrayList<Alert>();
		in.readTypedList(alertData, Alert.CREATOR);
		alertSelected = in.readInt();
	}


}
