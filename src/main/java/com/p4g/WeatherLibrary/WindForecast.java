/*
 * Holds one marine wind forecast: region name, source url, boundary corners, synopsis, ordered
 * warning and forecast texts, and issue time. It can be passed between components as a Parcelable.
 * getWarings and getForecasts turn the ordered lists into maps keyed by weekday, starting from the
 * day of issue. writeToParcel and readFromParcel must keep the same field order.
 */
package com.p4g.WeatherLibrary;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

public class WindForecast implements Parcelable {

	public String state;
	public String name;
	public String url;
	public Location boundaryStart;
	public Location boundaryEnd;
	public Boolean xml;

	public String synopsis;
	public ArrayList<String> warnings;
	public ArrayList<String> forecasts;
	public String text;
	public Date dateIssued;
	public String description;

	public WindForecast(Parcel pc) {
		readFromParcel(pc);
	}

	public WindForecast() {

	}

	public void setUrl(String inUrl) {
		// The stored url always has "ID" in front of the given value.
		url = "ID" + inUrl;
		if (inUrl.contains(".xml"))
			xml = false;
		else
			xml = true;
	}


	/**
	 * Finds the index of the issue date's weekday by matching its long name in the given locale
	 * against the English names. It then keys the first warning "Today until Midnight" and each
	 * later one with the next weekday, wrapping from Saturday to Sunday. For example, issued on a
	 * Friday with three warnings, the keys in order are "Today until Midnight", "Saturday" and
	 * "Sunday". Needs dateIssued and warnings set.
	 */
	public LinkedHashMap<String, String> getWarings(Locale loc) {
		// get the days -gets array start from today
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateIssued);

		String[] items = new String[] { "Sunday", "Monday", "Tuesday",
				"Wednesday", "Thursday", "Friday", "Saturday" };
		int i,tday = -1;
		for (i = 0; i < 7; i++) {
			if (items[i].contentEquals(
					cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, loc))) {
				break;
			}
		}
		tday = i;

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		int day = i;
		for (String item : warnings) {
			String key = day == tday ? "Today until Midnight" : items[day];
			map.put(key, item);
			day =  day + 1 >= 7?0:day + 1;
		}

		return map;

	}
	/**
	 * Uses the same day keying as getWarings, applied to the forecast texts, and keeps their
	 * order.
	 */
	public LinkedHashMap<String, String> getForecasts(Locale loc) {
		// get the days -gets array start from today
		Calendar cal = new GregorianCalendar();
		cal.setTime(dateIssued);

		String[] items = new String[] { "Sunday", "Monday", "Tuesday",
				"Wednesday", "Thursday", "Friday", "Saturday" };
		int i,tday = -1;
		for (i = 0; i < 7; i++) {
			if (items[i].contentEquals(
					cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, loc))) {
				break;
			}
		}
		tday = i;

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		int day = i;
		for (String item : forecasts) {
			String key = day == tday ? "Today until Midnight" : items[day];
			map.put(key, item);
			day =  day + 1 >= 7?0:day + 1;
		}

		return map;
		
	}

    public static final Parcelable.Creator<WindForecast> CREATOR = new Parcelable.Creator<WindForecast>() {
        public WindForecast createFromParcel(Parcel source) {
            return new WindForecast(source);
        }

        public WindForecast[] newArray(int size) {
            return new WindForecast[size];
        }
    };

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Both boundary locations and xml must be non-null, since their values are read directly; the
	 * coordinates go out as four doubles and xml as one byte.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(state);
		dest.writeString(name);
		dest.writeString(url);
		dest.writeDouble(boundaryStart.getLatitude());
		dest.writeDouble(boundaryStart.getLongitude());
		dest.writeDouble(boundaryEnd.getLatitude());
		dest.writeDouble(boundaryEnd.getLongitude());
		dest.writeByte((byte) (xml ? 1 : 0));

		dest.writeString(synopsis);
		dest.writeSerializable(warnings);
		dest.writeSerializable(forecasts);
		dest.writeString(text);
		dest.writeSerializable(dateIssued);
		dest.writeString(description);

	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them; each boundary is rebuilt as
	 * a new Location with provider "AUSWinds" that holds only latitude and longitude.
	 */
	private void readFromParcel(Parcel pc) {

		state = pc.readString();
		name = pc.readString();
		url = pc.readString();
		boundaryStart = new Location("AUSWinds");
		boundaryStart.setLatitude(pc.readDouble());
		boundaryStart.setLongitude(pc.readDouble());
		boundaryEnd = new Location("AUSWinds");
		boundaryEnd.setLatitude(pc.readDouble());
		boundaryEnd.setLongitude(pc.readDouble());
		xml = pc.readByte() == 1 ? true : false;

		synopsis = pc.readString();
		warnings = (ArrayList<String>) pc.readSerializable();
		forecasts = (ArrayList<String>)pc.readSerializable();
		text = pc.readString();
		dateIssued = (Date) pc.readSerializable();
		description = pc.readString();

	}

}
