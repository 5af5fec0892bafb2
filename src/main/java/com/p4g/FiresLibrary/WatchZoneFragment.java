/*
 * Shows and edits a single watch zone. The zone is either an existing one passed in as a parcel,
 * or a new one built from a latitude and longitude. onCreate unpacks or builds the zone and starts
 * a background reverse-geocode lookup, and the address is shown whenever it arrives. onCreateView
 * binds the name field, distance seek bar and four alert check boxes straight to the zone's
 * fields, so edits change the zone in place. Save and Delete send the zone through UpdateZoneData
 * only when a "TokenId" preference exists, and both always navigate back afterwards.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

/**
 * A {@link Fragment} for creating, editing and deleting a single watch zone.
 * Use the {@link WatchZoneFragment#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class WatchZoneFragment extends Fragment implements UpdateZoneData.OnZoneUpdatedListener{
    // Argument keys for the fragment bundle.
    private static final String WATCHZONE = "WatchZone";
    /**
     * Argument keys for the coordinates of a zone that has not been created yet; onCreate uses
     * them only when no WATCHZONE entry is present.
     */
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";

    /**
     * The zone on screen; every listener in onCreateView writes into this object, and Save or
     * Delete sends it as it stands.
     */
    private WatchZone zone;

    /**
     * Points at this fragment so anonymous click listeners can hand it to UpdateZoneData as the
     * update listener.
     */
    public WatchZoneFragment mContext;

    /**
     * Geocoder results; null until the background lookup posts back, and still null if that lookup
     * threw.
     */
    private List address;

    private OnFragmentInteractionListener mListener;


    public WatchZoneFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment for a new zone at the given point; onCreate fills in the name, distance
     * and device id defaults.
     */
    public static WatchZoneFragment newInstance(double latitude, double longitude) {
        WatchZoneFragment fragment = new WatchZoneFragment();
        Bundle args = new Bundle();
        args.putDouble(LATITUDE, latitude);
        args.putDouble(LONGITUDE, longitude);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment for an existing zone; onCreate reads it back under the same WATCHZONE
     * key.
     */
    public static WatchZoneFragment newInstance(WatchZone listItem) {
        WatchZoneFragment fragment = new WatchZoneFragment();
        Bundle args = new Bundle();
        args.putParcelable(WATCHZONE, listItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static String TAG = "WatchZoneFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        mContext = this;

        if (getArguments() != null) {

            // A bundle made by the coordinate factory has no WATCHZONE entry, so this returns null
            // and the branch below builds a new zone.
            zone = getArguments().getParcelable(WATCHZONE);
            if (zone == null) {
                zone = new WatchZone();
                // getDouble returns 0.0 for a missing key, so a bundle without coordinates gives a
                // zone at 0, 0.
                double lat  = getArguments().getDouble(LATITUDE);
                double lng  = getArguments().getDouble(LONGITUDE);
                zone.location = new LatLng(lat, lng);
                zone.name = "Home";
                // Distance starts at 0 so the seek bar and the distance label have a value to
                // show.
                zone.distance = 0;

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

                // Stores the saved token as the zone's device id, or an empty string if none has
                // been stored.
                zone.androidDeviceId = prefs.getString("TokenId", "");

            }

            // The lookup can wait on the network, so it runs on its own thread and its result is
            // shown on the UI thread when it comes. Any failure leaves address null, and the
            // address line is then left unset.
            final Geocoder gCoder = new Geocoder(this.getContext());
            // Copied into a final local so the background Runnable can read it without touching
            // the fragment's fields.
            final LatLng at = zone.location;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List found;
                    try {
                        // A maxResults of 1 asks for at most one address, which is the only one
                        // shown.
                        found = gCoder.getFromLocation(at.latitude, at.longitude, 1);
                    } catch (Exception e) {
                        found = null;
                    }
                    final List result = found;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            address = result;
                            // getView is null when the view has not been built yet or is already
                            // gone. In that case only address is stored, and onCreateView shows it
                            // when the view is built.
                            View v = getView();
                            if (v != null && address != null && address.size() > 0) {
                                Address add = (Address) address.get(0);
                                ((TextView) v.findViewById(R.id.address)).setText(add.getAddressLine(0) + " " + add.getAdminArea());
                            }
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_watch_zone, container, false);

        TextView tv = (TextView)v.findViewById(R.id.latlng);
        // "%3.3f" keeps three decimals, so a latitude of -33.86785 shows as "-33.868".
        tv.setText("Lat: " + String.format("%3.3f", zone.location.latitude) + "  Longitude: " +
                String.format("%3.3f", zone.location.longitude));

        // Covers the case where the geocode result arrived before the view was built; otherwise
        // the background callback fills this line in.
        if ( address != null && address.size() > 0) {
            tv = (TextView) v.findViewById(R.id.address);
            Address add = (Address) address.get(0);
            tv.setText(add.getAddressLine(0) + " " + add.getAdminArea());
        }

        EditText name = (EditText)v.findViewById(R.id.zonename);
        name.setText(zone.name);
        // Returning true consumes the editor action after the name is stored.
        name.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                zone.name = v.getText().toString();
                return true;
            }
        });
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the name on every change, so the zone holds the current text even if the
                // editor action key is never pressed.
                zone.name = s.toString();
            }
        });

        Button cancel = (Button)v.findViewById(R.id.cancel);
        // A zone with an identifier has been saved before, so this button deletes it instead of
        // only leaving.
        if (zone.identifier != null) cancel.setText("Delete");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Null when no token has been stored; then no request is sent, but the screen
                // still closes.
                String deviceId = prefs.getString("TokenId", null) ;

                // a zone without an identifier has not been saved yet, so there is nothing to delete
                if (deviceId != null && zone.identifier != null) {
                    UpdateZoneData request = new UpdateZoneData(getContext(), mContext);
                    request.executeRequest(zone, "DELETE");
                }

            // Runs whether or not a delete request was sent.
            getActivity().onBackPressed();
            }
        });

        Button save = (Button)v.findViewById(R.id.add);
        // An existing zone keeps its identifier, so Save updates that zone on the server.
        if (zone.identifier != null) save.setText("Update Zone");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                String deviceId = prefs.getString("TokenId", null) ;

                if (deviceId != null ) {
                    UpdateZoneData request = new UpdateZoneData(getContext(), mContext);
                    // A new zone gets its identifier here, as the decimal string of the current
                    // time in milliseconds, before the request is built from it.
                    if (zone.identifier == null) {
                        long now = Calendar.getInstance().getTimeInMillis();
                        zone.identifier = Long.toString(now);
                    }
                    request.executeRequest(zone, "SAVE");
                }

                // Back runs straight after executeRequest returns, even when no request was made
                // because no token is stored.
                getActivity().onBackPressed();
            }
        });

        final TextView distText = (TextView) v.findViewById(R.id.distance);
        // Label is the whole number plus KILOMETERS, e.g. a distance of 25 shows "25 kilometers".
        distText.setText(zone.distance + KILOMETERS);
        SeekBar sb = (SeekBar) v.findViewById(R.id.selector);
        // The seek bar's progress is the distance in kilometres, with no scaling.
        sb.setProgress(zone.distance);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is ignored, so a change made in code also rewrites the zone's distance
                // and label.
                zone.distance = progress;
                distText.setText(progress + KILOMETERS);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        final CheckBox bushFireBox = (CheckBox)v.findViewById(R.id.nonstructure);
        // booleanValue needs a non-null field; the default constructor, readFromParcel and the
        // parser each set all four kinds.
        bushFireBox.setChecked(zone.bushFire.booleanValue());
        bushFireBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click listener runs after the box has toggled, so isChecked gives the new
                // state.
                zone.bushFire = bushFireBox.isChecked();
            }
        });

        final CheckBox buildingFireBox = (CheckBox)v.findViewById(R.id.structure);
        buildingFireBox.setChecked(zone.buildingFire.booleanValue());
        buildingFireBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zone.buildingFire = buildingFireBox.isChecked();
            }
        });

        final CheckBox hazardousBox = (CheckBox)v.findViewById(R.id.other);
        hazardousBox.setChecked(zone.hazardous.booleanValue());
        hazardousBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zone.hazardous = hazardousBox.isChecked();
            }
        });

        final CheckBox plannedBurnsBox = (CheckBox)v.findViewById(R.id.permit);
        plannedBurnsBox.setChecked(zone.plannedBurns.booleanValue());
        plannedBurnsBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zone.plannedBurns = plannedBurnsBox.isChecked();
            }
        });


        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        String title = "Watch Zone";
        // Appends the zone name to the title, e.g. "Watch Zone: Home" for a new zone.
        if (zone != null && zone.name != null)
            title += ": " + zone.name;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    /**
     * Forwards the uri to mListener; nothing happens while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback from UpdateZoneData; it only writes a debug log line.
     */
    @Override
    public void onZoneUpdateFound() {
        Log.d("DEBUG", "made it");
    }

    /**
     * Suffix for the distance label, including its leading space.
     */
    public static final String KILOMETERS = " kilometers";

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The watchzone menu is inflated without clearing the menu first, so items already in it
        // stay.
        inflater.inflate(R.menu.watchzone, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // android.R.id.home is the action bar's Up button, and it is handled the same as the Back
        // key.
        if (item.getItemId() == android.R.id.home) {

            getActivity().onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
