/*
 * Exercises watch zones through screens, server and storage. Adding and deleting is checked on the
 * screen's list, in the zones FireGlobalData stores, and in what the StandInServer recorded for a
 * device token; further tests cover cancelling a new zone, sending the point with a dot in a comma
 * locale, and no receiver left listening after leaving the list. WatchZoneParser is run on an XML
 * resource and DBHelper on the test database. Each screen test first gives
 * MyFirebaseMessagingService a token, then reads server.watchZones for that token after the
 * screens act.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.DBHelper;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.FiresLibrary.WatchZoneFragment;
import com.p4g.FiresLibrary.WatchZoneParser;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchZonesTest {
    @Rule public Served served = new Served();

    /**
     * Must track the drawer's order: StartTest's list has Watch Zones at index 5.
     */
    private static final int WATCH_ZONES = 5;   // drawer row

    @Test
    public void twoZonesAddedOneDeletedLeaveOneInListDatabaseAndServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location granted and a last known GPS fix set, so the app gets a current location,
        // one of the two things add_zone waits for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location("gps");
        here.setLatitude(-27.47);
        here.setLongitude(153.02);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", here);
        // Giving the service a token sets the device id the zones are recorded under on the
        // server.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-1");
        Map<String, Map<String, String>> onServer = served.server.watchZones("device-1", "QLD");
        // Cleared so the wait below can only pass on the location the activity reads for itself.
        FireGlobalData.getInstance().currentLocation = null;

        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            Served.waitFor(() -> FireGlobalData.getInstance().currentLocation != null);
            ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, WATCH_ZONES, WATCH_ZONES);
            addZone(activity, "Home", 25);
            // Each add is waited on before the next, so the two saves don't overlap.
            Served.waitFor(() -> listed(activity).equals(List.of("Home")));
            addZone(activity, "Work", 10);
            Served.waitFor(() -> listed(activity).size() == 2);

            RecyclerView list = activity.findViewById(R.id.list);
            // Home's row is found by its listed position, since the order of the two rows isn't
            // assumed.
            list.findViewHolderForAdapterPosition(listed(activity).indexOf("Home")).itemView.performClick();
            Served.waitFor(() -> onScreen(activity) instanceof WatchZoneFragment);
            // On a saved zone the cancel button reads Delete.
            assertEquals("Delete", ((TextView) activity.findViewById(R.id.cancel)).getText().toString());
            activity.findViewById(R.id.cancel).performClick();
            Served.waitFor(() -> listed(activity).equals(List.of("Work")));

            assertEquals(1, onServer.size());
            Map<String, String> work = onServer.values().iterator().next();
            assertEquals("Work", work.get("name"));
            // distance is the seek bar value, 10; lat goes with three decimals, so -27.47 is sent
            // as -27.470.
            assertEquals("10", work.get("distance"));
            assertEquals("false", work.get("plannedBurns"));
            assertEquals("-27.470", work.get("lat"));
            ArrayList<WatchZone> stored = FireGlobalData.getInstance().getWatchZoneData();
            assertEquals(1, stored.size());
            assertEquals("Work", stored.get(0).name);
            // The stored zone carries the same identifier the server recorded.
            assertEquals(work.get("identifier"), stored.get(0).identifier);
        }
    }

    /** add_zone on the list (shown with a token and a location), then name, distance, planned burns off, add. */
    private static void addZone(VicMainActivity activity, String name, int km) {
        // The add item appears only once the list has both a token and a location, so clicking
        // before that would find no item.
        Served.waitFor(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.add_zone) != null);
        shadowOf(activity).clickMenuItem(R.id.add_zone);
        Served.waitFor(() -> onScreen(activity) instanceof WatchZoneFragment);
        ((EditText) activity.findViewById(R.id.zonename)).setText(name);
        ((SeekBar) activity.findViewById(R.id.selector)).setProgress(km);
        activity.findViewById(R.id.permit).performClick();
        activity.findViewById(R.id.add).performClick();
    }

    private static Object onScreen(VicMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The names on the watch-zone list's rows, empty while the list is not on screen. */
    private static List<String> listed(VicMainActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.findViewById(R.id.list);
        // R.id.list may be another screen's RecyclerView; only one with the watch-zone adapter
        // counts as the list being shown.
        if (list == null || !(list.getAdapter() instanceof com.p4g.FiresLibrary.WatchZoneRecyclerViewAdapter))
            return names;
        // Measure and layout give the RecyclerView its child views; 1080 by 1920 is room for every
        // expected row.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        return names;
    }

    @Test
    public void fragmentCancelOnNewZoneSendsNothingAndEmptyNameIsSavedAsIs() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-2");
        Map<String, Map<String, String>> onServer = served.server.watchZones("device-2", "QLD");
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            openZoneAt(activity, -19.26, 146.82);
            // A zone opened from a point starts with the default name Home in the title.
            assertEquals("Watch Zone: Home", activity.getSupportActionBar().getTitle().toString());
            activity.findViewById(R.id.cancel).performClick();   // a new zone: nothing to delete
            // Cancelling pops the editor, leaving the screen that was under it.
            Served.waitFor(() -> !(onScreen(activity) instanceof WatchZoneFragment));

            openZoneAt(activity, -19.26, 146.82);
            ((EditText) activity.findViewById(R.id.zonename)).setText("");
            activity.findViewById(R.id.add).performClick();
            // The save toast marks the request as done; no delete toast shows that the earlier
            // cancel deleted nothing.
            Served.waitFor(() -> "Watch Zone saved".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowToast.showedToast("Watch Zone deleted"));
            // The empty name reaches both the server and stored data unchanged.
            assertEquals("", onServer.values().iterator().next().get("name"));
            assertEquals("", FireGlobalData.getInstance().getWatchZoneData().get(0).name);
        }
    }

    /** A device whose language writes decimals with a comma still sends the zone's point with a dot. */
    @Test
    public void zoneSavedUnderACommaLanguageSendsItsPointWithADot() {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("device-3");
        Map<String, Map<String, String>> onServer = served.server.watchZones("device-3", "QLD");
        Locale locale = Locale.getDefault();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            // Set after setup, so only the save runs under German, which writes -19.26 as -19,26.
            Locale.setDefault(Locale.GERMANY);
            openZoneAt(c.get(), -19.26, 146.82);
            c.get().findViewById(R.id.add).performClick();
            Served.waitFor(() -> !onServer.isEmpty());
            assertEquals(List.of("-19.260", "146.820"), List.of(onServer.values().iterator().next().get("lat"),
                    onServer.values().iterator().next().get("long")));
        } finally {
            // The default locale is JVM-wide, so it is put back in finally.
            Locale.setDefault(locale);
        }
    }

    /** Leaving the watch-zone list for another screen leaves nothing listening for zone updates. */
    @Test
    public void leftZoneListNoLongerListensForZoneUpdates() throws Exception {
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            Screens.openDrawer(c.get(), "Watch Zones");
            Screens.openDrawer(c.get(), "Current Fires");
            // mActions is LocalBroadcastManager's private map from action to receivers; reflection
            // is used to read it, and no entry for ZoneUpdated means no receiver for it.
            Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            assertNull(((Map<?, ?>) actions.get(LocalBroadcastManager.getInstance(c.get()))).get("ZoneUpdated"));
        }
    }

    /** As the map's long press does. */
    private static void openZoneAt(VicMainActivity activity, double lat, double lng) {
        // Put on the back stack so cancel can pop back; the editor for that point replaces the
        // main container's fragment under its tag.
        activity.getSupportFragmentManager().beginTransaction().addToBackStack(null)
                .replace(R.id.main_container, WatchZoneFragment.newInstance(lat, lng), WatchZoneFragment.TAG).commit();
        // zonename being found means the editor's view has been created.
        Served.waitFor(() -> activity.findViewById(R.id.zonename) != null);
    }

    @Test
    public void parserReadsZonesUntilAMalformedOneAndTheyParcel() throws Exception {
        // WatchZoneParser takes a URL, so the classpath resource is passed as its URL string.
        String url = WatchZonesTest.class.getClassLoader().getResource("watchzones/zones.xml").toString();
        ArrayList<WatchZone> zones = new WatchZoneParser(url).decodeWatchZoneData();

        assertEquals(2, zones.size());   // "north" ends the parse: the zone after it is lost
        WatchZone home = zones.get(0);
        assertEquals("1", home.identifier);
        assertEquals("device-1", home.androidDeviceId);
        assertEquals(new LatLng(-27.47, 153.02), home.location);
        assertEquals(Integer.valueOf(25), home.distance);
        assertFalse(home.bushFire);
        assertFalse(home.buildingFire);   // "FALSE" too
        assertTrue(home.hazardous);
        assertTrue(home.plannedBurns);    // missing reads as true
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 03:04:05"), home.lastSent);
        assertNull(home.alertLastSent);   // unparseable
        WatchZone unnamed = zones.get(1);
        assertEquals("", unnamed.name);
        // The second zone has no lastSent, so it stays null.
        assertNull(unnamed.lastSent);

        // a zone from the server has no lastSent and no on: the editor's arguments still parcel
        Parcel parcel = Parcel.obtain();
        unnamed.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Reading back has to cope with the null lastSent.
        WatchZone back = WatchZone.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("2", back.identifier);
        // The second zone's distance of 5 and its flags come back as parsed.
        assertEquals(Integer.valueOf(5), back.distance);
        assertNull(back.lastSent);
        assertFalse(back.on);
        assertTrue(back.bushFire && back.buildingFire && back.hazardous && back.plannedBurns);
    }

    @Test
    public void databaseKeepsZonesWithAndWithoutDates() throws Exception {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // Emptied first so only the zones inserted here are read back.
        db.deleteAllWatchZones();
        Date sent = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-02 03:04");
        Date alert = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-02-03 04:05");
        WatchZone dated = zone("10", "Dated");
        dated.lastSent = sent;
        dated.alertLastSent = alert;
        dated.on = true;
        dated.hazardous = false;
        db.insertWatchZone(dated);
        db.insertWatchZone(zone("11", "Undated"));

        ArrayList<WatchZone> read = db.getAllWatchZones();
        assertEquals(2, read.size());
        // Read order is not assumed: each zone is picked by its name.
        WatchZone first = read.get(0).name.equals("Dated") ? read.get(0) : read.get(1);
        WatchZone second = read.get(0) == first ? read.get(1) : read.get(0);
        assertEquals(sent, first.lastSent);
        assertEquals(alert, first.alertLastSent);
        assertTrue(first.on);
        assertFalse(first.hazardous);
        assertTrue(first.bushFire);
        // Location and distance set by zone() come back as written.
        assertEquals(new LatLng(-27.5, 153.0), first.location);
        assertEquals(Integer.valueOf(7), first.distance);
        assertEquals("11", second.identifier);
        assertNull(second.lastSent);
        assertNull(second.alertLastSent);
        assertFalse(second.on);   // NULL reads false
    }

    @Test
    public void databaseDeletesAZoneByItsId() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.deleteAllWatchZones();
        db.insertWatchZone(zone("1734231600000", "Home"));
        db.insertWatchZone(zone("1734231600001", "Work"));
        // Deletes by the identifier string; the other zone, whose id differs only in its last
        // digit, stays.
        db.deleteWatchZone("1734231600000");
        ArrayList<WatchZone> left = db.getAllWatchZones();
        assertEquals(1, left.size());
        assertEquals("Work", left.get(0).name);
    }

    /**
     * Sets identifier, name, location and distance only; every other field keeps WatchZone's
     * default.
     */
    private static WatchZone zone(String id, String name) {
        WatchZone zone = new WatchZone();
        zone.identifier = id;
        zone.name = name;
        zone.location = new LatLng(-27.5, 153.0);
        zone.distance = 7;
        return zone;
    }
}
