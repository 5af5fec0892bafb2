/*
 * Shows wildfire incidents, weather readings, satellite hot spots and watch zones as layers on a
 * Google map inside a fragment. onMapReady stores the map and calls setUpMap, which applies the
 * saved map type and draws fires and weather. Weather, satellite and zone data are requested in
 * onResume; each arrives later through a local broadcast or the GetSatData callback, which redraws
 * just that layer. Each layer keeps a list of its Marker objects plus a map from marker id to its
 * data object, and a redraw removes the old markers before plotting again. The info window adapter
 * and showMarker find data through those id maps.
 */
package com.p4g.FiresLibrary;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.p4g.WeatherLibrary.GetWindData;
import com.p4g.WeatherLibrary.WeatherGlobalData;
import com.p4g.WeatherLibrary.Wind;
import com.p4g.WeatherLibrary.Wind.WeatherType;

import java.util.concurrent.ConcurrentHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MyMapView extends SupportMapFragment implements FireFilterDialog.FilterCallbacks,
                                                             OnMapReadyCallback, GetSatData.OnSatDataListener, GoogleMap.OnMapLongClickListener {
    /**
     * When false, mapFires moves the camera onto the first sorted fire on every redraw; onCreate
     * sets it to false.
     */
    private Boolean refreshing;
    /**
     * windRequired and satRequired hold the last display preferences read; onChangeFilter compares
     * fresh preferences with them so data is fetched only for a layer that has just been switched
     * on.
     */
    private Boolean windRequired;
    private Boolean zoneRequired;
    /**
     * Arrival times of the last wind broadcast and the last satellite callback. While null,
     * onResume fetches without checking age.
     */
    private Date windTimeReceived;
    private Date satTimeReceived;
    public static String TAG = "MyMapView";

    /**
     * Fires drawn by the last mapFires call, in CompareFire order.
     */
    public ArrayList<Fire> firePoints = new ArrayList<Fire>();
    /**
     * fireMarker maps a Marker id to the Fire it shows, and fireMarkers holds the Marker objects.
     * mapFires rebuilds both together, and showMarker needs both to get from a Fire back to its
     * Marker.
     */
    public ConcurrentHashMap<String, Fire> fireMarker = new ConcurrentHashMap<String, Fire>();
    public ArrayList<Marker> fireMarkers = new ArrayList<Marker>();
    public ArrayList<Polygon> firePolygons = new ArrayList<Polygon>();
    /**
     * The wind, satellite and zone layers use the same pairing of an id map with a Marker list;
     * zones also keep their Circle objects.
     */
    public ConcurrentHashMap<String, Wind> windMarker = new ConcurrentHashMap<String, Wind>();
    public ArrayList<Marker> windMarkers = new ArrayList<Marker>();
    public ConcurrentHashMap<String, SatFire> satMarker = new ConcurrentHashMap<String, SatFire>();
    public ArrayList<Marker> satMarkers = new ArrayList<Marker>();
    public ConcurrentHashMap<String, WatchZone> zoneMarker = new ConcurrentHashMap<String, WatchZone>();
    public ArrayList<Marker> zoneMarkers = new ArrayList<Marker>();
    public ArrayList<Circle> zoneCircles = new ArrayList<Circle>();
    private Boolean satRequired;
    /**
     * The selected incident. It is kept across recreation through onSaveInstanceState, and its
     * info window is reopened after zone redraws.
     */
    private Fire fire;
    /**
     * Set by the weather menu items. mapWinds reads the choice back from preferences, not from
     * this field.
     */
    private WeatherType weatherType;
    public static final String MAP_OPTIONS = "MapOptions";
    /**
     * Decoded once in onMapReady, so every zone marker shares one bitmap.
     */
    private BitmapDescriptor zoneIcon;

    /**
     * Null before onMapReady and after onDestroy; most drawing methods return early while it is
     * null.
     */
    public GoogleMap map;

    /**
     * Stores the fire and, if the map is ready, zooms to level 10 on it. Unlike showMarker, it
     * opens no info window.
     */
    public void showFire(Fire fire) {
        this.fire = fire;
        if (map != null) {
            if (fire != null) {
                CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(this.fire.latitude, this.fire.longitude), 10);
                map.animateCamera(cameraupdate);
            }
        }
    }

    /**
     * Zooms to the selected fire and opens its marker's info window. It walks fireMarker to find
     * the id whose Fire equals the selection, then scans fireMarkers for the Marker with that id.
     * Any exception is swallowed, so a failed highlight never reaches the caller.
     */
    private void showMarker() {
        if (map == null) {
            return;
        }
        if (fire == null) {
            return;
        }
        try {
            CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(fire.latitude, fire.longitude), 10);
            map.animateCamera(cameraupdate);

            // find the marker belonging to the selected fire and open its info window
            for (Map.Entry<String, Fire> fireEntry : fireMarker.entrySet()) {
                if (fireEntry.getValue().equals(fire)) {
                    String urlKey = fireEntry.getKey();
                    if (urlKey != null) {
                        for (Marker overLayItem : this.fireMarkers) {
                            // Marker ids are strings, so contentEquals compares their text; the
                            // first match ends the whole search.
                            if (overLayItem.getId().contentEquals(urlKey)) {
                                overLayItem.showInfoWindow();
                                return;
                            }
                        }
                    }
                }
            }

        }
        catch (Exception ex){

        }
    }
    /**
     * The marker is shown at once only when FireGlobalData.twoScreens() is true. Otherwise the
     * fire is only stored, and mapZones or setUpMap uses it later.
     */
    public void selectIncident(Fire fire) {
        this.fire = fire;
        if (FireGlobalData.twoScreens()){
            showMarker();
        }
    }

    /**
     * Zooms to the zone and opens its info window, using the same two-step lookup as showMarker
     * through zoneMarker and zoneMarkers. Nothing happens while the map or the zone is null.
     */
    public void selectZone(WatchZone zone) {
        if (map != null) {
            if (zone != null) {
                CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(zone.location.latitude, zone.location.longitude), 10);
                map.animateCamera(cameraupdate);

                for (Map.Entry<String, WatchZone> zoneEntry : zoneMarker.entrySet()) {
                    if (zoneEntry.getValue().equals(zone)) {
                        String urlKey = zoneEntry.getKey();
                        if (urlKey != null) {
                            for (Marker overLayItem : this.zoneMarkers) {
                                if (overLayItem.getId().contentEquals(urlKey)) {
                                    overLayItem.showInfoWindow();
                                    return;
                                }
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Returns a new fragment; getMapAsync in onCreate supplies its map later.
     */
    static MyMapView newInstance(int index)
    {
        return new MyMapView();
    }

//*********************************************************************************************************************************************************
// menu stuff
//*********************************************************************************************************************************************************

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops any items already in the menu, so only the map menu's items remain.
        menu.clear();
        inflater.inflate(R.menu.map, menu);
    }


    /**
     * Each map type choice applies to the live map at once and is saved under the maptype key,
     * which setUpMap reads on the next setup. Each weather choice is committed before mapWinds
     * runs, because mapWinds reads the type from preferences; commit writes synchronously, so the
     * new value is already visible.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        int id = item.getItemId();
        // The up arrow behaves like back.
        if(android.R.id.home == id) {
            getActivity().onBackPressed();
            return true;
        }
        if (id == R.id.satellite) {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            }
            editor.remove(getString(R.string.maptype));
            editor.putInt(getString(R.string.maptype), GoogleMap.MAP_TYPE_SATELLITE);
            editor.commit();
            return true;
        }
        if (id == R.id.hybrid) {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            editor.remove(getString(R.string.maptype));
            editor.putInt(getString(R.string.maptype), GoogleMap.MAP_TYPE_HYBRID);
            editor.commit();
            return true;
            }
        if (id == R.id.normal) {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
            editor.remove(getString(R.string.maptype));
            editor.putInt(getString(R.string.maptype), GoogleMap.MAP_TYPE_NORMAL);
            editor.commit();
            return true;
        }
        if (id == R.id.terrain) {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            }
            editor.remove(getString(R.string.maptype));
            editor.putInt(getString(R.string.maptype), GoogleMap.MAP_TYPE_TERRAIN);
            editor.commit();
            return true;
        }
        if (id == R.id.windspeed) {
            weatherType = WeatherType.WIND;
            editor.remove(getString(R.string.weatherType));
            editor.putInt(getString(R.string.weatherType), weatherType.value);
            editor.commit();
            mapWinds();
            return true;
        }
        if (id == R.id.temperature) {
            weatherType = WeatherType.TEMPERATURE;
            editor.remove(getString(R.string.weatherType));
            editor.putInt(getString(R.string.weatherType), weatherType.value);
            editor.commit();
            mapWinds();
            return true;
        }
        if (id == R.id.pressure) {
            weatherType = WeatherType.PRESSURE;
            editor.remove(getString(R.string.weatherType));
            editor.putInt(getString(R.string.weatherType), weatherType.value);
            editor.commit();
            mapWinds();
            return true;
        }
        if (id == R.id.rain) {
            weatherType = WeatherType.RAIN;
            editor.remove(getString(R.string.weatherType));
            editor.putInt(getString(R.string.weatherType), weatherType.value);
            editor.commit();
            mapWinds();
            return true;
        }

        // Ids not handled above go to the base class.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches data that is missing or stale, then listens for the broadcasts announcing its
     * arrival. Wind is refetched when the last wind broadcast is over 2 minutes old, and satellite
     * data when the last callback is over 30 minutes old. Zones are requested every time while
     * enabled.
     */
    @Override
    public void onResume(){
        super.onResume();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Fires");
        windRequired = prefs.getBoolean("WIND", true);
        Calendar calendar = Calendar.getInstance();
        // The calendar now holds now minus 2 minutes. At 12:00, wind received at 11:57 is before
        // 11:58, so it is fetched again.
        calendar.add(Calendar.MINUTE, -2);
        Date windDataTimeRequired = calendar.getTime();
        if (windRequired) {
            if (windTimeReceived == null) {
                GetWindData getWindData = new GetWindData(getActivity());
                getWindData.executeRequest(App.appType.shortName());
            } else {
                if (windTimeReceived != null) {
                    if (windTimeReceived.before(windDataTimeRequired)) {
                        GetWindData getWindData = new GetWindData(getActivity());
                        getWindData.executeRequest(App.appType.shortName());
                    }
                }
            }
        }
        satRequired = prefs.getBoolean("SATELLITES", true);
        // Subtracting 28 more minutes from the already shifted calendar gives now minus 30
        // minutes. At 12:00, satellite data from 11:25 is refetched and data from 11:45 is kept.
        calendar.add(Calendar.MINUTE, -28);
        Date satDataTimeRequired = calendar.getTime();
        if (satRequired) {
            if (satTimeReceived == null) {
                GetSatData getSatData = new GetSatData(getActivity(), this);
                getSatData.executeRequest(App.appType.shortName());
            } else {
                if (satTimeReceived != null) {
                    if (satTimeReceived.before(satDataTimeRequired)) {
                        GetSatData getSatData = new GetSatData(getActivity(), this);
                        getSatData.executeRequest(App.appType.shortName());
                    }
                }
            }
        }
        zoneRequired = prefs.getBoolean("WATCHZONES", true);
        // Zone data is requested only when a TokenId has been saved; the token is passed to the
        // request.
        String tokenId = prefs.getString("TokenId", null);
        if (zoneRequired) {
            if (tokenId != null) {
                GetZoneData getZoneData = new GetZoneData(getActivity());
                getZoneData.executeRequest(tokenId);
            }
        }

        // Rebuilds the options menu, so onCreateOptionsMenu installs the map items again.
        getActivity().invalidateOptionsMenu();

        actionBar.setDisplayHomeAsUpEnabled(true);
        // These receivers are unregistered in onPause, so layers redraw from broadcasts only while
        // the fragment is resumed; the age checks above make up for broadcasts missed meanwhile.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                windReceived, new IntentFilter("WindUpdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                fireRecieved, new IntentFilter("FireUpdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                zoneReceived, new IntentFilter("ZoneUpdated"));
    }

    /**
     * Forced refresh. Wind is fetched whenever it is enabled, whatever its age. Satellite data
     * still obeys a cutoff, here 28 minutes rather than the 30 used in onResume. Watch zones are
     * not requested.
     */
    public void refreshData() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        windRequired = prefs.getBoolean("WIND", true);
        if (windRequired) {
            GetWindData getWindData = new GetWindData(getActivity());
            getWindData.executeRequest(App.appType.shortName());
        }
        satRequired = prefs.getBoolean("SATELLITES", true);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, -28);
        calendar.getTime();
        Date satDataTimeRequired = calendar.getTime();
        if (satRequired) {
            if (satTimeReceived == null) {
                GetSatData getSatData = new GetSatData(getActivity(), this);
                getSatData.executeRequest(App.appType.shortName());
            } else {
                if (satTimeReceived != null) {
                    if (satTimeReceived.before(satDataTimeRequired)) {
                        GetSatData getSatData = new GetSatData(getActivity(), this);
                        getSatData.executeRequest(App.appType.shortName());
                    }
                }
            }
        }
    }

    /**
     * Pairs with the registrations in onResume; each receiver registered there is removed here.
     */
    @Override
    public void onPause(){
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(windReceived);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fireRecieved);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(zoneReceived);
    }

    /**
     * Nests the Fire in its own Bundle with this class's loader set, so the Parcelable can be
     * rebuilt. Nothing is saved when no fire is selected. onActivityCreated reads it back under
     * MYBUNDLE.
     */
    @Override
    public void onSaveInstanceState (Bundle outState){
        if (fire != null) {
            Bundle state = new Bundle();
            state.setClassLoader(getClass().getClassLoader());
            state.putParcelable(Fire.BUNDLEKEY, fire);
            outState.putParcelable("MYBUNDLE", state);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if( savedInstanceState != null ) {
            // A missing MYBUNDLE entry leaves fire unchanged.
            Bundle state = savedInstanceState.getParcelable("MYBUNDLE");
            if (state != null) {
                fire = state.getParcelable(Fire.BUNDLEKEY);

            }
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // onMapReady runs once the map exists; until then map stays null and the drawing methods
        // do nothing.
        getMapAsync(this);

        setHasOptionsMenu(true);
        refreshing = false;
    }

    /**
     * Decodes a drawable and resizes it by the factor, truncating each side: with 0.67, a 48x48
     * icon becomes 32x32 (48 × 0.67 = 32.16). The false argument turns off filtering.
     */
    public BitmapDescriptor scaleImage(int Icon, double scaleFactor) {
        Bitmap bmpImage = BitmapFactory.decodeResource(getResources(), Icon);
        int bmpNewWidth = (int)(bmpImage.getWidth() * scaleFactor);
        int bmpNewHeight = (int)(bmpImage.getHeight() * scaleFactor);
        Bitmap bmpNewImage = Bitmap.createScaledBitmap(bmpImage, bmpNewWidth, bmpNewHeight, false);
        return  BitmapDescriptorFactory.fromBitmap(bmpNewImage);
    }


    /**
     * Adds one marker for a fire with both coordinates and skips any fire missing one. The marker
     * is recorded in both fireMarker and fireMarkers so that showMarker and the info window can
     * find it. Its zIndex is one above the fire's sort status value, so status decides stacking
     * among fires.
     */
    private void plotFire(Fire currentFire) {
        if (currentFire.latitude != null && currentFire.longitude != null) {
            int fireIcon = currentFire.getFireIcon(false);  // this will be the fire icon.
            CharSequence snippet;
            if (currentFire.reportDate != null) {
                // toString is the fallback; the formatted text replaces it only when snippetFormat
                // succeeds.
                snippet = currentFire.reportDate.toString();
                try {
                    snippet = FireGlobalData.snippetFormat.format(currentFire.reportDate);
                }
                catch (Exception e){
                }
            } else {
                snippet = "";
            }

            BitmapDescriptor icon = scaleImage(fireIcon, .67);  // make the image slightly smaller for the map.

            MarkerOptions markerOptions = new MarkerOptions()
                    .position(new LatLng(currentFire.latitude, currentFire.longitude))
                    .title(currentFire.displayName())
                    .snippet((String) snippet)
                    .zIndex(currentFire.sortStatus.getValue() + 1)
                    .icon(icon);

            Marker marker = map.addMarker(markerOptions);
            fireMarker.put(marker.getId(), currentFire);
            fireMarkers.add(marker);
    }
    }

    /**
     * Only checks the passed list for null, then redraws from FireGlobalData rather than from that
     * list.
     */
    public void mapFiresFound(ArrayList<Fire> firesFound){
        if (firesFound != null) {
            mapFires();
        }
    }

    /**
     * Rebuilds the fire layer. It copies the wanted fires from FireGlobalData, sorts them, centres
     * the camera on the first fire with coordinates, removes the previous markers and polygons,
     * then plots each fire and its outlines.
     */
    public void mapFires() {
        if (map == null) {
            return;
        }
        FireGlobalData global = FireGlobalData.getInstance();
        firePoints.clear();
        firePoints.addAll(global.getWantedFires());  // get new list of firePoints to display


        // 0,0 remains the camera target when no listed fire has coordinates, or when the list is
        // empty and no current location is known.
        double latitude = 0.0;
        double longitude = 0.0;
        try {
            // CompareFire decides which fire comes first and so where the camera goes. If sorting
            // throws, the list keeps its FireGlobalData order.
            Collections.sort(firePoints, new CompareFire(getActivity(), getString(R.string.distance)));
        } catch (Exception e) {
            // only so it doesn't crash
        }
        if (firePoints != null && firePoints.size() >= 1) {
            for (Fire fire : firePoints){
                if (fire.latitude != null && fire.longitude != null) {
                    latitude = fire.latitude;
                    longitude = fire.longitude;
                    break;
                }
            }
        } else {
            if (global.currentLocation != null) {
                latitude = global.currentLocation.getLatitude();
                longitude = global.currentLocation.getLongitude();
            }
        }
        if (!refreshing){
            // stopAnimation cancels a camera move still running, such as a zoom from showFire. The
            // 1 ms duration then makes the jump to zoom 8 almost instant.
            map.stopAnimation();
            CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 8);
            map.animateCamera(cameraupdate, 1, null);
        }

        // The lists are replaced with new ones after each old Marker is removed from the map. The
        // id map is replaced at the same time so no stale ids remain.
        if (fireMarkers != null) {
            // clear out the old markers
            for (Marker marker : fireMarkers) {
                marker.remove();
            }
            fireMarkers = new ArrayList<Marker>();
            fireMarker = new ConcurrentHashMap<String, Fire>();
        }

        if (firePolygons != null) {
            for (Polygon polygon : firePolygons) {
                polygon.remove();
            }
            firePolygons = new ArrayList<>();
        }

        // A fire may carry several outlines; each one becomes its own polygon.
        for (Fire currentFire : firePoints) {

            plotFire(currentFire);
            if (currentFire.coordinates != null) {
                for (ArrayList<LatLng> points : currentFire.coordinates) {
                    drawPolygon(points, currentFire);
                }
            }
        }
    }

    /**
     * Fills an outline in translucent red, with alpha 95 of 255 (about 37%), and draws a 2 px
     * black edge. Collections.reverse works in place, so the list stored in the Fire keeps the new
     * order, and later redraws find it already counterclockwise.
     */
    public void drawPolygon(ArrayList<LatLng> points, Fire currentFire) {
        PolygonOptions polygonOptions = new PolygonOptions();

        if (isClockwise(points)) {
            // reverse list, we need the shape counterclockwise
            Collections.reverse(points);
        }
        for (LatLng point : points) {
            polygonOptions.add(point);
        }
        polygonOptions.strokeColor(Color.BLACK);
        int color = Color.RED;
        int colorAlpha = Color.argb(95, Color.red(color), Color.green(color), Color.blue(color));
        polygonOptions.fillColor(colorAlpha);
        polygonOptions.strokeWidth(2);
        Polygon polygon = null;
        // Without a map, the options are built but nothing is drawn or recorded.
        if (map != null) {
            polygon = map.addPolygon(polygonOptions);
            if (this.firePolygons == null) {
                this.firePolygons = new ArrayList<>();
            }
            this.firePolygons.add(polygon);
        }

    }

    /**
     * Draws a weather reading as a flat marker centred on its point at zIndex 0. Flat markers
     * rotate with the map. It is recorded in windMarker and windMarkers for the info window.
     */
    private void plotWind(Wind wind) {
        MarkerOptions windMarkerOptions = new MarkerOptions()
                .position(new LatLng(wind.latitude, wind.longitude))
                .title(wind.getMapText())
                .snippet(wind.getName())
                .flat(true)
                .anchor((float) 0.5, (float) 0.5)
                .zIndex(0)
                .icon(wind.mapImage());

        Marker marker = map.addMarker(windMarkerOptions);
        windMarker.put(marker.getId(), wind);
        windMarkers.add(marker);
    }

    /**
     * Redraws the weather layer for the type stored in preferences. When the WIND preference is
     * off, the method returns without touching existing markers.
     */
    public void mapWinds(){
        if (map == null) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean winds = prefs.getBoolean("WIND", true);
        if (winds){
            WeatherGlobalData global = WeatherGlobalData.getInstance();
            if (windMarkers != null) {
                // clear out the old markers
                for (Marker marker : windMarkers) {
                    marker.remove();
                }
                windMarkers = new ArrayList<>();
                windMarker = new ConcurrentHashMap<>();
            }
            ArrayList<Wind> windData = global.getWindData();
            // The type is read from preferences, defaulting to WIND, so a choice saved in an
            // earlier session applies here too.
            WeatherType type = WeatherType.fromInt(prefs.getInt(getString(R.string.weatherType), WeatherType.WIND.value));

            if (windData != null) {
                for (Wind wind : windData) {
                    // Readings with latitude exactly 0 are skipped.
                    if (wind.latitude != 0) {
                        // Each type plots only readings that have a value for it. For example,
                        // under PRESSURE a reading whose pressure text is null is left off.
                        switch (type) {
                            case WIND:
                                if (wind.getDisplayText() != null) {
                                    plotWind(wind);
                                }
                                break;
                            case TEMPERATURE:
                                if (wind.getTemperatureDisplayText() != null) {
                                    plotWind(wind);
                                }
                                break;
                            case PRESSURE:
                                if (wind.getPressureDisplayText() != null) {
                                    plotWind(wind);
                                }
                                break;
                            case RAIN:
                                if (wind.getRain() != null) {
                                    plotWind(wind);
                                }
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws a satellite hot spot centred on its point. The title names the satellite and the
     * snippet shows frpString followed by the unit text.
     */
    private void plotSat(SatFire sat) {
        MarkerOptions satMarkerOptions = new MarkerOptions()
                .position(new LatLng(sat.latitude, sat.longitude))
                .title("Satellite: " + sat.satellite)
                .snippet(sat.frpString + " Megawats")
                .anchor((float) 0.5, (float) 0.5)
                .zIndex(0)
                .icon(sat.satIcon());

        Marker marker = map.addMarker(satMarkerOptions);
        satMarker.put(marker.getId(), sat);
        satMarkers.add(marker);
    }

    /**
     * Rebuilds the satellite layer from FireGlobalData. The isAdded check is needed because
     * preferences are read through getActivity(), and this runs from the GetSatData callback.
     */
    public void mapSats(){
        if (map == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean satellites = prefs.getBoolean("SATELLITES", true);
        if (satellites){
            FireGlobalData global = FireGlobalData.getInstance();
            if (satMarkers != null) {
                // clear out the old markers
                for (Marker marker : satMarkers) {
                    marker.remove();
                }
                satMarkers = new ArrayList<>();
                satMarker = new ConcurrentHashMap<>();
            }
            ArrayList<SatFire> sats = global.getSatData();
            if (sats != null) {
                for (SatFire sat : sats) {
                    if (sat.satellite != null && sat.latitude != null) {
                        // Only hot spots with frp above 200 are drawn; exactly 200 is left out.
                        if (sat.frp > 200) {
                            plotSat(sat);
                        }
                    }
                }
            }
        }

    }

    /**
     * Draws a zone marker plus a circle for its radius. A missing name shows as not named, and a
     * missing distance counts as 0 km, which gives a zero-radius circle. The radius is the
     * distance in km times 1000 in metres, so a 5 km zone gets a 5000 m circle.
     */
    private void plotZone(WatchZone zone) {
        String name;
        if (zone.name != null){
            name = "Watch Zone: " + zone.name;
        } else {
            name = "Watch Zone: " + "Not named";
        }
        int distance = 0;
        if (zone.distance != null) {
            distance = zone.distance;
        }
        MarkerOptions zoneMarkerOptions = new MarkerOptions()
                .position(new LatLng(zone.location.latitude, zone.location.longitude))
                .title(name)
                .snippet(distance + " km")
                .anchor((float) 0.5, (float) 0.5)
                .icon(zoneIcon);

        Marker marker = map.addMarker(zoneMarkerOptions);
        zoneMarker.put(marker.getId(), zone);
        zoneMarkers.add(marker);

        // If the circle fails, the failure is logged and the zone marker that was already added
        // stays.
        try {
            CircleOptions circleOptions = new CircleOptions()
                    .center(zoneMarkerOptions.getPosition())
                    .radius(distance * 1000)
                    .fillColor(Color.parseColor("#1100FF00"))
                    .strokeColor(Color.BLACK)
                    .strokeWidth(1);
            Circle circle = map.addCircle(circleOptions);
            zoneCircles.add(circle);
        } catch (Exception e) {
            Log.d("DEBUG", "help");
        }
    }

        /**
         * Rebuilds zone markers and circles from FireGlobalData and skips zones without a
         * location. It then reopens the selected fire's info window through showMarker, because
         * the zoom and marker lookup can otherwise be lost behind the new layer.
         */
        public void mapZones(){
        if (map == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean watchZones = prefs.getBoolean("WATCHZONES", true);
        if (watchZones){
            FireGlobalData global = FireGlobalData.getInstance();
            if (zoneMarkers != null) {
                // clear out the old markers
                for (Marker marker : zoneMarkers) {
                    marker.remove();
                }
                zoneMarkers = new ArrayList<>();
                zoneMarker = new ConcurrentHashMap<>();
            }

            if (zoneCircles != null) {
                for (Circle circle : zoneCircles) {
                    circle.remove();
                }
                zoneCircles = new ArrayList<>();
            }

            ArrayList<WatchZone> zones = global.getWatchZoneData();
            if (zones != null) {
                for (WatchZone zone : zones) {
                    if (zone.location != null) {
                        plotZone(zone);
                    }
                }
            }
            if (fire != null){
                showMarker();
            }


        }
    }

    /**
     * Applies the saved map type and map options, then wires info window clicks and draws fires
     * and weather. Satellite and zone layers are drawn when their data arrives.
     */
    public void setUpMap() {
        if (!isAdded()) {
            return;
        }
        // If preferences can't be read, prefs stays null, so the map type is left unchanged.
        SharedPreferences prefs = null;
         try {
             prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
         }
         catch (Exception e){
         }

        try {
            if (prefs != null) {
                map.setMapType(prefs.getInt(getString(R.string.maptype), GoogleMap.MAP_TYPE_NORMAL));
            }
            // setMyLocationEnabled throws SecurityException without location permission. Catching
            // it here lets the indoor and traffic settings still apply.
            try {
                map.setMyLocationEnabled(true);
            }catch (SecurityException se) {}
            map.setIndoorEnabled(false);
            map.setTrafficEnabled(true);
            } catch (Exception e) {
                Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.maperrordialog);
                dialog.setTitle("The map is unavailable");
                dialog.show();
        }


        if (map != null) {
            // Info window clicks go to MapMarkerClickListener, which is given this fragment.
            map.setOnInfoWindowClickListener(new MapMarkerClickListener(this));

            mapFires();
            mapWinds();
            // A fire restored from saved state, or selected before the map was ready, is
            // highlighted now.
            if (fire != null){
                selectIncident(fire);
            }
        }
    }

    /**
     * map must be set before setUpMap, which uses it. zoneIcon must be decoded before any zone is
     * plotted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setInfoWindowAdapter(new FireInfoWindowAdapter());
        zoneIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.openeye3));
        setUpMap();
        map.setOnMapLongClickListener(this);
    }

    /**
     * getInfoWindow returns null, so the Maps library draws its default frame around the view from
     * getInfoContents. One inflated view is reused for every marker. It is refilled with the
     * marker's title and snippet and an icon found by marker id in the fire, wind and satellite
     * maps.
     */
    public class FireInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        private final View myContentsView;


        FireInfoWindowAdapter(){
            myContentsView = getActivity().getLayoutInflater().inflate(R.layout.fire_info_window, null);
        }

        @Override
        public View getInfoContents(Marker marker) {
            TextView tvTitle = ((TextView) myContentsView.findViewById(R.id.title));
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = ((TextView) myContentsView.findViewById(R.id.snippet));
            tvSnippet.setText(marker.getSnippet());
            ImageView iconView = ((ImageView) myContentsView.findViewById(R.id.infoicon));
            // Marker ids are unique on a map, so at most one of the three lookups finds a data
            // object.
            Fire incident  = fireMarker.get(marker.getId());
            if (incident != null) {
                iconView.setImageResource(incident.getFireIcon(false));
            }
            Wind wind = windMarker.get(marker.getId());
            if (wind != null) {
                iconView.setImageBitmap(wind.windArrowBMP());
            }
            SatFire sat = satMarker.get(marker.getId());
            if (sat != null) {
                iconView.setImageResource(sat.imageResource());
            }
            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }
    }

    /**
     * Callbacks a hosting activity can implement, either with no fire or with a chosen one.
     */
    public interface OnMapSelectedListener {
        // callbacks to the hosting activity, intents are an alternate way
        void onMapSelected();
        void onMapSelected(Fire fire);
    }

    /**
     * A long press opens WatchZoneFragment at the pressed position. It goes in the details pane
     * when twoScreens is true and in the main container otherwise; the back stack entry lets back
     * return to the map.
     */
    @Override
    public void onMapLongClick(final LatLng latLng) {

        WatchZoneFragment watchZoneFragment = WatchZoneFragment.newInstance(latLng.latitude, latLng.longitude);
        int targetId = R.id.main_container;
        if (FireGlobalData.twoScreens()) {
            targetId = R.id.details_container;
        }

        getActivity().getSupportFragmentManager().beginTransaction()
                .addToBackStack(null)
                .replace(targetId, watchZoneFragment, WatchZoneFragment.TAG)
                .commit();

    }

    /**
     * Sums (lat2 − lat1)·(lng2 + lng1) over every edge, which is minus twice the signed area with
     * longitude as x. For (0,0),(0,1),(1,1),(1,0) as lat,lng, only the edge (0,1)→(1,1) adds 1·2 =
     * 2, so the sum is 2 and the ring is counterclockwise; the reverse order gives −2. The list
     * needs at least one point for get(size − 1).
     */
    public boolean isClockwise(List<LatLng> points) {
        // sum over all edges, starting with the edge from the last point back to the first
        int size = points.size();
        LatLng p1 = points.get(size - 1);
        double sum = 0;
        LatLng p2;
        for (int i = 0; i < size; i++) {
            p2 = points.get(i);
            sum += (p2.latitude - p1.latitude) * (p2.longitude + p1.longitude);
            p1 = p2;
        }
        // A sum of exactly 0, as for points on one line, counts as clockwise, so drawPolygon
        // reverses it.
        return sum <=  0;
    }

    @Override
    public void onStart(){
        super.onStart();
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // With map null, the drawing methods return early afterwards.
        map = null;
    }

    /**
     * After the base teardown, empties the fragment's root view if it still exists.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup vg1 = (ViewGroup) getView();
        ViewGroup vg2 = (ViewGroup) getActivity().findViewById(R.id.details_container);
        if (vg1 != null) {
            vg1.removeAllViews();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears every overlay, then redraws fires, weather and zones from global data. Satellite
     * markers are not redrawn here.
     */
    public void notifyDataChanged(){
        if (map != null) {
            map.clear();
            mapFires();
            mapWinds();
            mapZones();
        }
    }

    @Override
    public void onChangeFilter() {
        // clear() drops every marker, polygon and circle on the map. The Marker objects still held
        // in the lists are removed again by mapFires before the lists are replaced. The watch
        // zones held are drawn again at the end.
        map.clear();
        mapFires();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Boolean windDisplay = prefs.getBoolean("WIND", true);
        // Wind is fetched only when its preference is on and differs from the last recorded
        // choice, that is, when it was just turned on. In that case the WindUpdated broadcast
        // draws the layer. Otherwise an enabled layer is redrawn from data already held.
        if (windDisplay && windDisplay != windRequired){
            GetWindData getWindData = new GetWindData(getActivity());
            getWindData.executeRequest(App.appType.shortName());
        }
        else {
            if (windDisplay) {
                mapWinds();
            }
        }
        // Stores the choice for the next comparison.
        windRequired = windDisplay;

        Boolean satDisplay = prefs.getBoolean("SATELLITES", true);
        // Same rule for satellites: a fresh fetch draws through onSatDataFound, and an already
        // enabled layer redraws from held data.
        if (satDisplay && satDisplay != satRequired){
            GetSatData getSatData = new GetSatData(getActivity(), this);
            getSatData.executeRequest(App.appType.shortName());
        }
        else {
            if (satDisplay) {
                mapSats();
            }
        }
        satRequired = satDisplay;
        mapZones();
    }

    /**
     * Redraws weather and records the arrival time that onResume compares against its 2-minute
     * cutoff.
     */
    private BroadcastReceiver windReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "wind data found in windlist");
            mapWinds();
            windTimeReceived = Calendar.getInstance().getTime();
        }
    };

    /**
     * Redraws weather without updating windTimeReceived.
     */
    public void windDataReceived(){
        Log.d("DEBUG", "wind data found");
        mapWinds();
    }

    /**
     * Called by the GetSatData request started in onResume, refreshData or onChangeFilter. Its
     * timestamp feeds the satellite age checks.
     */
    @Override
    public void onSatDataFound(){
        Log.d("DEBUG", "sat data found");
        mapSats();
        satTimeReceived = Calendar.getInstance().getTime();
    }

    /**
     * Redraws the fire layer whenever a FireUpdated broadcast arrives while the fragment is
     * resumed.
     */
    private BroadcastReceiver fireRecieved = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "fire data found");
            mapFires();
        }
    };

    /**
     * Redraws zones on ZoneUpdated, which answers the GetZoneData request made in onResume.
     */
    private BroadcastReceiver zoneReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "zone data found");
            mapZones();
        }
    };
}
