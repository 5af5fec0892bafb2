/*
 * Tests the satellite hotspot layer. mapWithAHotspot serves a hotspot GML file at the exact WFS
 * query the app builds, turns the satellite layer on and opens the map; tests then check the
 * marker, its info window, the FireData screen it opens and the filter toggle. Other tests call
 * SatelliteParserSax directly on served XML to check which features it keeps, which fields it
 * reads, how it handles time zones, and that a SatFire survives parcelling. The app field holds
 * the started activity so the After method can close it.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.Marker;
import com.p4g.FiresLibrary.DetailLine;
import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.SatFire;
import com.p4g.FiresLibrary.SatelliteParserSax;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Satellite hotspots: the DEA WFS's GML as markers by fire power that open FireData, and the parser's rules. */
@RunWith(RobolectricTestRunner.class)
public class SatelliteTest {
    @Rule public Served served = new Served();
    /**
     * Set only by mapWithAHotspot and stays null in the parser-only tests, which is why close
     * checks it.
     */
    ActivityController<VicMainActivity> app;

    /** The WFS request GetSatData sends for QLD's hotspots of yesterday and today, as it builds it. */
    static String query() {
        // The dates are recomputed at test time in the default time zone, so the served key
        // matches the app's request only when both are built on the same day: a run on day D asks
        // for D minus one day at 00:00:00 up to D at 23:59:59.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();
        String today = day.format(now.getTime());
        // Calendar.add carries over month and year boundaries, so yesterday is right on the first
        // of a month.
        now.add(Calendar.DAY_OF_MONTH, -1);
        // The scheme is left off the key, and spaces and quotes appear already encoded as %20 and
        // raw quotes, matching the request string the app sends.
        return "hotspots.dea.ga.gov.au/geoserver/wfs?service=WFS&version=1.1.0&request=GetFeature&typeName=hotspots&outputFormat=GML3"
                + "&CQL_FILTER=australian_state='QLD'%20AND%20datetime%20BETWEEN%20" + day.format(now.getTime()) + "T00:00:00%20AND%20"
                + today + "T23:59:59%20AND%20confidence%20>%2050";
    }

    /** Serves the hotspots, starts the app with satellites on and opens the map once its hotspot marker is on. */
    VicMapView mapWithAHotspot() throws Exception {
        // Registered before the activity starts so that the app's first hotspot fetch finds it.
        served.putResource(query(), "map/hotspots.xml");
        MapTest.layers("SATELLITES");
        app = Robolectric.buildActivity(VicMainActivity.class).setup();
        VicMapView view = MapTest.openMap(app.get(), R.id.maplist);
        // Hotspots load asynchronously; the wait returns once exactly one hotspot marker is on the
        // map.
        Served.waitFor(() -> view.satMarker.size() == 1);
        return view;
    }

    @After
    public void close() {
        // Closing the controller tears the activity down so it does not carry into the next test.
        if (app != null) app.close();
    }

    @Test
    public void aServedHotspotBecomesAMarkerByItsPowerThatOpensFireData() throws Exception {
        VicMapView view = mapWithAHotspot();
        VicMainActivity activity = app.get();
        Marker hotspot = MapTest.marker(view.map, view.satMarker, "Satellite: NOAA 20");
        // The snippet is the fire power with one decimal and a unit; the info-window icon is the
        // drawable for the 240 to 250 band, which 245.3 falls in.
        assertEquals("245.3 Megawats", hotspot.getSnippet());
        MapTest.showInfoWindow(view, hotspot, R.drawable.frp_240_to_250);

        // Clicking the info window opens FireData and makes the hotspot the global current fire,
        // the same instance that satMarker holds, as assertSame checks.
        view.map.clickInfoWindow(hotspot);
        ListFragment detail = (ListFragment) MapTest.shown(activity, R.id.main_container);
        assertTrue(detail instanceof FireData);
        assertSame(view.satMarker.get(hotspot.getId()), FireGlobalData.fire);
        // Collects every detail line's value: power per square km, confidence as a percentage,
        // temperature in degrees Celsius, and the satellite and sensor names.
        List<String> values = IntStream.range(0, detail.getListAdapter().getCount())
                .mapToObj(i -> ((DetailLine) detail.getListAdapter().getItem(i)).getDlValue()).collect(Collectors.toList());
        assertTrue(values.toString(), values.containsAll(List.of("245.3 MegaWatts per square km", "90 %", "76.9 °C", "NOAA 20", "VIIRS")));
    }

