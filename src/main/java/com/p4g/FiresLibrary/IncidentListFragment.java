/*
 * Shows the wanted fires from the FireGlobalData singleton in a swipe-to-refresh list and reports
 * the chosen fire to the host activity through Callbacks. mFireItems is the adapter's backing
 * list, so updates clear and refill or reorder that same list in place and then call
 * notifyDataSetChanged. Local broadcasts "FireUpdated" and "LocationFound" are registered in
 * onResume and removed in onPause. A fire update runs dataReceived, which refills the list,
 * reselects the stored fire in two-screen mode and asks a MyMapView in the details container to
 * redraw. The sort choice is kept in default shared preferences.
 */
package com.p4g.FiresLibrary;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

public class IncidentListFragment extends ListFragment implements
		FireFilterDialog.FilterCallbacks,RefreshDialog.RefreshCallbacks,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the checked row, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    private static final String STATE_ACTIVATED_POSITION = "activated_position";
    public static String TAG = "INCIDENTLIST";
	public Context mContext;
	/**
	 * Built in onCreate and handed to FireAdapter as its data; the code here only changes its
	 * contents, so the adapter keeps seeing the same list object.
	 */
	public ArrayList<Fire> mFireItems;
	public FireAdapter fireAdapter;
    public String fURL;
    protected ImageView icon;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Read from the "num" argument in onCreate, or 1 when the fragment has no arguments.
     */
    int mNum;
    public ListView mPullToRefreshView;
	 /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    public Callbacks mCallbacks = sDummyCallbacks;
    /**
     * Starts as a no-op and is set back to it in onDetach, so callers can invoke it without a null
     * check.
     */
    public UpdateAdapter mUpdateAdapter = sDummyUpdateAdapter;

    /**
     * The current activated item position.
     */
    public int mActivatedPosition = ListView.INVALID_POSITION;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
	public IncidentListFragment() {
	}

    /**
     * The returned fragment has no arguments, so onCreate sets mNum to 1.
     */
    static IncidentListFragment newInstance(int num) {
        return new IncidentListFragment();
    }
    
    public Boolean updatedRecently() {
    	return FireGlobalData.getInstance().fireUpdatedRecently();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mNum = getArguments() != null ? getArguments().getInt("num") : 1;
		mContext = getActivity();
        // Assumes the host is an AppCompatActivity with a support action bar; otherwise the cast
        // or setTitle throws.
        ActionBar actionBar = ((AppCompatActivity)mContext).getSupportActionBar();
        actionBar.setTitle("Fires");
        FireGlobalData fireData = FireGlobalData.getInstance();
        // Clearing the flag here means onActivityCreated shows the spinner only if something sets
        // the flag again in between.
        fireData.fireDatainFlight = false;
		mFireItems = fireData.getWantedFires();
		// The adapter wraps mFireItems itself, so in-place changes to the list appear after
		// notifyDataSetChanged.
		fireAdapter = new FireAdapter(getActivity(), R.layout.fire, mFireItems);
		Log.d("DEBUG", "end of oncreate");
	}

	private static UpdateAdapter sDummyUpdateAdapter =
		new UpdateAdapter() {
			@Override
			public void updateAdapter() {

			}
		};
		
	    static final int DIALOG_TIMER = 0;
	    /**
	     * With a null date, falls back to the "FireUpdated" preference string and parses it with a
	     * millisecond and numeric-offset pattern; an empty or unparsable value leaves date null.
	     * The date is then formatted for display.
	     */
	    public void updateRefreshDate(Date date) {
	    	Boolean tryAtStart = true;
	    	String fireDate = "";
			SharedPreferences prefs = PreferenceManager.
					getDefaultSharedPreferences(FireGlobalData.getAppContext());
			if (date == null) {
				tryAtStart = false;
				fireDate = prefs.getString("FireUpdated", "");
				final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
				try {
					date = myFormat.parse(fireDate);
				} catch (final ParseException e) {
					date = null;
				}
			}

			// A null date makes format throw; the empty catch keeps the method from failing in
			// that case.
			try {
				@SuppressLint("SimpleDateFormat") final SimpleDateFormat dtf = new SimpleDateFormat("HH:mm dd MMM yyyy");
				String d = dtf.format(date);
			} catch (Exception e) {
			}
		}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.main, null);
		mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contentview);
		// The refresh listener is attached only when the layout has a contentview; dataReceived
		// checks for null before stopping the spinner.
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setOnRefreshListener(this);

		setHasOptionsMenu(true);
		return view;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// Restored here rather than in onCreate because setActivatedPosition needs
			// getListView, which exists only once the view is created.
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}

		// ARGB colours: transparent, opaque red, transparent, so the 1-pixel divider fades from
		// the middle out to both edges.
		int colors[] = { 0x00000000, 0xffff0000, 0x00000000 };
		GradientDrawable gd = new GradientDrawable(Orientation.RIGHT_LEFT,
				colors);
		getListView().setDivider(gd);
		getListView().setDividerHeight(1);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
        // The adapter is set here, after the view exists, because getListView fails before
        // onCreateView has returned a view.
        mPullToRefreshView = getListView();
        mPullToRefreshView.setAdapter(fireAdapter);
		// Shows the spinner when a fetch is already running before this view was built.
		if (FireGlobalData.getInstance().fireDatainFlight)
			mSwipeRefreshLayout.setRefreshing(true);

		// Passing null makes updateRefreshDate use the time saved in preferences.
		updateRefreshDate(null);
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
		mUpdateAdapter = sDummyUpdateAdapter;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);
		// The row index is also stored in fireSelected, so dataReceived and the external map
		// option can find the same fire after a reload.
		listView.setItemChecked(position, true);
        FireGlobalData fireData = FireGlobalData.getInstance();
        fireData.fireSelected = position;
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onFireSelected(mFireItems.get(position));
		fireAdapter.notifyDataSetChanged();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("DEBUG", "and gone");
	}

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 */
		public void onFireSelected(Fire fire);

		public void onMapSelected();
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onFireSelected(Fire fire) {
		}

		@Override
		public void onMapSelected() {
		}
	};

	public interface UpdateAdapter {
		public void updateAdapter();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saved only when a row is active, so onViewCreated finds no key and skips the restore
		// otherwise.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
		super.onSaveInstanceState(outState);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.d("DEBUG", "Map - incident list showing on create options is "
				+ FireGlobalData.getInstance().mapShowing);
		// Clearing first means this fragment's items replace any already in the menu instead of
		// being added beside them.
		menu.clear();
		inflater.inflate(R.menu.activity_fire_list, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * INVALID_POSITION unchecks the previously active row; any other value checks the given row.
	 * The new position is then recorded either way.
	 */
	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the registrations in onResume, so no fire or location broadcast reaches the
		// fragment while it is paused.
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(fireRecieved);
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(locationReceived);
	}

	@Override
	public void onResume() {
		super.onResume();

		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(fireRecieved, new IntentFilter("FireUpdated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationReceived,
				new IntentFilter("LocationFound"));
        ActionBar actionBar = ((AppCompatActivity)mContext).getSupportActionBar();
        actionBar.setTitle("Fires");
		// Redraws only while a fetch is running, or when data was updated recently and the list is
		// non-empty.
		if (FireGlobalData.getInstance().fireDatainFlight
				|| (updatedRecently() && mFireItems.size() != 0))
			fireAdapter.notifyDataSetChanged();
	}

    /**
     * Starts no fetch here; the spinner stays on until the next "FireUpdated" broadcast reaches
     * dataReceived. Unregistering first keeps the receiver from being registered twice, so one
     * broadcast gives one call.
     */
    @Override
    public void onRefresh() {

        // Re-register the fire data receiver
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(fireRecieved);
        Log.d("Debug", "refresh");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fireRecieved,
                new IntentFilter("FireUpdated"));

    }

    /**
     * Uses getActivity, so it must be called while the fragment is attached.
     */
    private void sendToastMessage(String message) {
    	LayoutInflater inflater = getActivity().getLayoutInflater();
    	View layout = inflater.inflate(R.layout.toast_message,null);
    	TextView text = (TextView) layout.findViewById(R.id.text);
    	text.setText(message);
    	Toast toast = new Toast(getContext());
    	toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
    	toast.setDuration(Toast.LENGTH_SHORT);
    	toast.setView(layout);
    	toast.show();
    }
    
	/**
	 * Stops the spinner first. A null list shows a toast and returns, leaving the list as it was;
	 * an empty list shows the toast but goes on, so the list ends up cleared. When attached, the
	 * list is refilled from getWantedFires rather than from the argument.
	 */
	public void dataReceived(ArrayList<Fire> fires) {
		Log.d("DEBUG", "fires dataReceived");
		if (mSwipeRefreshLayout != null)
			mSwipeRefreshLayout.setRefreshing(false);
		
		if ((fires == null || fires.size() <= 0)) {
				sendToastMessage("No Fire information found");
			if (fires == null) 
				return;
		}
		
		// Cleared before refilling so the rows are replaced, not appended to.
		mFireItems.clear();

		if (isAdded()) {
            FireGlobalData fireDetails = FireGlobalData.getInstance();

			mFireItems.addAll(fireDetails.getWantedFires());
		} else {
			mFireItems.addAll(fires);
		}

        Calendar c = Calendar.getInstance();
        updateRefreshDate(c.getTime());

		FireGlobalData fireDetails  = FireGlobalData.getInstance();
		if (FireGlobalData.twoScreens()) {
			// Bounds check: with 3 items, fireSelected 3 fails 3 < 3, so nothing is reselected and
			// get() cannot go out of range.
			if (mFireItems != null && mFireItems.size() > 0 && fireDetails.fireSelected < mFireItems.size())
				if (mCallbacks != null)
					mCallbacks.onFireSelected(mFireItems.get(fireDetails.fireSelected));
		}
		fireAdapter.notifyDataSetChanged();
		// Checked because getActivity is null once the fragment is detached.
		if (isAdded()) {
			Fragment map = getActivity().getSupportFragmentManager()
					.findFragmentById(R.id.details_container);
			if (map instanceof MyMapView)
				((MyMapView) map).mapFires();
		}
		Log.d("DEBUG", "fires dataReceived- end");
		
	}
	
	@Override
	public void onChangeFilter() {
		// Refills from the current filter result, then tells the map beside the list to redraw.
		mFireItems.clear();
		ArrayList<Fire> records = FireGlobalData.getInstance().getWantedFires();
		mFireItems.addAll(records);
		if (records != null && records.size() > 0) {
            // The result of this call is not used.
            getActivity().getActionBar();
		}
		fireAdapter.notifyDataSetChanged();
		// Unlike dataReceived there is no isAdded check here, so the fragment must be attached
		// when the filter callback runs.
		Fragment map = getActivity().getSupportFragmentManager().
				findFragmentById(R.id.details_container);
		if (map instanceof MyMapView)
			((MyMapView) map).notifyDataChanged();
	}
	
	
	
	
	/**
	 * Builds the sort dialog, clears every radio button and wires each to changeSort, then checks
	 * the button for the stored choice. The stored choice defaults to distance when nothing is
	 * saved. A stored alert choice also checks the status button.
	 */
	public void createSortDialog() {
		FragmentActivity a = getActivity();
		final Dialog dialogSort = new Dialog(a,R.style.NewDialog);
		dialogSort.setContentView(R.layout.sortdialog);
		RadioButton distance = (RadioButton) dialogSort.findViewById(R.id.distance);
		distance.setChecked(false);
		distance.setOnClickListener(changeSort);
		RadioButton status = (RadioButton) dialogSort.findViewById(R.id.status);
		status.setChecked(false);
		status.setOnClickListener(changeSort);

		RadioButton time = (RadioButton) dialogSort.findViewById(R.id.time);
		time.setOnClickListener(changeSort);
		time.setChecked(false);

		RadioButton agency = (RadioButton) dialogSort.findViewById(R.id.agency);
		agency.setOnClickListener(changeSort);
		agency.setChecked(false);

		// The vehicle button may be missing from the layout, so it stays null and is skipped
		// below.
		RadioButton vehicle = null;
		try {
		if (dialogSort.findViewById(R.id.vehicle) != null) {
			vehicle = (RadioButton) dialogSort.findViewById(R.id.vehicle);
			if (vehicle != null) {
				vehicle.setOnClickListener(changeSort);
				vehicle.setChecked(false);
			}
		}
		} catch (Exception ex) {};

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		String sequence = prefs.getString(getString(R.string.firesequence),
				getString(R.string.distance));
		if (sequence.contentEquals(getString(R.string.distance)))
			distance.setChecked(true);
		else
			if (sequence.contentEquals(getString(R.string.status)))
				status.setChecked(true);
			else
				if (sequence.contentEquals(getString(R.string.alert)))
					status.setChecked(true);
				else
				if (time != null && sequence.contentEquals(getString(R.string.time)))
						time.setChecked(true);
				else
					if (vehicle != null && sequence.contentEquals(getString(R.string.vehicle)))
						vehicle.setChecked(true);
					else
						if (agency != null && sequence.contentEquals(getString(R.string.agency)))
							agency.setChecked(true);
		dialogSort.show();
	}


	
	/**
	 * Maps the clicked button's id to its string resource, stores that string as the sort choice,
	 * then re-sorts the list in place and redraws it.
	 */
	public View.OnClickListener changeSort = new View.OnClickListener()  {

		@Override
		public void onClick(View v) {
			Log.d("DEBUG", "change sort");
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = prefs.edit();

			int selectedId = v.getId();
			int stringId = 0;

			try {
				if (selectedId == R.id.distance)
					stringId = R.string.distance;
				else if (selectedId == R.id.status)
					stringId = R.string.status;
				else if (selectedId == R.id.time)
					stringId = R.string.time;
				else if (selectedId == R.id.vehicle)
					stringId = R.string.vehicle;
				else if (selectedId == R.id.agency)
					stringId = R.string.agency;
		} catch (Exception ex) { }

			if (stringId > 0) {
				editor.remove(getString(R.string.firesequence));
				editor.putString(getString(R.string.firesequence),
						getString(stringId));
				// commit writes at once, so the new choice is already stored when the sort runs on
				// the next line.
				editor.commit();
				Collections.sort(mFireItems, new CompareFire(mContext));
				fireAdapter.notifyDataSetChanged();

			}
		}
		};

	@Override
	public void onChangeRefresh() {
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		if (id == R.id.sort) {
			Log.d("DEBUG", "sort option selected");
			createSortDialog();
			return true;
		}

        // Builds a geo URI such as "geo:0,0?q=lat,lng (name)", which asks a map app to place a
        // labelled pin at the fire's coordinates. An out-of-range fireSelected or a missing
        // handler app is caught, and the item still counts as handled.
        if (id == R.id.mapext) {
            FireGlobalData instance = FireGlobalData.getInstance();
            try {
                Fire fireDetails = instance.getWantedFires().get(instance.fireSelected);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:0,0?q=" + fireDetails.latitude + "," + fireDetails.longitude +
                                " (" + fireDetails.displayName() + ")"));
                this.startActivity(intent);
            } catch (Exception ex) {}
            return true;
        }

        return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the fires from the singleton, not from the intent, so the broadcast only acts as a
	 * signal.
	 */
	private BroadcastReceiver fireRecieved = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("DEBUG", "fire data found in receiver");
			dataReceived(FireGlobalData.getInstance().getWantedFires());
		}
	};

	private BroadcastReceiver locationReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("DEBUG", "location data found in receiver");
			// Only updates FireGlobalData; this receiver does not redraw the list.
			FireGlobalData.getInstance().updateDistance(null);

		}
	};

}
