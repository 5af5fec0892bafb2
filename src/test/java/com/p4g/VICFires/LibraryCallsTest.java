/*
 * Drives two downloaders directly, outside the screens. GetWindForecast stores a parsed marine
 * wind forecast in WeatherGlobalData, and GetFireBoundaries fetches fire boundary KML and hands
 * the fires to a map view or a listener. Each test serves a file, or a broken body, at a fixed
 * host path through the Served rule, starts the task, then polls with Served.waitFor because the
 * work finishes later. WeatherGlobalData and GlobalData are shared singletons, so each forecast
 * test sets windForecast itself before starting.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.p4g.FiresLibrary.Fire;
import com.p4g.WeatherLibrary.GetWindForecast;
import com.p4g.WeatherLibrary.WeatherGlobalData;
import com.p4g.WeatherLibrary.WindForecast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Library calls the qld screens don't make: GetWindForecast (BOM FTP) and GetFireBoundaries (TAS KML). */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    /**
     * executeUrl is given only a file name. The file named in this path is the one Served answers,
     * and any other name finds nothing served.
     */
    private static final String FORECAST = "ftp2.bom.gov.au/anon/gen/fwo/IDQ11290.xml";
    private static final String BOUNDARIES = "www.fire.tas.gov.au/Show?pageId=boundaryKml";

    @Rule public Served served = new Served();

    @Test
    public void servedForecastFileGivesItsForecasts() throws Exception {
        served.putResource(FORECAST, "library/IDQ11290.xml");
        // Cleared so the assertions can only pass on what this download stored.
        WeatherGlobalData.getInstance().windForecast = null;
        AtomicBoolean found = new AtomicBoolean();
        // The listener only sets a flag, and waitFor polls it, so the store is read only after the
        // task has reported back.
        new GetWindForecast(RuntimeEnvironment.getApplication(), () -> found.set(true)).executeUrl("IDQ11290.xml");
        Served.waitFor(found::get);

        WindForecast forecast = WeatherGlobalData.getInstance().windForecast;
        assertEquals("Gold Coast Waters", forecast.description);
        assertEquals("A high in the Tasman Sea extends a firm ridge along the southern Queensland coast.", forecast.synopsis);
        // The second forecast's two sentences are run together with no space; the expected text
        // records exactly how the parts are joined.
        assertEquals(Arrays.asList("Southeasterly 20 to 25 knots, reaching up to 30 knots offshore.",
                "Southeasterly 15 to 20 knots.Seas 1.5 to 2 metres."), forecast.forecasts);
        assertEquals(Arrays.asList("Strong Wind Warning for Gold Coast Waters"), forecast.warnings);
        // Compared as epoch milliseconds, so the result does not depend on the device zone.
        assertEquals(1731386400000L, forecast.dateIssued.getTime());
    }

    @Test
    public void missingOrMalformedForecastFileKeepsTheStoredForecast() throws Exception {
        // The served body stops after the issue time and cannot parse as a whole document, while
        // IDQ10000.xml is not served at all.
        served.put(FORECAST, "<amoc><issue-time-utc>2024-11-12T04:40:00Z</issue-time-utc>");
        // A distinct instance checked with assertSame, so the test fails if either failed download
        // replaces or clears it.
        WindForecast stored = new WindForecast();
        WeatherGlobalData.getInstance().windForecast = stored;
        for (String name : new String[] {"IDQ10000.xml", "IDQ11290.xml"}) {
            AtomicBoolean found = new AtomicBoolean();
            new GetWindForecast(RuntimeEnvironment.getApplication(), () -> found.set(true)).executeUrl(name);
            // This wait ends only if the listener is still called when the download fails.
            Served.waitFor(found::get);
            // The file name is the message, so a failure tells which of the two downloads changed
            // the store.
            assertSame(name, stored, WeatherGlobalData.getInstance().windForecast);
        }
    }

    @Test
    public void forecastTaskWithoutAListenerStillStoresTheForecast() throws Exception {
        served.putResource(FORECAST, "library/IDQ11290.xml");
        WeatherGlobalData.getInstance().windForecast = null;
        // Without a listener there is no flag to wait on, so the test polls the store until it is
        // filled.
        new GetWindForecast(RuntimeEnvironment.getApplication()).executeUrl("IDQ11290.xml");
        Served.waitFor(() -> WeatherGlobalData.getInstance().windForecast != null);
        assertEquals("Gold Coast Waters", WeatherGlobalData.getInstance().windForecast.description);
    }

    @Test
    public void servedKmlGivesBoundariesDrawnOnTheMap() throws Exception {
        served.putResource(BOUNDARIES, "library/boundaries.kml");
        // Boundaries are drawn on a live map, so the activity is started and its map opened first;
        // the wait holds until both the fragment and its GoogleMap exist.
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            c.get().onMapSelected();
            Served.waitFor(() -> map(c) != null && map(c).map != null);
            VicMapView map = map(c);
            // Counts the polygons already drawn, so the wait below looks only for the two that the
            // KML adds.
            int drawn = map.firePolygons.size();
            // The constructor alone starts the fetch; nothing else is called.
            new GetFireBoundaries(map);
            Served.waitFor(() -> map.firePolygons.size() == drawn + 2);

            // The decoded fires are also kept in GlobalData in KML order. coordinates holds one
            // list of points per shape, and the first shape has 5 points.
            ArrayList<Fire> fires = GlobalData.getInstance().getFireBoundaries();
            assertEquals("Lake Mackintosh & Tullah", fires.get(0).incident);
            assertEquals(5, fires.get(0).coordinates.get(0).size());
            assertEquals("Ben Nevis Road, Upper Esk", fires.get(1).incident);
            assertEquals(-41.4402, fires.get(1).coordinates.get(0).get(0).latitude, 1e-4);
            assertEquals(147.7510, fires.get(1).coordinates.get(0).get(0).longitude, 1e-4);
        }
    }

    @Test
    public void missingKmlGivesNoBoundaries() {
        AtomicReference<ArrayList<Fire>> given = new AtomicReference<>();
        // The cast makes the method reference pick the listener constructor rather than the
        // map-view one.
        new GetFireBoundaries((GetFireBoundaries.OnFireBoundaryListener) given::set);
        Served.waitFor(() -> given.get() != null);
        // With nothing served, the listener still gets a list, empty rather than null.
        assertTrue(given.get().isEmpty());
        assertFalse("the warnings' fetch is not left busy", GlobalData.getInstance().alertDatainFlight);
    }

    /**
     * Finds the map fragment by its tag; it is null until the activity has shown it.
     */
    private static VicMapView map(ActivityController<VicMainActivity> c) {
        return (VicMapView) c.get().getSupportFragmentManager().findFragmentByTag(VicMapView.TAG);
    }
}
