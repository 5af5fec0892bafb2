/*
 * A fragment that shows the radars of one state in a RecyclerView. newInstance puts the state name
 * in the arguments. onCreate fills the radars list from WeatherGlobalData for that state.
 * onCreateView hands the same list and the listener to a RadarRecyclerViewAdapter. onAttach takes
 * the listener from the fragment tagged BomRadar.TAG and throws if that fragment does not
 * implement it. Picking a state in the options menu saves its short name to preferences and
 * refills the list in place.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p/>
 * The fragment tagged {@code BomRadar.TAG} MUST implement the
 * {@link OnListFragmentInteractionListener} interface.
 */
public class RadarListView extends Fragment {

    static String TAG = "RadarListView";

    static String STATENAME = "StateName";

    /**
     * Set in onAttach and cleared in onDetach. The adapter keeps the value it received in
     * onCreateView.
     */
    private OnListFragmentInteractionListener mListener;
    RecyclerView recyclerView;
    /**
     * The same instance is given to the adapter, so it is cleared and refilled, never replaced.
     */
    ArrayList<Radar> radars = new ArrayList<Radar>();
    State state;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RadarListView() {
    }

    /**
     * Uses arguments rather than constructor parameters because the fragment manager recreates
     * fragments through the empty constructor.
     */
    public static RadarListView newInstance(String stateName) {
        RadarListView fragment = new RadarListView();
        Bundle args = new Bundle();
        args.putString(STATENAME,stateName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
        // Without arguments the list stays empty.
        if (getArguments() != null) {
            String  stateName = getArguments().getString(STATENAME);
            radars.addAll(WeatherGlobalData.getInstance().findRadarsForStateName(stateName));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The adapter is set only when the inflated root is a RecyclerView; recyclerView is
        // assigned only in that case.
        View view = inflater.inflate(R.layout.fragment_radararea_list, container, false);

        // Set the adapter
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(getActivity(), null, false,false, 5));
            recyclerView.setAdapter(new RadarRecyclerViewAdapter(radars, mListener));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an AppCompatActivity. The listener is the fragment found by tag, not
        // the activity itself.
        Fragment parent = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag(BomRadar.TAG);

        if (parent instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) parent;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(Radar item, int index);
    }
    /**
     * The state menu: one item a state, its id the state's index, as onOptionsItemSelected reads it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ArrayList<State> states = WeatherGlobalData.getInstance().getStates();
        for (int i = 0; i < states.size(); i++)
            menu.add(Menu.NONE, i, i, states.get(i).name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Uses the activity's default shared preferences, stored under the key from
        // R.string.radar_state.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = preferences.edit();

        int id = item.getItemId();

        // The home item is handled before the id is read as a state index.
        if (id == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else {
            WeatherGlobalData weatherGlobalData = WeatherGlobalData.getInstance();
            ArrayList<State> states = weatherGlobalData.getStates();

            // Menu item ids are indexes into the state list
            if (id < states.size()) {
                editor.remove(getString(R.string.radar_state));
                // Stores the state's shortName and also uses it for the lookup below. onCreate
                // looks up by whatever name the arguments hold.
                editor.putString(getString(R.string.radar_state), states.get(id).shortName);
                // commit writes synchronously, so the choice is saved before the list reloads.
                editor.commit();

                // Refills the list in place so the adapter keeps the same list instance.
                radars.clear();
                radars.addAll(WeatherGlobalData.getInstance().findRadarsForStateName(states.get(id).shortName));
                ((RadarRecyclerViewAdapter)recyclerView.getAdapter()).reloadData(radars);


                ((RadarRecyclerViewAdapter)recyclerView.getAdapter()).reloadData(radars);
                return true;

            }

        }

        // Ids at or beyond the size of the state list fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
