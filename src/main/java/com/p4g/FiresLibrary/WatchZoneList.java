/*
 * Lists the device's watch zones in a RecyclerView inside a SwipeRefreshLayout and lets the user
 * add a zone at the current location. The list data lives in FireGlobalData. getNewData asks for
 * it through GetZoneData on each resume and on each swipe. When a local "ZoneUpdated" broadcast
 * arrives, onZoneDataFound passes the new list to the adapter. The host activity must implement
 * OnWatchZoneSelectedListener, which is given to the adapter. Adding a zone opens
 * WatchZoneFragment in the details pane or the main container, depending on
 * FireGlobalData.twoScreens.
 */
package com.p4g.FiresLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.p4g.WeatherLibrary.WeatherGlobalData;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnWatchZoneSelectedListener}
 * interface.
 */
public class WatchZoneList extends Fragment {

    private static final String ARG_COLUMN_COUNT = "column-count";
    /**
     * Column count from the arguments: 1 or less picks a list layout and anything higher picks a
     * grid.
     */
    private int mColumnCount = 1;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private OnWatchZoneSelectedListener mListener;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public WatchZoneList() {
    }

    public static WatchZoneList newInstance(int columnCount) {
        WatchZoneList fragment = new WatchZoneList();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Created once per fragment, so the same instance is passed to registerReceiver and
     * unregisterReceiver.
     */
    private BroadcastReceiver zoneReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "zone data found");

            onZoneDataFound();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // getInt returns 0 when the key is missing, and 0 still gives a single-column list.
            mColumnCount = getArguments().getInt(ARG_COLUMN_COUNT);
        }


        // Only in-process broadcasts sent through LocalBroadcastManager with action "ZoneUpdated"
        // reach this receiver. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(zoneReceived, new IntentFilter("ZoneUpdated"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must use the same LocalBroadcastManager and receiver object that were registered in
        // onCreate.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(zoneReceived);
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Watch Zones");

        // Fetches again on every resume, including a return from WatchZoneFragment after a save or
        // delete.
        getNewData();


    }

    private void getNewData() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String deviceId = prefs.getString("TokenId", null) ;

        // Sends a request only when a token is stored and WeatherGlobalData already has at least
        // one state; otherwise the list keeps its current data.
        if (deviceId != null && WeatherGlobalData.getInstance().getStates().size() > 0) {
            // make a request
            GetZoneData requestData = new GetZoneData(getActivity());
            // New data reaches the list through onZoneDataFound when a "ZoneUpdated" broadcast
            // comes in.
            requestData.executeRequest(deviceId);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_watchzone_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.list);

        // instanceof is false for null, so a layout without the list id skips the adapter setup.
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter starts with whatever zone list FireGlobalData holds now, and selections
            // go to the host activity through mListener.
            recyclerView.setAdapter(new WatchZoneRecyclerViewAdapter(FireGlobalData.getInstance().getWatchZoneData(), mListener));

            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }

        // The layout's root view must be a SwipeRefreshLayout or this cast throws.
        final SwipeRefreshLayout contentView = (SwipeRefreshLayout) view;
        contentView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNewData();
                // Redraws the adapter's current items; the server's answer is shown later by
                // onZoneDataFound.
                recyclerView.getAdapter().notifyDataSetChanged();
                // Stops the spinner right away instead of waiting for new data.
                contentView.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWatchZoneSelectedListener) {
            mListener = (OnWatchZoneSelectedListener) context;
        } else {
            // Throws when the host activity does not implement OnWatchZoneSelectedListener, so the
            // fragment cannot be attached to such an activity.
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Removes every item already in the menu before this fragment's items are added.
        menu.clear();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The add-zone menu appears only when a token is stored, because zones are tied to that
        // device id.
        if (prefs.getString("TokenId", null) != null )
            inflater.inflate(R.menu.watchlist, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu, so the add item is hidden whenever no current
        // location is known.
        if (FireGlobalData.getInstance().currentLocation == null) {
            menu.removeItem(R.id.add_zone);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.add_zone) {
            // Checked again because the location could be cleared between showing the menu and the
            // tap.
            if (FireGlobalData.getInstance().currentLocation != null) {

                WatchZoneFragment fragment = WatchZoneFragment.newInstance(
                        FireGlobalData.getInstance().currentLocation.getLatitude(),
                        FireGlobalData.getInstance().currentLocation.getLongitude());
                final FragmentTransaction transaction = ((AppCompatActivity) getActivity()).getSupportFragmentManager().beginTransaction();

                // Two-pane layouts open the editor next to the list; single-pane layouts replace
                // the list.
                if (FireGlobalData.getInstance().twoScreens())
                    transaction.replace(R.id.details_container, fragment).addToBackStack(null);
                else
                    transaction.replace(R.id.main_container, fragment).addToBackStack(null);

                transaction.commit();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnWatchZoneSelectedListener {
        void onWatchZoneSelected(WatchZone item);

    }

    /**
     * Runs on each "ZoneUpdated" broadcast; it does nothing if the view is gone or has no list.
     */
    public void onZoneDataFound() {

        SwipeRefreshLayout view = (SwipeRefreshLayout)getView();
        if (view != null) {
            RecyclerView recyclerView = view.findViewById(R.id.list);


            if (recyclerView != null) {

                WatchZoneRecyclerViewAdapter adapter = (WatchZoneRecyclerViewAdapter) recyclerView.getAdapter();
                // The adapter gets the current global list before the redraw, so the redraw shows
                // the new zones.
                adapter.updateItems(FireGlobalData.getInstance().getWatchZoneData());

                adapter.notifyDataSetChanged();
                // Also ends a refresh spinner that may still be showing.
                view.setRefreshing(false);
            }
        }

    }


}