    /** Ticks the filter screen's box for a layer and goes back to the map, which then applies the filter. */
    static void filter(VicMainActivity activity, String layer) {
        // Opens the filter screen from the options menu.
        shadowOf(activity).clickMenuItem(R.id.newfilter);
        RecyclerView list = (RecyclerView) MapTest.shown(activity, R.id.main_container).requireView();
        // A spec of 0 is UNSPECIFIED, and the tall layout lets every filter row be created so the
        // wanted one is found.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Clicks the on/off control of each row whose label matches; calling filter again for
            // the same layer toggles it back.
            if (((TextView) row.findViewById(R.id.filter_name)).getText().toString().equals(layer)) {
                row.findViewById(R.id.filter_onoff).performClick();
            }
        }
        // Popping the back stack returns to the map, which applies the changed filter.
        activity.getSupportFragmentManager().popBackStackImmediate();
    }

    @Test
    public void theFilterTakesHotspotsOffAndFetchesThemAgainWhenBackOn() throws Exception {
        VicMapView view = mapWithAHotspot();
        VicMainActivity activity = app.get();
        filter(activity, "Satellites");
        assertEquals(List.of(), MapTest.titles(view.map, view.satMarker));

        // A different file is served before turning satellites back on, so a TERRA marker can only
        // come from a fresh fetch, not from markers kept aside.
        served.putResource(query(), "map/hotspots-later.xml");
        filter(activity, "Satellites");
        Served.waitFor(() -> MapTest.titles(view.map, view.satMarker).equals(List.of("Satellite: TERRA")));
    }

    @Test
    public void parserKeepsHotspotsOverFiftyMegawattsAndReadsTheirFields() throws Exception {
        served.putResource("hotspots.dea.ga.gov.au/geoserver/wfs", "map/hotspots.xml");
        // The served key is host and path only, which the URL's query string does not change.
        ArrayList<SatFire> hotspots = new SatelliteParserSax("https://hotspots.dea.ga.gov.au/geoserver/wfs?service=WFS").parse();

        // Only features with power over 50 are kept, in document order, so 50.5 is the lowest that
        // remains.
        assertEquals(Arrays.asList(245.3f, 120.0f, 50.5f), hotspots.stream().map(h -> h.frp).collect(Collectors.toList()));
        // A hotspot without a confidence element keeps a null confidence rather than zero.
        assertEquals(Arrays.asList(90f, 75f, null), hotspots.stream().map(h -> h.confidence).collect(Collectors.toList()));
        // Temperatures are rounded to two decimals before comparing, since the float values hold
        // 76.85 and 58.35 only approximately; a missing temperature stays null.
        assertEquals(Arrays.asList(76.85f, 58.35f, null), hotspots.stream()
                .map(h -> h.temperatureCelcius == null ? null : Math.round(h.temperatureCelcius * 100) / 100f).collect(Collectors.toList()));
        SatFire first = hotspots.get(0);
        assertEquals(List.of("NOAA 20", "VIIRS", "245.3"), List.of(first.satellite, first.sensor, first.frpString));
        assertEquals(List.of(-25.9, 151.3), List.of(first.latitude, first.longitude));
        assertEquals("Geoscience Australia - Sentinel", first.source);
    }

    /** A hotspot keeps none of the fields of the one before it, and its time is read as the UTC it is. */
    @Test
    public void eachHotspotHasOnlyItsOwnFieldsAndItsUtcTime() throws Exception {
        // Three features: one with time, power and confidence, one with only a power of 60, and
        // one with no power. The second must not inherit the first's confidence or time, and the
        // third, lacking power, is dropped.
        String spot = "<public:hotspots><public:latitude>-24.8</public:latitude><public:longitude>150.1</public:longitude>";
        served.put("hotspots.dea.ga.gov.au/geoserver/wfs", "<wfs:FeatureCollection xmlns:wfs=\"http://www.opengis.net/wfs\" "
                + "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:public=\"http://sentinel.ga.gov.au/geoserver/public\"><gml:featureMembers>"
                + spot + "<public:datetime>2024-12-14T04:05:00Z</public:datetime><public:power>120.0</public:power>"
                + "<public:confidence>75</public:confidence></public:hotspots>"
                + spot + "<public:power>60</public:power></public:hotspots>"
                + spot + "</public:hotspots></gml:featureMembers></wfs:FeatureCollection>");
        // The default zone is moved off UTC so that reading the Z time as local would shift the
        // instant; the finally block restores it for other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Brisbane"));
        try {
            ArrayList<SatFire> hotspots = new SatelliteParserSax("https://hotspots.dea.ga.gov.au/geoserver/wfs?service=WFS").parse();
            assertEquals(Arrays.asList(120.0f, 60f), hotspots.stream().map(h -> h.frp).collect(Collectors.toList()));
            // toInstant prints in UTC, so the string equals the input only if the trailing Z was
            // honoured.
            assertEquals("2024-12-14T04:05:00Z", hotspots.get(0).dateTime.toInstant().toString());
            assertNull(hotspots.get(1).confidence);
            assertNull(hotspots.get(1).dateTime);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A hotspot comes back whole from a parcel, as a saved screen's fire does. */
    @Test
    public void aHotspotParcelsWithItsFields() throws Exception {
        served.putResource("hotspots.dea.ga.gov.au/geoserver/wfs", "map/hotspots.xml");
        SatFire hotspot = new SatelliteParserSax("https://hotspots.dea.ga.gov.au/geoserver/wfs?service=WFS").parse().get(0);
        // Writes and reads back through one parcel, rewinding to position 0 in between, the way
        // saved state is restored.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(hotspot, 0);
        parcel.setDataPosition(0);
        SatFire back = parcel.readParcelable(SatFire.class.getClassLoader());
        parcel.recycle();
        assertEquals(List.of("NOAA 20", "VIIRS", "245.3", "-25.9"), List.of(back.satellite, back.sensor, back.frpString, "" + back.latitude));
        assertEquals(List.of(245.3f, 90f), List.of(back.frp, back.confidence));
        // copy() is checked as well, by its power matching the parcelled one.
        assertEquals(back.frp, hotspot.copy().frp);
    }
}
