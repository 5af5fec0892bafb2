/*
 * Exercises VicMapView inside VicMainActivity. QLD incidents and warnings served at two query
 * paths become markers and polygons, info windows show the right icon and title, and clicking a
 * window opens the matching detail fragment. The static helpers are shared with other tests:
 * layers fixes the layer preferences, openMap opens the map from the menu and waits for its
 * GoogleMap, titles and marker find markers through the id maps the view keeps for each kind, and
 * shown idles the main looper before reading a container. Other tests cover the large two-pane
 * layout, a rotation after which only the new map still hears warning broadcasts, the menu, and
 * watch zones surviving a redraw.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.FiresLibrary.WatchZoneFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Map (VicMapView): the served fires and QLD warnings on the map, where a marker leads, its menu. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
    /**
     * Host paths without scheme or query, package-visible so other tests can serve the same feeds.
     */
    static final String FIRES = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/Current_Incidents_Public/FeatureServer/0/query";
    static final String WARNINGS = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/OCSWarnings_PublicView/FeatureServer/0/query";
    @Rule public Served served = new Served();

    /** The layers a test turns on (WIND, SATELLITES, ...): the others are off. */
    static SharedPreferences layers(String... on) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // WIND and SATELLITES are always written false, so a value from an earlier write cannot
        // leave them on. commit writes synchronously, so the activity started next reads these
        // values.
        SharedPreferences.Editor edit = prefs.edit().putBoolean("WIND", false).putBoolean("SATELLITES", false);
        for (String layer : on) edit.putBoolean(layer, true);
        edit.commit();
        return prefs;
    }

    /** Opens the map with the fire list's map item, as a user does. */
    static VicMapView openMap(VicMainActivity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        VicMapView[] view = new VicMapView[1];
        // The one-slot array lets the lambda keep the fragment it found. The wait also needs the
        // GoogleMap, which arrives after the fragment.
        Served.waitFor(() -> (view[0] = (VicMapView) activity.getSupportFragmentManager().findFragmentByTag(VicMapView.TAG)) != null
                && view[0].map != null);
        return view[0];
    }

    /** The titles of the map's markers that the view keeps under the given kind. */
    static List<String> titles(GoogleMap map, Map<String, ?> kind) {
        // The view keeps one map per kind, keyed by marker id, so filtering all markers by those
        // keys separates fires, warnings and zones. Sorting makes the check ignore drawing order.
        return map.markers().stream().filter(m -> kind.containsKey(m.getId())).map(Marker::getTitle).sorted().collect(Collectors.toList());
    }

    static Marker marker(GoogleMap map, Map<String, ?> kind, String title) {
        // A null title takes the first marker of that kind. get throws when nothing matches, which
        // fails the test.
        return map.markers().stream().filter(m -> kind.containsKey(m.getId()) && (title == null || title.equals(m.getTitle()))).findFirst().get();
    }

    /** Opens the marker's info window on the map, checks its icon and gives its title. */
    static CharSequence showInfoWindow(VicMapView view, Marker marker, int icon) {
        marker.showInfoWindow();
        ViewGroup map = (ViewGroup) view.requireView();
        // The open info window is read as the map view's last child, so it must be shown just
        // before this and nothing added after it.
        View window = map.getChildAt(map.getChildCount() - 1);
        ImageView image = window.findViewById(R.id.infoicon);
        // Compared by constant state, because each getDrawable call gives a new Drawable object
        // while drawables loaded from the same resource share that state.
        assertEquals(view.requireContext().getDrawable(icon).getConstantState(), image.getDrawable().getConstantState());
        return ((TextView) window.findViewById(R.id.title)).getText();
    }

    static Fragment shown(VicMainActivity activity, int container) {
        // Idling the main looper lets pending fragment transactions run before the container is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    /** The device's one watch zone, Farm, as GetZoneData keeps it. */
    static void farmZone() {
        // Every kind is switched on so the zone is drawn. setWatchZoneData then holds a mutable
        // list with only this zone.
        WatchZone farm = new WatchZone();
        farm.name = "Farm";
        farm.location = new LatLng(-27.5, 153.0);
        farm.distance = 10;
        farm.lastSent = new Date();
        farm.on = farm.bushFire = farm.buildingFire = farm.hazardous = farm.plannedBurns = true;
        FireGlobalData.getInstance().setWatchZoneData(new ArrayList<>(List.of(farm)));
    }

    @Test
    public void firesAndWarningsBecomeMarkersAndPolygonsThatOpenTheirDetail() throws Exception {
        // Both feeds are served before the activity starts, because it downloads at start without
        // any refresh.
        served.putResource(FIRES, "map/incidents.json").putResource(WARNINGS, "map/warnings.json");
        layers();
        farmZone();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 2);
            VicMapView view = openMap(activity, R.id.maplist);
            // The ZoneUpdated broadcast makes the map draw the watch zones. The wait needs five
            // warning markers and one zone marker.
            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ZoneUpdated"));
            Served.waitFor(() -> view.alertMarker.size() == 5 && view.zoneMarker.size() == 1);

            assertEquals(List.of("Bruce Hwy, Gympie", "Mount Cotton Rd, Sheldon"), titles(view.map, view.fireMarker));
            // The five warning markers lie at two latitudes, checked in map order as exact
            // doubles.
            assertEquals(List.of(-27.57, -27.57, -27.60, -27.60, -27.57), view.map.markers().stream()
                    .filter(m -> view.alertMarker.containsKey(m.getId())).map(m -> m.getPosition().latitude).collect(Collectors.toList()));
            // Without the ALERT layer, only one polygon of five points is drawn; with ALERT on,
            // the rotation test sees six.
            assertEquals(1, view.map.polygons().size());
            assertEquals(5, view.map.polygons().get(0).getPoints().size());

            showInfoWindow(view, marker(view.map, view.fireMarker, "Bruce Hwy, Gympie"), R.drawable.permittedflame);
            Marker going = marker(view.map, view.fireMarker, "Mount Cotton Rd, Sheldon");
            assertEquals("Mount Cotton Rd, Sheldon", showInfoWindow(view, going, R.drawable.goingfire).toString());
            // Clicking the going fire's window opens FireData in the main container and makes it
            // the selected fire. Popping the back stack returns to the map for the next marker.
            view.map.clickInfoWindow(going);
            assertTrue(shown(activity, R.id.main_container) instanceof FireData);
            assertEquals("QF-2301", FireGlobalData.fire.fireId);
            activity.getSupportFragmentManager().popBackStackImmediate();

            // A null title takes the first warning marker.
            Marker warning = marker(view.map, view.alertMarker, null);
            showInfoWindow(view, warning, R.drawable.warningwatch);
            view.map.clickInfoWindow(warning);
            assertTrue(shown(activity, R.id.main_container) instanceof AlertView);
            activity.getSupportFragmentManager().popBackStackImmediate();

            Marker zone = marker(view.map, view.zoneMarker, null);
            showInfoWindow(view, zone, R.drawable.openeye3);
            view.map.clickInfoWindow(zone);
            assertEquals("Farm", ((TextView) shown(activity, R.id.main_container).requireView().findViewById(R.id.zonename)).getText().toString());
            activity.getSupportFragmentManager().popBackStackImmediate();

            // A long click starts a new watch zone at that point, and its coordinates are shown to
            // three decimals.
            view.map.longClick(new LatLng(-27.1, 152.9));
            Fragment newZone = shown(activity, R.id.main_container);
            assertTrue(newZone instanceof WatchZoneFragment);
            assertEquals("Lat: -27.100  Longitude: 152.900", ((TextView) newZone.requireView().findViewById(R.id.latlng)).getText().toString());
        }
    }

    @Test
    @Config(qualifiers = "large")
    public void twoPaneShowsTheMapBesideTheListAndTheDetailInItsPlace() throws Exception {
        served.putResource(FIRES, "map/incidents.json").putResource(WARNINGS, "map/warnings.json");
        layers();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            VicMapView view = (VicMapView) shown(activity, R.id.details_container);
            Served.waitFor(() -> view.map != null && view.fireMarker.size() == 2 && view.alertMarker.size() == 5);
            assertTrue(shown(activity, R.id.main_container) instanceof VicIncidentListFragment);

            // In two panes the warning's detail replaces the map in the details pane and leaves
            // the list in place.
            view.map.clickInfoWindow(marker(view.map, view.alertMarker, null));
            assertTrue(shown(activity, R.id.details_container) instanceof AlertView);

            // The map item brings a map back to the details pane, and that map must draw both
            // kinds of markers again.
            VicMapView again = openMap(activity, R.id.mapalert);
            assertEquals(again, shown(activity, R.id.details_container));
            Served.waitFor(() -> again.fireMarker.size() == 2 && again.alertMarker.size() == 5);
        }
    }

    /**
     * After a rotation the new map redraws the warnings that arrive, their circles included, and
     * the old map no longer listens.
     */
    @Test
    @Config(qualifiers = "large")
    public void rotatedMapRedrawsArrivingWarnings() throws Exception {
        served.putResource(FIRES, "map/incidents.json").putResource(WARNINGS, "map/warnings.json");
        // With ALERT on, a circle is drawn round each warning point as well as the warning's
        // shape.
        layers("ALERT");
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMapView old = (VicMapView) shown(c.get(), R.id.details_container);
            Served.waitFor(() -> old.map != null && old.alertMarker.size() == 5);
            // recreate rebuilds the activity as a rotation does, and old still refers to the first
            // map fragment.
            c.recreate();
            VicMapView view = (VicMapView) shown(c.get(), R.id.details_container);
            // Waiting for alertDatainFlight to clear means any warnings fetch started by the new
            // activity has finished before the counts are read.
            Served.waitFor(() -> view.map != null && view.alertMarker.size() == 5 && !GlobalData.getInstance().alertDatainFlight);
            assertEquals(6, view.map.polygons().size()); // the warning's shape and a circle round each point

            // An empty warning list followed by AlertUpdated must clear the new map of markers and
            // polygons, while old keeps its five markers because it no longer hears the broadcast.
            GlobalData.getInstance().setAlertData(new ArrayList<>());
            LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("AlertUpdated"));
            // LocalBroadcastManager delivers through the main looper, so the looper is idled
            // before the counts are read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, view.alertMarker.size());
            assertEquals(0, view.map.polygons().size());
            assertEquals(5, old.alertMarker.size());
        }
    }

    @Test
    public void menuSetsTheMapTypeOpensTheFilterAndRefreshes() throws Exception {
        served.putResource(FIRES, "map/incidents.json").putResource(WARNINGS, "map/warnings.json");
        SharedPreferences prefs = layers();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 2);
            VicMapView view = openMap(activity, R.id.maplist);

            // The hybrid item changes the map at once and also stores the type under the maptype
            // key.
            shadowOf(activity).clickMenuItem(R.id.hybrid);
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, view.map.getMapType());
            assertEquals(GoogleMap.MAP_TYPE_HYBRID, prefs.getInt(activity.getString(R.string.maptype), 0));

            shadowOf(activity).clickMenuItem(R.id.newfilter);
            assertTrue(shown(activity, R.id.main_container) instanceof FilterOptionsFragment);
            activity.getSupportFragmentManager().popBackStackImmediate();

            // The new feed holds only one fire, so after refresh the map must show just its
            // marker; stale markers are not kept.
            served.put(FIRES, "{\"features\":[{\"attributes\":{\"Master_Incident_Number\":\"QF-2310\",\"Location\":\"Esk Hampton Rd\","
                    + "\"CurrentStatus\":\"Going\",\"Latitude\":-27.26,\"Longitude\":152.42}}]}");
            shadowOf(activity).clickMenuItem(R.id.refresh);
            Served.waitFor(() -> titles(view.map, view.fireMarker).equals(List.of("Esk Hampton Rd")));
        }
    }

    /** The watch zones stay on the map when the filter screen closes and the map is drawn again. */
    @Test
    public void watchZonesStayOnTheMapAfterTheFilter() throws Exception {
        // No feed is served; only the watch zone matters here.
        layers();
        farmZone();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMapView view = openMap(c.get(), R.id.maplist);
            LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("ZoneUpdated"));
            Served.waitFor(() -> titles(view.map, view.zoneMarker).equals(List.of("Watch Zone: Farm")));
            // No further ZoneUpdated is sent, so the zone marker after the redraw has to come from
            // the zones the app already holds.
            SatelliteTest.filter(c.get(), "Satellites");
            assertEquals(List.of("Watch Zone: Farm"), titles(view.map, view.zoneMarker));
        }
    }
}
