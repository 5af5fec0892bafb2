/*
 * Handles taps on a marker's info window in MyMapView. The marker id is looked up in three maps
 * that MyMapView keeps, for fires, wind and watch zones, and the first match decides what to show.
 * In two-screen mode, wind and zone details replace the fragment in details_container. Otherwise
 * fires and wind open their own detail activities, with the item passed as an intent extra.
 */
package com.p4g.FiresLibrary;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.p4g.WeatherLibrary.Wind;
import com.p4g.WeatherLibrary.WindDetailActivity;
import com.p4g.WeatherLibrary.WindDetailView;

import java.util.ArrayList;

public class MapMarkerClickListener implements GoogleMap.OnInfoWindowClickListener {
    /**
     * The map fragment whose marker maps are read and whose activity and fragment manager are used
     * for navigation.
     */
    private MyMapView context;

    public MapMarkerClickListener(MyMapView context) {
        this.context = context;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // in two screen mode, show the detail in the details_container, otherwise open the details activity
        Fire fire = context.fireMarker.get(marker.getId());
        // The same marker id is checked in all three maps; the branches below test fire, then
        // wind, then zone, so an id present in more than one map resolves to the earliest.
        Wind wind = context.windMarker.get(marker.getId());
        WatchZone zone = context.zoneMarker.get(marker.getId());

        // twoScreens decides between showing details in the side container and starting a separate
        // activity.
        if (FireGlobalData.twoScreens()) {
            if (fire != null) {
                try {
                    AppCompatActivity context = (AppCompatActivity) this.context.getActivity();
                    ArrayList<Fire> wantedFires = FireGlobalData.getInstance().getWantedFires();
                    if (wantedFires.contains(fire)) {
                        wantedFires.indexOf(fire);
                    }
                }

                catch (Exception e) {
                    Log.d("DEBUG", "selecting fire didnt work");
                }
             }
            else if (wind != null) {
                WindDetailView windDetailView = WindDetailView.newInstance(null, wind);
                FragmentTransaction transaction = this.context.getFragmentManager().beginTransaction();
                // addToBackStack lets Back pop the detail and restore whatever was in
                // details_container before.
                transaction.replace(R.id.details_container, windDetailView).addToBackStack(null);
                transaction.commit();
            }
            else if (zone != null) {
                WatchZoneFragment zoneDetails = WatchZoneFragment.newInstance(zone);
                FragmentTransaction transaction = this.context.getFragmentManager().beginTransaction();
                transaction.replace(R.id.details_container, zoneDetails).addToBackStack(null);
                transaction.commit();
            }
        }
        else {
            if (fire != null) {
                Intent intent = new Intent(this.context.getActivity(), IncidentDetailActivity.class);
                // The extra key "Fire" must match the key the detail activity reads; putExtra
                // accepts the object only as a Parcelable or Serializable.
                intent.putExtra("Fire", fire);
                this.context.startActivity(intent);
            }
            else if (wind != null) {
                Intent wintintent = new Intent(this.context.getActivity(), WindDetailActivity.class);
                // Passed under the key "Wind", which the wind detail activity must use to read it
                // back.
                wintintent.putExtra("Wind", wind);
                this.context.startActivity(wintintent);
            }

        }
    }
}
