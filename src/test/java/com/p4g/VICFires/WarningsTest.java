/*
 * Covers warnings from feed to screen. It checks the served feed listed on the Warnings screen and
 * opened into a WebView, a single update listener across visits, GetAlertData ending its fetch on
 * a failed download, and Alert surviving a Parcel. It runs each state's decoder over resource
 * files and edge inputs, checks that one bad warning or a whole broken feed fails quietly, and
 * checks the CompareAlert sort order. The static helpers main, rowText, alerts, levels and date
 * are package-visible.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.VICFires.Alert.AlertType;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    /**
     * Host and path under which the QLD warnings feed is served; put joins it onto the data
     * folder.
     */
    static final String QLD_WARNINGS = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/"
            + "OCSWarnings_PublicView/FeatureServer/0/query";

    @Rule public Served served = new Served();

    /** The served warnings list on the Warnings screen, most severe first, and a tap shows one. */
    @Test
    public void servedWarningsListAndOpen() throws Exception {
        served.putResource(QLD_WARNINGS, "warnings/qld.json");
        // Starting with no cached warnings or fires, so both rows counted below come from the
        // served file.
        GlobalData.getInstance().setAlertData(new ArrayList<>());
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ListView drawer = activity.findViewById(R.id.left_drawer);
            // The row index comes from reqOptions rather than a fixed number, so it follows
            // whatever entries this app type lists.
            int warnings = VicMainActivity.DrawerOptions.reqOptions().indexOf(VicMainActivity.DrawerOptions.WARNINGS);
            // A null view still reaches the drawer's item listener with the position.
            drawer.performItemClick(null, warnings, warnings);
            Served.waitFor(() -> main(activity) instanceof AlertListFragment);
            AlertListFragment list = (AlertListFragment) main(activity);
            // The download lands off the main thread, so the wait runs until the adapter holds
            // both warnings.
            Served.waitFor(() -> list.getListView().getAdapter().getCount() == 2);

            ListView rows = list.getListView();
            ListAdapter adapter = rows.getAdapter();
            // Watch and Act comes before Advice: most severe first, as CompareAlert orders.
            assertEquals("Bushfire Watch and Act - Mount Perry", rowText(adapter, rows, 0));
            assertEquals("Bushfire Advice - Tara", rowText(adapter, rows, 1));

            // Opens the second row, the Tara advice, whose text names the road checked below.
            rows.performItemClick(adapter.getView(1, null, rows), 1, 1);
            Served.waitFor(() -> main(activity) instanceof AlertView);
            WebView web = main(activity).requireView().findViewById(R.id.webview);
            // The alert body goes in through loadData, not a URL, so the check reads the last
            // loaded data.
            assertTrue(shadowOf(web).getLastLoadData().data.contains("Kumbarilla Road, Tara"));
        }
    }

    /** Warnings left and opened again take an update as on the first visit (one listener, not two). */
    @Test
    public void reopenedWarningsTakeAnUpdateOnce() {
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) { // nothing served: no warnings
            VicMainActivity activity = c.get();
            // Waits for the startup alert fetch to finish, so its own update can't add toasts to
            // the counts below.
            Served.waitFor(() -> !GlobalData.getInstance().alertDatainFlight);
            Screens.openDrawer(activity, "Warnings");
            // Toasts from one update after the first visit; after leaving and reopening, the same
            // broadcast must give the same count.
            int once = toastsOnUpdate(activity);
            Screens.openDrawer(activity, "Current Fires");
            Screens.openDrawer(activity, "Warnings");
            assertEquals(once, toastsOnUpdate(activity));
        }
    }

    private static int toastsOnUpdate(VicMainActivity activity) {
        // Clears the toast log so only this broadcast's toasts are counted.
        ShadowToast.reset();
        // AlertUpdated is the local broadcast the Warnings screen listens for; idling delivers it
        // and lets any toast show.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("AlertUpdated"));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount();
    }

    /** A failed download ends the fetch: the listener hears of it, and the next fetch may start. */
    @Test
    public void failedDownloadEndsTheFetch() {
        App.appType = App.AppType.NSW; // its decoder throws on no text
        try {
            AtomicBoolean told = new AtomicBoolean();
            // Constructing GetAlertData starts the fetch; nothing is served, so the download
            // fails, and told is set only if the listener receives null.
            new GetAlertData((GetAlertData.OnAlertDataListener) alerts -> told.set(alerts == null));
            Served.waitFor(told::get);
            // The in-flight flag is cleared, so a later fetch is not blocked.
            assertFalse(GlobalData.getInstance().alertDatainFlight);
        } finally {
            // Restored in finally so a failure here doesn't leave the other tests on the NSW
            // decoder.
            App.appType = App.AppType.QLD;
        }
    }

    /** An alert handed to another screen in a parcel keeps its shape, level and next update. */
    @Test
    public void parcelledAlertKeepsItsFields() throws Exception {
        Alert a = CFAAlertsParser.decodeAlerts(Served.resource("warnings/qld.json")).get(0);
        // nextUpdate is set by hand so the parcel carries a non-null date.
        a.nextUpdate = new Date(1727665200000L);
        Parcel parcel = Parcel.obtain();
        a.writeToParcel(parcel, 0);
        // Rewinds to the start so createFromParcel reads what was just written.
        parcel.setDataPosition(0);
        Alert back = Alert.CREATOR.createFromParcel(parcel);
        assertEquals(a.coordinates, back.coordinates);
        assertEquals("Advice", back.category);
        assertEquals(a.nextUpdate, back.nextUpdate);
    }

    /**
     * The fragment in the main container, which is what the screen shows.
     */
    static Fragment main(VicMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static String rowText(ListAdapter adapter, ListView rows, int position) {
        // Builds a fresh row view for the position and reads its alert text.
        return ((TextView) adapter.getView(position, null, rows).findViewById(R.id.alert)).getText().toString();
    }

    /** Each state's decoder keeps its warnings with their level, text, time and shapes (latitude first). */
    @Test
    public void decodersGiveWarnings() throws Exception {
        List<Alert> qld = CFAAlertsParser.decodeAlerts(Served.resource("warnings/qld.json"));
        Alert a = qld.get(0);
        assertEquals(AlertType.ADVICE, a.sortType);
        assertEquals("QF3-24-058812", a.identifier);
        assertEquals("<p>A bushfire is burning near Kumbarilla Road, Tara.</p><p>Smoke may affect visibility on local roads.</p>"
                + "<p>Stay informed and monitor conditions.</p>", a.webBody);
        assertEquals(new Date(1727661600000L), a.recordedDate);
        assertEquals(new LatLng(-27.25, 150.42), a.coordinates.get(0).get(0));
        assertEquals(-27.28, a.alertCentre().latitude, 1e-9);
        assertEquals(150.465, a.alertCentre().longitude, 1e-9);

        List<Alert> vic = CFAAlertsParser.decodeVICAlertData(Served.resource("warnings/vic.json"));
        assertEquals(1, vic.size()); // the plain incident is no warning
        a = vic.get(0);
        assertEquals("Gembrook", a.title);
        assertEquals(AlertType.WATCHACT, a.sortType);
        assertEquals(date("2024-12-01T14:05:00+11:00"), a.recordedDate);
        assertEquals(new LatLng(-37.95, 145.55), a.points.get(0).point);
        assertEquals(4, a.coordinates.get(0).size());

        List<Alert> nsw = NSWAlertDecoder.decodeNSWDataJsonAlert(Served.resource("warnings/nsw.json"));
        assertEquals(2, nsw.size());
        a = nsw.get(0);
        assertEquals("Emergency Warning - Wollemi National Park", a.title);
        assertEquals(AlertType.EMERGENCY, a.sortType);
        assertEquals("Leave now", a.instruction);
        assertEquals(date("2025-01-12T09:15:00+11:00"), a.recordedDate);
        assertEquals(new LatLng(-33.21, 150.72), a.points.get(0).point);
        assertEquals(new LatLng(-33.10, 150.60), a.coordinates.get(0).get(0));
        assertEquals(AlertType.ADVICE, nsw.get(1).sortType);
        assertTrue(nsw.get(1).coordinates.isEmpty()); // shapes join their alert by identifier

        List<Alert> tas = CFAAlertsParser.decodeTasAlertData(Served.resource("warnings/tas.json"));
        assertEquals(1, tas.size()); // Fingal's "changed" is not in the feed's date format: dropped
        a = tas.get(0);
        assertEquals(AlertType.EMERGENCY, a.sortType);
        assertEquals("Dolphin Sands Road, Dolphin Sands", a.locationDescription);
        assertEquals(date("2025-01-10T16:30:00+11:00"), a.recordedDate);
        assertEquals(new LatLng(-42.09, 148.12), a.points.get(0).point);
        // Features hold longitude, latitude pairs: [148.0,-41.6] comes out as LatLng(-41.6,
        // 148.0).
        a = CFAAlertsParser.decodeTasAlertData("{\"features\":[{\"properties\":{\"feedType\":\"warning\",\"title\":\"Fingal\"},"
                + "\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[[[148.0,-41.6],[148.1,-41.6],[148.0,-41.7]]]}}]}").get(0);
        assertEquals(new LatLng(-41.6, 148.0), a.coordinates.get(0).get(0)); // a polygon without a collection

        TimeZone zone = TimeZone.getDefault();
        // Brisbane is ten hours ahead of UTC, so a decoder that read the Z time as local would be
        // ten hours off.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane")); // a device away from UTC
        try {
            a = CFAAlertsParser.decodeNSWAlertData("{\"alerts\":[{\"identifier\":\"n1\",\"sent\":\"2025-01-12T09:15:00.000Z\","
                    + "\"info\":{\"event\":\"Bush Fire\",\"headline\":\"Wollemi\"}}]}").get(0);
            assertEquals(date("2025-01-12T09:15:00Z"), a.recordedDate);
        } finally {
            // The default zone is JVM-wide, so it is put back in finally.
            TimeZone.setDefault(zone);
        }
    }

    /** A warning missing a field its decoder needs is dropped alone: the warnings after it stay. */
    @Test
    public void warningMissingAFieldDropsOnlyItself() throws Exception {
        // A warning with empty properties and attributes; replaceFirst puts it ahead of the first
        // element by opening the file's first array with it.
        String bad = "[{\"properties\":{\"feedType\":\"warning\"},\"attributes\":{}},";
        // VIC still gives its one warning and QLD its two: the bad entry is dropped and the rest
        // kept.
        assertEquals(1, CFAAlertsParser.decodeVICAlertData(Served.resource("warnings/vic.json").replaceFirst("\\[", bad)).size());
        assertEquals(2, CFAAlertsParser.decodeQldAlertData(Served.resource("warnings/qld.json").replaceFirst("\\[", bad)).size());
    }

    /** A feed that is not JSON gives no warnings and throws nothing, so GetAlertData keeps the last ones. */
    @Test
    public void brokenFeedsGiveNoWarnings() {
        // An HTML error page in place of JSON, as a failing server returns.
        String page = "<html><body>503 Service Unavailable</body></html>";
        assertTrue(CFAAlertsParser.decodeAlerts(page).isEmpty());
        assertTrue(CFAAlertsParser.decodeVICAlertData(page).isEmpty());
        assertTrue(NSWAlertDecoder.decodeNSWDataJsonAlert(page).isEmpty());
        assertTrue(CFAAlertsParser.decodeTasAlertData(page).isEmpty());
    }

    /** Warnings sort most severe first, unless another sequence was saved: then the feed's order stays. */
    @Test
    public void compareAlertOrder() {
        Context context = RuntimeEnvironment.getApplication();
        // Given as category text; setCategory sets each alert's sortType from it.
        List<Alert> alerts = alerts("Advice", "Emergency Warning", "Community Update", "Watch and Act");
        Collections.sort(alerts, new CompareAlert(context));
        assertEquals(Arrays.asList(AlertType.EMERGENCY, AlertType.WATCHACT, AlertType.ADVICE, AlertType.COMMUNITYUPDATE),
                levels(alerts));

        // This constructor saves "Date" as the chosen sequence; the object itself is not kept,
        // only what it saved.
        new CompareAlert(context, "Date");
        alerts = alerts("Advice", "Emergency Warning");
        Collections.sort(alerts, new CompareAlert(context));
        // With another sequence saved, sort keeps the input order, Advice before Emergency.
        assertEquals(Arrays.asList(AlertType.ADVICE, AlertType.EMERGENCY), levels(alerts));
    }

    /**
     * One alert per level given, in that order, carrying only its category.
     */
    static List<Alert> alerts(String... levels) {
        List<Alert> alerts = new ArrayList<>();
        for (String level : levels) {
            Alert a = new Alert();
            a.setCategory(level);
            alerts.add(a);
        }
        return alerts;
    }

    static List<AlertType> levels(List<Alert> alerts) {
        List<AlertType> levels = new ArrayList<>();
        for (Alert a : alerts) levels.add(a.sortType);
        return levels;
    }

    static Date date(String iso) {
        // Parses a time with its offset, so expected dates don't depend on the default time zone.
        return Date.from(OffsetDateTime.parse(iso).toInstant());
    }
}
