/*
 * Turns a list of Fire records into list rows, inflating a new R.layout.fire view on every call.
 * getView fills name, time, location, status, type, vehicles, distance, alert and icon, adjusting
 * case and visibility per state variant from App and per theme from the default shared
 * preferences, and highlights the row selected in FireGlobalData when two screens are shown.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

public class FireAdapter extends ArrayAdapter<Fire> {
	
	public Context mContext;
	public ArrayList<Fire> items;

	public FireAdapter(Context context, int textViewResourceId,
			ArrayList<Fire> objects) {
		super(context, textViewResourceId, objects);
		mContext = context;
		items = objects;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
	
			// convertView is ignored, so nothing set below can carry over from another position.
			v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.fire, null);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(mContext);

		Fire f = items.get(position);

		if (f != null) {

			TextView td = (TextView) v.findViewById(R.id.separator);

			String firesequence = prefs.getString(mContext.getString(
					R.string.firesequence), mContext.getString(
					R.string.distance));

				td.setVisibility(View.GONE);
				if (firesequence != null
						&& firesequence.contentEquals(mContext
								.getString(R.string.agency))) {
					mContext.getString(R.string.distance);
				}

			TextView name = (TextView) v.findViewById(R.id.name);
			TextView time = (TextView) v.findViewById(R.id.time);
			TextView location = (TextView) v.findViewById(R.id.location);
			TextView sts = (TextView) v.findViewById(R.id.status);
			TextView typetv = (TextView) v.findViewById(R.id.type);
			TextView vt = (TextView) v.findViewById(R.id.vehicle);
			TextView dt = (TextView) v.findViewById(R.id.distance);
			ImageView image = (ImageView) v.findViewById(R.id.image);
			TextView alert = (TextView) v.findViewById(R.id.alert);

			if (image != null) {
				image.setImageResource(f.getFireIcon());
			}
				
			// Holds the name row's layout height so the location row can take it when the name row
			// is collapsed; stays 1 if the layout has no name view.
			int locheight = 1;
			boolean firehasname = true;
			
			if (name != null) {
				locheight = name.getLayoutParams().height;

				if (f.name == null || f.name.contentEquals("")) {
					name.getLayoutParams().height = 1; // no data for this line
					firehasname = false;
				} else {
					// capitalise each word.
					// NSW names are proper...
					if (App.appType.equals(App.AppType.NSW))
						name.setText(f.name);
					else
						name.setText(capFirstChar(f.name));
				}

			}

			if (time != null) {

				if (f.reportDate != null) {

					DateFormat dateFormat = android.text.format.DateFormat
							.getDateFormat(mContext);
					DateFormat timeFormat = android.text.format.DateFormat
							.getTimeFormat(mContext);
					time.setText(dateFormat.format(f.reportDate) + " "
							+ timeFormat.format(f.reportDate));
				} else
					time.setText(" ");

			}

			if (location != null) {

				if (f.fireLocation != null) {

					// undo the capfirstchar for NSW and VIC

					boolean caps = App.AppType.appType() == App.AppType.NSW
							| App.AppType.appType() == App.AppType.VIC;

					// NSW and VIC locations are shown exactly as received; other variants pass
					// through capFirstChar.
					if ( caps  )
					{ 
						location.setText(f.fireLocation);
					}
					else
						location.setText(capFirstChar(f.fireLocation));

				} else {
					location.getLayoutParams().height = 1; // no data for this
															// line
				}
			}

			if (sts != null) {
				if (f.status != null) {
					String statusText;
					// Keeps the first character and lowercases the rest, so "GOING" becomes
					// "Going"; an empty status makes substring throw, and the raw text is shown
					// instead.
					try {
						statusText = f.status.substring(0, 1)
								+ f.status.substring(1).toLowerCase();
					} catch (Exception e) {
						statusText = f.status;
					}

					sts.setText(statusText);
					sts.setTextColor(f.statusColour());
					// With a name present the name takes the status colour; otherwise the location
					// gets the highlighted style, the height from locheight and the status colour.
					if (firehasname) {

						name.setTextColor(f.statusColour());
					} else {
						// no name so we colour the location
						location.setTextAppearance(R.style.highlighted_text);
						// fix the height back to the original value;
						location.getLayoutParams().height = locheight;
						location.setTextColor(f.statusColour());

					}
				}
			}

			if (typetv != null) {
				if (f.type != null) {


					typetv.setText( capFirstChar( f.type ) );
				}
			}

			// A count of null, "0" or "-" blanks the text and makes the vehicle icon fully
			// transparent rather than removing it.
			if (vt != null) {
				// hide vehicle if no vehicles are assigned
				if (f.vehicles == null || f.vehicles.contentEquals("0")||f.vehicles.contentEquals("-")) {
				
					vt.setText("");
					
					ImageView iv = (ImageView)v.findViewById(R.id.vehicleimage);
					iv.setImageAlpha(0x0);
					
				} else {
					vt.setText(f.vehicles);
					// brighter icon for dark theme
					String theme = prefs.getString(
							mContext.getString(R.string.theme),
							mContext.getString(R.string.darktheme));
					// The dark theme is the default when the preference is unset.
					if (theme.contentEquals(mContext.getString(
							R.string.darktheme))) {
						ImageView vehicle = (ImageView) v
								.findViewById(R.id.vehicleimage);
						vehicle.setImageResource(R.drawable.vehiclereverse);
					}
				}
			}
			
			
			// set the distance.

			FireGlobalData fd = FireGlobalData.getInstance();
			// A stored positive distance is divided by 1000 and shown to one decimal, so 12345
			// gives "12.3 km"; a null or zero value is recomputed from the current location when
			// one is known and written back to f.distance, so later binds take this first branch.
			if (f.distance != null && f.distance > 0) {
				float dist = (float) f.distance / 1000;
				dt.setText(String.format("%1.1f", dist) + " km");
			} else if (fd.currentLocation != null && dt != null
					&& f.location != null) { // otherwise calculate distance
												// from the current location
				f.distance = f.location.distanceTo(fd.currentLocation);
				float dist = (float) f.distance / 1000;
				dt.setText(String.format("%1.1f", dist) + " km");
			} else {
				dt.setText(" ");
			}
			
			if (alert != null) {
				// Only the QLD variant shows the alert line, coloured by the fire's sortAlert;
				// every other variant hides it.
				switch (App.AppType.appType()) {
				case QLD:
					if (f.alert != null) {
						alert.setVisibility(View.VISIBLE);
						alert.setText(f.alert);
						alert.setTextColor(f.sortAlert.colour());
						
					} else {
						alert.setVisibility(View.GONE);
					}

					break;
				default:
					alert.setVisibility(View.GONE);
					break;
				}
			}

		}
		
		// highlight if this one is selected

		if (position == FireGlobalData.getInstance().fireSelected
				&& FireGlobalData.twoScreens()) {

			// Dark theme highlights the selected row in blue, any other theme in light grey.
			String theme = prefs.getString(
					mContext.getString(R.string.theme),
					mContext.getString(R.string.darktheme));
			if (theme != null
					&& theme.contentEquals(mContext.getString(
							R.string.darktheme)))
				v.setBackgroundColor(Color.BLUE);
			else
				v.setBackgroundColor(Color.LTGRAY);

		}
	

		return v;
	}

	/**
	 * Splits on single spaces and appends each word plus a space, so the result ends with a
	 * trailing space; the first character is never uppercased. Example: "10 KM NE OF TOWN" becomes
	 * "10 Km NE Of Town ", since only the exact strings listed below, such as "NE" and lowercase
	 * "km", are skipped.
	 */
	private String capFirstChar(String s) {

		String ret = "";
		String[] words = s.split(" ");

		for (String w : words) {
			try {

				if (!w.contentEquals("N") && !w.contentEquals("S")
						&& !w.contentEquals("E") && !w.contentEquals("W")
						&& !w.contentEquals("NE") && !w.contentEquals("NW")
						&& !w.contentEquals("NNE") && !w.contentEquals("NNW")
						&& !w.contentEquals("SE") && !w.contentEquals("SW")
						&& !w.contentEquals("SSE") && !w.contentEquals("SSW")
						&& !w.contentEquals("ENE") && !w.contentEquals("WNW")
						&& !w.contentEquals("ESE") && !w.contentEquals("WSW")
						&& !w.contentEquals("km")) {
					// An empty word from two adjacent spaces makes substring throw; the catch
					// leaves it unchanged.
					w = w.substring(0, 1) + w.substring(1).toLowerCase();
				}
			} catch (Exception e) {
			}

			ret = ret + w + " ";
		}

		return ret;

	}
}
