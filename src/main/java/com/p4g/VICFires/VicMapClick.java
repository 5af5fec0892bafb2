/*
 * Routes taps on a map marker's info window to the matching detail screen. The tapped marker's id
 * is looked up, in turn, in the fire, alert, wind, satellite-fire and watch-zone maps held by the
 * owning VicMapView. In two-screen layouts the detail fragment goes straight into the details
 * container. Otherwise the hosting activity is told through Callbacks, except for watch zones,
 * whose fragment replaces the main container and goes on the back stack. A static no-op Callbacks
 * stands in whenever the activity does not implement the interface.
 */
package com.p4g.VICFires;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.Marker;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.MapMarkerClickListener;
import com.p4g.FiresLibrary.SatFire;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.FiresLibrary.WatchZoneFragment;
import com.p4g.WeatherLibrary.Wind;
import com.p4g.WeatherLibrary.WindDetailView;

public class VicMapClick extends MapMarkerClickListener {
    /**
     * Reassigned on every click, so this no-op starting value only matters before the first one.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    /**
     * The map fragment whose marker lookup maps are read below.
     */
    private VicMapView context;

    VicMapClick(VicMapView context){
        super(context);
        this.context = context;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The hosting activity is looked up on every click, so it always uses the current
        // activity. One that does not implement Callbacks gets the no-op callbacks.
        mCallbacks = context.getActivity() instanceof Callbacks ? (Callbacks) context.getActivity() : sDummyCallbacks;
        // Marker ids key every lookup. A fire match ends the search, and so does an alert match,
        // so later maps are not consulted.
        Fire fire = context.fireMarker.get(marker.getId());
        if(fire != null) {
            if (!FireGlobalData.twoScreens()) {
                mCallbacks.onFireSelected(fire);
            } else {
                try {
                    // The two-screen path needs the activity itself to swap fragments, so with the
                    // no-op callbacks it does nothing. Any exception while building or committing
                    // the transaction is only logged, and the tap then has no effect.
                    if (mCallbacks instanceof AppCompatActivity) {
                        Fragment details = FireData.newInstance(fire);
                        AppCompatActivity activity = (AppCompatActivity) mCallbacks;
                        activity.getSupportFragmentManager().beginTransaction().replace(R.id.details_container, details).commit();
                    }
                } catch (Exception e) {
                    Log.d("DEBUG", "selecting fire didnt work");
                }
            }
        } else {
            // Alerts are checked only when the id is not a fire marker.
            Alert alert = context.alertMarker.get(marker.getId());
            if (alert != null){
                if (!FireGlobalData.twoScreens()) {
                    mCallbacks.onAlertSelected(alert);
                } else {
                    try {
                        if (mCallbacks instanceof AppCompatActivity) {

                            Fragment details = AlertView.newInstance(alert);

                            AppCompatActivity activity = (AppCompatActivity) mCallbacks;
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.details_container, details).commit();
                        }
                    } catch (Exception e) {
                        Log.d("DEBUG", "selecting alert didnt workl");
                    }
                }
            } else {
                // In two-screen mode, wind goes through the map fragment's own fragment manager
                // rather than the activity's.
                Wind wind = context.windMarker.get(marker.getId());
                if (wind != null) {
                    if (FireGlobalData.twoScreens()) {
                        Fragment windView = WindDetailView.newInstance(null, wind);
                        FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.details_container, windView);
                        fragmentTransaction.commit();
                    } else
                        mCallbacks.onWindSelected(wind);
                }
                    // The satellite and watch-zone lookups run once no fire or alert matched,
                    // whatever the wind lookup found.
                    SatFire satFire = context.satMarker.get(marker.getId());
                    if (satFire != null) {
                        if (FireGlobalData.twoScreens()) {
                            try {
                                if (mCallbacks instanceof AppCompatActivity) {
                                    Fragment details = FireData.newInstance(satFire);
                                    AppCompatActivity activity = (AppCompatActivity) mCallbacks;

                                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.details_container, details).commit();

                                }
                            } catch (Exception e) {
                                Log.d("DEBUG", "selecting fire didnt work");
                            }
                        } else {
                            // A satellite fire is handed to the same callback as a reported fire.
                            mCallbacks.onFireSelected(satFire);
                        }
                    }
                    WatchZone zone = context.zoneMarker.get(marker.getId());
                    if (zone != null) {
                        if (FireGlobalData.twoScreens()) {
                            try {
                                if (mCallbacks instanceof AppCompatActivity) {
                                    Fragment details = WatchZoneFragment.newInstance(zone);
                                    AppCompatActivity activity = (AppCompatActivity) mCallbacks;
                                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.details_container, details).commit();
                                }
                            } catch (Exception e) {
                                Log.d("DEBUG", "selecting zone didnt work");
                            }
                        } else {
                            // With one screen a zone has no callback. Its fragment replaces the
                            // main container and is put on the back stack, so Back restores the
                            // previous content.
                            Fragment settingsfragment = WatchZoneFragment.newInstance(zone);
                            FragmentTransaction fragmentTransaction = context.getFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.main_container, settingsfragment).addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    }
                }
            }
        }

    /**
     * Implemented by the hosting activity to show a selected item when only one screen is used.
     */
    public interface Callbacks {
        void onFireSelected(Fire fire);
        void onAlertSelected(Alert alert);
        void onWindSelected(Wind wind);
    }

    /**
     * Shared no-op implementation, so clicks do nothing when the activity does not implement
     * Callbacks.
     */
    private static Callbacks sDummyCallbacks = new Callbacks() {


        @Override
        public void onFireSelected(Fire fire) {

        }

        @Override
        public void onAlertSelected(Alert alert) {

        }

        @Override
        public void onWindSelected(Wind wind) {

        }

    };

}
