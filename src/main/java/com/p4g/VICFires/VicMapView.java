/*
 * Map fragment that adds emergency alerts on top of the fire, wind, satellite and watch-zone
 * layers of its superclass. Alerts are read from GlobalData and drawn as markers, optional 10 km
 * circles and polygons. Every alert marker id is kept in alertMarker so the click handler and the
 * info window adapter can find its alert, and mapAlerts clears all alert markers and shapes before
 * redrawing. Redraws happen when the map is set up, on the AlertUpdated broadcast, on data or
 * filter changes and when fetched alert data arrives. An alert chosen before the map exists is
 * kept, saved across recreation and selected once setUpMap runs.
 */
package com.p4g.VICFires;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.MyMapView;
import com.p4g.FiresLibrary.ReadFires;
import com.p4g.FiresLibrary.SatFire;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.WeatherLibrary.Wind;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Map;

public class VicMapView extends MyMapView implements FilterOptionsFragment.FilterCallbacks, GoogleMap.OnMapLongClickListener,
        GetFireBoundaries.OnFireBoundaryListener, ReadFires.OnFireDataListener, GetAlertData.OnAlertDataListener {

    public static String TAG = "VicMapView";
    /**
     * Maps a marker id to its alert and is read by VicMapClick and the info window adapter. It is
     * replaced with a fresh map on each redraw, so ids of removed markers drop out.
     */
    public ConcurrentHashMap<String, Alert> alertMarker = new ConcurrentHashMap<String, Alert>();
    /**
     * Alert waiting to be selected once the map exists. It is also the value saved and restored
     * with the instance state.
     */
    private Alert alert;
    /**
     * Every alert marker currently plotted, kept so mapAlerts can remove them and selectAlert can
     * find one by id.
     */
    private ArrayList<Marker> alertMarkers = new ArrayList<Marker>();
    /**
     * Alert circles and polygons on the map, removed together on each redraw.
     */
    private ArrayList<Polygon> alertPolygons = new ArrayList<Polygon>();


    /**
     * Builds the fragment with default GoogleMapOptions stored in its arguments under the
     * MapOptions key.
     */
    static VicMapView newInstance(int section) {
        VicMapView fragment;

            fragment = new VicMapView();


        Bundle args = new Bundle();

        args.putParcelable("MapOptions", new GoogleMapOptions());

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onFireBoundariesFound(ArrayList<Fire> list) {
        // Fires without boundary coordinates are skipped. A fire with several rings gets one
        // superclass polygon per ring.
        for (Fire fire : list) {
            if (fire.coordinates != null)
                for (ArrayList<LatLng> points : fire.coordinates)
                    super.drawPolygon(points, fire);
        }
    }

    /**
     * With a map, moves the camera to the alert's centre at zoom 10 and opens the info window of
     * one of its markers. Without a map, it only remembers the alert for setUpMap. A null alert
     * with a map does nothing.
     */
    public void selectAlert(Alert alert){
        if(map!=null) {

            if(alert!=null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(alert.alertCentre(), 10));
                for (Map.Entry<String, Alert> entry :alertMarker.entrySet())
                    if (entry.getValue().equals(alert)) {
                        String key = entry.getKey();
                        if (key != null)
                            for (Marker marker : alertMarkers)
                                if (marker.getId().contentEquals(key)) {
                                    marker.showInfoWindow();
                                    return;
                                }
                    }
            }
        }
        else
            this.alert = alert;
    }

    /**
     * Adds one marker per location of the alert, registering each in both alertMarker and
     * alertMarkers, then one polygon per coordinate ring. A null alert or a missing map adds
     * nothing.
     */
    private void plotAlert(Alert alert) {
        if (alert != null && map!=null) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (alert.points != null && alert.points.size() > 0)


                for (AlertLocation point : alert.points) {
                    // The ALERT preference, off when unset, adds a 10 km shaded circle around each
                    // location, drawn before its marker.
                    if (sharedPref.getBoolean("ALERT", false))
                        addCircle(point.point, 10D, alert);
                    Marker marker = map.addMarker(alertMarker(point, alert));

                    alertMarker.put(marker.getId(), alert);
                    alertMarkers.add(marker);
                }
            if (alert.coordinates != null && alert.coordinates.size() > 0)
                for (ArrayList<LatLng> points : alert.coordinates)
                    drawPolygon(points, alert);

        }
    }

    /**
     * Does nothing unless the app type needs alert data. Every alert marker and shape is removed
     * and fresh collections are started before plotting, so repeated calls do not pile up
     * duplicates on the map.
     */
    public void mapAlerts(){
        if (App.appType.alertDataRequired()){
            ArrayList<Alert> alertList = GlobalData.getInstance().getAlertData();

            if (alertMarkers != null) {
                for (Marker marker : alertMarkers)
                    marker.remove();
                alertMarkers = new ArrayList<Marker>();
                alertMarker = new ConcurrentHashMap<String, Alert>();
            }
            if (alertPolygons != null) {
                for (Polygon polygon : alertPolygons)
                    polygon.remove();
                alertPolygons = new ArrayList<Polygon>();
            }
            // A null list leaves the map with no alerts after the clearing above.
            if (alertList != null)
                for (Alert alert : alertList) {
                    plotAlert(alert);
                }
        }
    }

    /**
     * Builds the marker for one alert location. In the TAS app type the title is the alert title
     * alone; otherwise the location name is put in front of it.
     */
    private MarkerOptions alertMarker(AlertLocation point, Alert alert) {


        MarkerOptions markerOptions = new MarkerOptions();

        markerOptions.position(point.point);
        // The z-index is the sort value plus 10. For example, a sort value of 2 gives 12, so among
        // alert markers a higher sort value draws on top.
        markerOptions.zIndex(alert.sortType.value() + 10);
        if (App.appType == com.p4g.FiresLibrary.App.AppType.TAS)
            markerOptions.title(alert.title);
        else
            markerOptions.title(point.name + " - " + alert.title);

        markerOptions.snippet(alert.type);

        // The alert's icon, scaled by the superclass to 0.67.
        markerOptions.icon(super.scaleImage(alert.iconName(), .67));

        return markerOptions;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Restores a pending alert from the nested bundle written by onSaveInstanceState.
        if (savedInstanceState != null) {
            Bundle alertBundle = savedInstanceState.getParcelable("VICMAPBUNDLE");
            if (alertBundle != null)
                alert = alertBundle.getParcelable(Alert.BUNDLEKEY);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered on every creation, also when restoring from saved state, and
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(alertReceived, new IntentFilter("AlertUpdated"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(alertReceived);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only a pending alert is saved. The nested bundle is given this class's loader so the
        // Alert parcelable can be read back.
        if (alert != null) {
            Bundle alertBundle = new Bundle();
            alertBundle.setClassLoader(getClass().getClassLoader());
            alertBundle.putParcelable(Alert.BUNDLEKEY, alert);
            outState.putParcelable("VICMAPBUNDLE", alertBundle);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests alert data only when the app type needs it and none is held yet. An attached
        // activity is required to start the request.
        if (App.appType.alertDataRequired()){

            ArrayList<Alert> alertList = GlobalData.getInstance().getAlertData();

            if (alertList == null || alertList.size() < 1){
                if(getActivity() != null) new GetAlertData(getActivity());
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        super.onMapReady(googleMap);

        // Every marker on the map, whether fire, wind, satellite, zone or alert, is drawn through
        // this adapter.
        map.setInfoWindowAdapter(new AlertInfoWindowAdapter());
    }

    @Override
    public void setUpMap() {
        super.setUpMap();

        if (map != null) {
            // VicMapClick handles info-window taps for alerts as well as the other layers. The
            // pending alert is selected only after mapAlerts has created its markers, since
            // selectAlert looks them up.
            map.setOnInfoWindowClickListener(new VicMapClick(this));
            map.setOnMapLongClickListener(this);

            mapAlerts();
            if (alert != null)
                selectAlert(alert);
        }
    }


    /**
     * Alert polygons, like the circles of addCircle, are kept in alertPolygons so mapAlerts can
     * remove them.
     */
    private void drawPolygon(ArrayList<LatLng> points, Alert alert) {

        PolygonOptions options = new PolygonOptions();
        options.addAll(points);

        options.strokeColor(Color.BLACK);


        options.fillColor(alert.typeFadedColour());


        options.strokeWidth(1);

        alertPolygons.add(map.addPolygon(options));
    }


    /**
     * Gives every marker a full custom window from one inflated layout that is reused for each
     * marker. Its title colour and icon are set by which lookup map holds the marker id.
     */
    class AlertInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;

        AlertInfoWindowAdapter() {
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.fire_info_window, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // extract the object stored with the marker
            // to populate the contents
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());
            ((TextView) myContentsView.findViewById(R.id.snippet)).setText(marker.getSnippet());
            ImageView icon = ((ImageView) myContentsView.findViewById(R.id.infoicon));

            // Fires use their status colour and fire icon.
            Fire fire = fireMarker.get(marker.getId());
            if (fire != null) {
                tvTitle.setTextColor(fire.statusColour());
                icon.setImageResource(fire.getFireIcon());

            }
            // Wind and satellite markers use the theme's default text colour, with -1 as the
            // fallback. The styled array is recycled once both have used it.
            TypedValue typedValue = new TypedValue();
            getActivity().getTheme().resolveAttribute(R.attr.defaultTextColor, typedValue, true);
            TypedArray arr =
                    getActivity().obtainStyledAttributes(typedValue.data, new int[]{R.attr.defaultTextColor});
            int color = arr.getColor(0, -1);

            Wind wind = windMarker.get(marker.getId());
            if (wind != null) {
                tvTitle.setTextColor(color);
                icon.setImageBitmap(wind.windArrowBMP());
            }

            SatFire satFire = satMarker.get(marker.getId());
            if (satFire != null) {
                tvTitle.setTextColor(color);
                icon.setImageResource(satFire.imageResource());
            }
            arr.recycle();
            // Alerts use their type colour and icon.
            Alert markerAlert = alertMarker.get(marker.getId());
            if (markerAlert != null) {
                tvTitle.setTextColor(markerAlert.typeColour());
                icon.setImageResource(markerAlert.iconName());
            }

            // The pointer image follows the theme preference, and the dark theme is assumed when
            // none is stored.
            ImageView pointer = (ImageView) myContentsView.findViewById(R.id.pointer);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String themeKey = getString(R.string.theme);
            String theme = sharedPref.getString(themeKey, getString(R.string.darktheme));

            if (theme.contentEquals(getString(R.string.darktheme)))
                pointer.setImageResource(R.drawable.pointerblack);
            else
                pointer.setImageResource(R.drawable.pointer);

            WatchZone zone = zoneMarker.get(marker.getId());

            // Watch zones change only the icon. It is set last, so it replaces any icon chosen
            // above.
            if (zone != null)
                icon.setImageResource(R.drawable.openeye3);

            return myContentsView;
        }

        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }
    }

    /**
     * Registered in onCreate for the AlertUpdated action. Each broadcast redraws all alerts from
     * GlobalData.
     */
    private final BroadcastReceiver alertReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d("DEBUG","alert data found");
            mapAlerts();

        }
    };

    /**
     * Approximates a circle of radiusKm around latlng as a polygon on a spherical Earth. It is
     * filled with the alert's faded type colour, has no outline and is kept in alertPolygons.
     */
    private void addCircle(LatLng latlng, double radiusKm, Alert alert) {

        double earthRadius = 6371.0; // Earth's radius (km)

        // Angular radius in radians: for 10 km, 10 / 6371 is about 0.00157.
        double radSphere = radiusKm / earthRadius;
        double radLat = Math.toRadians(latlng.latitude);
        double radLong = Math.toRadians(latlng.longitude);

        PolygonOptions options = new PolygonOptions();

        options.strokeColor(Color.BLACK);


        options.fillColor(alert.typeFadedColour());

        options.strokeWidth(0);


        // This gives 361 vertices, for bearings 360 down to 0 inclusive. The first and last vertex
        // coincide and close the ring.
        int pointNum = 360;


        // trace the circle as destination points one degree of bearing apart
        for (int i = pointNum; i >= 0; i--) {

            double radial = Math.toRadians(i);

            // Spherical destination-point formula: the latitude reached from the centre after
            // moving the angular radius along bearing i degrees.
            double pLat = Math.asin(Math.sin(radLat) * Math.cos(radSphere)
                    + Math.cos(radLat) * Math.sin(radSphere)
                    * Math.cos(radial));

            // Longitude of the same point. atan2 keeps the offset's sign correct for every
            // bearing.
            double pLong = radLong
                    + Math.atan2(Math.sin(radial) * Math.sin(radSphere)
                    * Math.cos(radLat), Math.cos(radSphere)
                    - Math.sin(radLat) * Math.sin(pLat));

            options.add(new LatLng(Math.toDegrees(pLat), Math.toDegrees(pLong)));
        }

        alertPolygons.add(map.addPolygon(options));
    }

    @Override
    public void notifyDataChanged() {
        super.notifyDataChanged();

        // Alerts are redrawn only once the map exists; otherwise setUpMap draws them later.
        if(map!=null) {
            mapAlerts();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the filter screen with the drawer indicator turned off. It goes in the details
            // pane on two-pane layouts and in place of the main content otherwise, on the back
            // stack so Back closes it. The host must be a VicMainActivity for these casts.
            case R.id.newfilter:

                ((VicMainActivity) getActivity()).mDrawerToggle.setDrawerIndicatorEnabled(false);
                Fragment details = new FilterOptionsFragment(this);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

                if (((VicMainActivity)getActivity()).mTwoPane)
                    fragmentTransaction.replace(R.id.details_container, details);
                else
                    fragmentTransaction.replace(R.id.main_container, details);

                fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();

                return true;

            case R.id.refresh:
                refreshData();
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Extends the superclass listener with a selection event for alerts.
     */
    public interface OnMapSelectedListener extends MyMapView.OnMapSelectedListener {

        void onMapSelected(Alert alert);
    }

    @Override
    public void onChangeFilter() {
        Log.d(TAG, "changing filter 1");
        super.onChangeFilter();
        Log.d(TAG, "changing filter 2");
        // Alerts are redrawn after the superclass has handled the filter change.
        mapAlerts();
        Log.d(TAG, "changing filter 3");


    }

    @Override
    public void refreshData(){
        // Starts new fire and alert requests before the superclass refresh, passing this fragment,
        // which implements both listener interfaces.
        new GetVicFireData(this, FireGlobalData.getInstance().getFireURL());
        new GetAlertData(this);
        super.refreshData();
    }

    @Override
    public void onFireDataFound(ArrayList<Fire> list) {
        // A null list is ignored. Otherwise fires are redrawn by mapFires, and the list itself is
        // not passed on.
        if (list == null)
            return;
        mapFires();
    }

    @Override
    public void onAlertDataFound(ArrayList<Alert> list) {
        // Same rule for alerts: mapAlerts reloads from GlobalData rather than using this list.
        if (list == null)
            return;

        mapAlerts();
    }
}
