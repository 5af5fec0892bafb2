/*
 * Shows the details of one wind observation as a list. screenList turns the Wind into label/value
 * rows held in scrData, and DetailLineAdapter renders that same list, drawing the first row with a
 * header layout. The Wind and State are static, so every instance shares them; they come from the
 * arguments bundle in onCreate or from setWind and setState. A refresh posts mUpdateTimeTask, and
 * the local broadcast receiver registered in onCreate reloads the wind from WeatherGlobalData and
 * rebuilds the rows. The options menu offers sharing, a manual refresh and a history graph.
 */
package com.p4g.WeatherLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WindDetailView extends ListFragment {

	Context mContext ;
	/**
	 * Static, so one wind is shared by all instances of this fragment; newInstance arguments read
	 * in onCreate, or setWind, replace it for every instance.
	 */
	private static Wind wind = null;
	private static State state;
	DetailLineAdapter adapter;
	/**
	 * The adapter holds this very list and counts from it, so rows are only ever cleared and
	 * refilled in place; assigning a new list here would leave the adapter showing the old rows.
	 */
	ArrayList<WindDetailLine> scrData = new ArrayList<WindDetailLine>();
	public Handler mHandler = new Handler();
	private ShareActionProvider mShareActionProvider;

	public static final String POSITION = "Position";

	/**
	 * Puts only the non-null values into the arguments, under the keys "State" and "Wind", which
	 * onCreate reads back; a value left out comes back as null.
	 */
	public static WindDetailView newInstance(State inState, Wind wind) {
		final Bundle args = new Bundle();
		if (wind != null)
			args.putParcelable("Wind", wind);
		if (inState != null)
			args.putParcelable("State", inState);

		final WindDetailView fragment = new WindDetailView();
		fragment.setArguments(args);
		return fragment;

	}

	public WindDetailView() {
		// Required empty public constructor need this to recreate on screen
		// rotate
	}

	// create a runnable for updating
	public Runnable mUpdateTimeTask = new Runnable() {
		// Fetches the one site when the wind has an identifier, otherwise runs the general
		// request; callers post it only when wind is non-null.
		public void run() {
			GetWindData getWind = new GetWindData(mContext);
			if (wind.getIdentifier() != null)
				getWind.getWindForSite(wind.getIdentifier());
			else {
				getWind.executeRequest();
			}

		}
	};


	@Override
	public void onResume() {
		super.onResume();

		// update the data to get the latest

		if (wind != null && !WeatherGlobalData.getInstance().windUpdatedRecently()) {
			// Removing before posting keeps at most one refresh pending; the zero delay runs it on
			// a later pass of this thread's looper rather than inside onResume.
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, 0);
		} 
		// Redraws even when no fetch is made, so the red colouring of stale values is checked
		// again against the current time.
		if (adapter != null)
			adapter.notifyDataSetChanged();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	public void onDetach() {
		super.onDetach();

	}

	private BroadcastReceiver windReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("DEBUG", "wind data found");
			scrData.clear();

			// Replaces the stored wind with the matching entry from the shared data; if that
			// lookup gives null, the rows stay empty and the stored wind becomes null.
			wind = WeatherGlobalData.getInstance().getWind(wind);

			if (scrData == null)
				scrData = new ArrayList<WindDetailLine>();

			if (wind != null) {

				scrData.addAll(screenList(wind));

				adapter.notifyDataSetChanged();


			}

		}
	};

	/**
	 * Builds the rows in display order: location (only when there is a name), wind with the big
	 * arrow, each optional reading that is non-null, and the observation time last. A null wind
	 * returns null, so callers check first. Because the adapter draws position 0 as a header, the
	 * location row is the header when a name exists, otherwise the wind row is.
	 */
	private ArrayList<WindDetailLine> screenList(Wind wind) {
		ArrayList<WindDetailLine> list = new ArrayList<WindDetailLine>();

		if (wind == null)
			return null;

		DateFormat df = null;
		DateFormat tf = null;
		// Dates and times follow the device's locale date and time formats, which need a context.
		if (mContext != null) {
			df = android.text.format.DateFormat.getDateFormat(mContext);
			tf = android.text.format.DateFormat.getTimeFormat(mContext);

		}


		WindDetailLine wdl;
		if (wind.getName() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Location:");
			wdl.setDlValue(wind.getName());
			list.add(wdl);
		}

		wdl = new WindDetailLine();
		wdl.setDlField("Wind:");
		wdl.setDlValue(wind.getDetailDisplayText());
		wdl.setImage(wind.bigWindArrowBMP());
		list.add(wdl);

		if (wind.getHighestGustDisplayText() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Highest Gust:");
			wdl.setDlValue(wind.getHighestGustDisplayText() + " at "
					+ df.format(wind.getHighestGustTime()) + " "
					+ tf.format(wind.getHighestGustTime()));
			list.add(wdl);
		}

		if (wind.getTemperature() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Temperature:");
			// One decimal place, so a temperature of 21.46 shows as "21.5 °C"; pressure is
			// formatted the same way.
			wdl.setDlValue(String.format("%1.1f", wind.getTemperature())
					+ " °C");

			list.add(wdl);
		}
		if (wind.getPressure() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Pressure:");
			wdl.setDlValue(String.format("%1.1f", wind.getPressure()) + " hPa");

			list.add(wdl);
		}
		if (wind.getRain() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Rain since 9am:");
			wdl.setDlValue(wind.getRain() + " mm");

			list.add(wdl);
		}
		if (wind.getSeaTemperature() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Sea Temperature:");
			wdl.setDlValue(wind.getSeaTemperature() + " °C");

			list.add(wdl);
		}
		if (wind.getTideHeight() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Tide Height:");
			wdl.setDlValue(wind.getTideHeight() + " M");

			list.add(wdl);
		}

		if (wind.getGMTTime() != null) {
			wdl = new WindDetailLine();
			wdl.setDlField("Observed at:");
			wdl.setDlValue(df.format(wind.getGMTTime()) + " "
					+ tf.format(wind.getGMTTime()));
			list.add(wdl);

		}
		return list;

	}



	public void setState(State inState) {
		// A null state is ignored and the previous one stays.
		if (inState != null)state = inState;
	}

	public void setWind(Wind inWind) {
		wind = inWind;
		scrData.clear();
		if (wind != null)
			scrData.addAll(screenList(wind));

		if (adapter != null)
			adapter.notifyDataSetChanged();
		// Titles the action bar with the site name, which requires the fragment to be attached to
		// an AppCompatActivity.
		if (wind != null)
			((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(wind.getName());
	}

	/**
	 * Builds the rows and a new adapter over scrData but does not attach it; onViewCreated hands
	 * it to the list.
	 */
	public void setupAdapter() {

		scrData.clear();

		if (wind != null) {
			scrData.addAll(screenList(wind));
			
		}

			adapter = new DetailLineAdapter(getActivity(),
					R.layout.winddetaillist2, scrData);
			// set adapter
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		// Without this, onCreateOptionsMenu is never called, so the share, refresh and history
		// items would not appear.
		setHasOptionsMenu(true);

		if (mContext == null) {
			mContext = this.getActivity();
		}
		

		
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (mContext == null) {
			mContext = this.getActivity();
		}

	
	
	}



	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		try {
			super.onViewCreated(view, savedInstanceState);
			// onCreate skips setupAdapter when it has no wind, so in that case the adapter is
			// created here.
			if (adapter == null) {
				setupAdapter();
			}
		} catch (Exception e) {
			Log.d("DEBUG", "error");
		}

		setListAdapter(adapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Receivers are registered on every creation, also when recreated from saved state, and
		// unregistered in onDestroy. Both actions go to the same receiver.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				windReceived, new IntentFilter("WindUpdated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				windReceived, new IntentFilter("WindPopUpdated"));

		Bundle args = getArguments();

		if (args != null) {
			wind = args.getParcelable("Wind");
			state = args.getParcelable("State");
		}
		// Without a wind there are no rows to build and no title to set; onViewCreated then
		// creates the adapter.
		if (wind == null)
			return;


		setupAdapter();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				wind.getName());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One call removes both registrations, because both actions were registered with the same
		// receiver object.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(windReceived);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.wind_detail, menu);
		MenuItem item = menu.findItem(R.id.menu_item_share);
		if (item != null) {
			mShareActionProvider = (ShareActionProvider) MenuItemCompat
					.getActionProvider(item);
			// The share text is built when the menu is created and reads wind; with no wind set
			// there is nothing to share yet.
			if (wind != null)
				actionProvider();
		}

	}

	private void setShareIntent(Intent shareIntent) {
		if (mShareActionProvider != null) {
			mShareActionProvider.setShareIntent(shareIntent);
		}
	}

	// Call to update the share intent
	private void actionProvider() {
		// The shared text reads "Wind at <name> is <display text>", then two spaces and the app's
		// store string.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, "Wind at " + wind.getName()
				+ " is " + wind.getDisplayText() + "  "
				+ getString(R.string.GoogleStore));
		setShareIntent(shareIntent);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {

		int itemId = menuItem.getItemId();
		// The Up arrow behaves like the Back key.
		if (itemId == android.R.id.home) {
			getActivity().onBackPressed();
			return true;
		}
		if (itemId == R.id.refreshdata) {
			// Uses the same refresh path as onResume, but runs whatever the age of the last
			// update.
			if (wind != null) {
				mHandler.removeCallbacks(mUpdateTimeTask);
				mHandler.postDelayed(mUpdateTimeTask, 0);
			}
			return true;
		}
		if (itemId == R.id.historynew) {
			newGraph();
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	private void newGraph() {
		if (wind == null)
			return;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String save = preferences.getString("StateSelected", null);
		if (save != null) {
			for (State az : WeatherGlobalData.getInstance().getStates()) {
				az.shortName.contentEquals(save);
			}
		}

		try {

			// create a fragment to accept said site
			WindHistoryGraph d = WindHistoryGraph.newInstance(wind);
		    FragmentTransaction ft = getActivity().getSupportFragmentManager()
						.beginTransaction();
				// On one screen the graph replaces the main pane and goes on the back stack, so
				// Back returns to these details; with two screens it replaces only the details
				// pane and adds no back entry.
				if (WeatherGlobalData.twoScreens() == false) {
					ft.replace(R.id.main_container, d).addToBackStack(null);
				} else {
					ft.replace(R.id.details_container, d);
				}
				ft.commit();

			
		} catch (Exception e) {

			Log.d("DEBUG", "cant show graph");
		}
	}

	/**
	 * Renders the fragment's scrData rows; it keeps its own reference to that list and takes the
	 * row count from it.
	 */
	private class DetailLineAdapter extends ArrayAdapter<WindDetailLine> {

		private ArrayList<WindDetailLine> items;

		public DetailLineAdapter(Context context, int resId,
				ArrayList<WindDetailLine> objects) {
			super(context, resId, objects);
			this.items = objects;
		}

		
		
		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

		

			// A new view is inflated for every row instead of reusing convertView, so a red text
			// colour set on one row never carries over to another.
			View v = null;
			LayoutInflater inflater = getActivity()
					.getLayoutInflater();
			WindDetailLine wdl = items.get(position);

				// The first row uses the header layout and shows the small arrow from the wind
				// itself rather than the row's own image.
				if (position == 0) {

					v = inflater.inflate(R.layout.detailheader, null);
					TextView value = (TextView) v.findViewById(R.id.value);

					if (wdl != null) {

						value.setText(wdl.getDlValue());

						ImageView image = (ImageView) v.findViewById(R.id.image);
						if (wind.windArrowBMP() != null && image != null)
							image.setImageBitmap(wind.windArrowBMP());

					}

					return v;
				}
			v = inflater.inflate(R.layout.winddetaillist2, null);

			if (wdl != null) {

				TextView field = (TextView) v.findViewById(R.id.field);
				TextView value = (TextView) v.findViewById(R.id.value);


				// Values observed more than an hour ago (60*60*1000 = 3,600,000 ms) turn red. An
				// unknown time leaves them as they are.
				if (wind.getGMTTime() != null && new Date().getTime() - wind.getGMTTime().getTime() > (60 * 60 * 1000)) {
					// > 60 mins
					value.setTextColor(Color.RED);
				}
				if (field != null)
					field.setText(wdl.getDlField());
				if (value != null)
					value.setText(wdl.getDlValue());

			}

			return v;

		}

	}

}
