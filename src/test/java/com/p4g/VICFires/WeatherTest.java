/*
 * Checks how the app turns served weather observations into Wind objects, both by calling
 * BOM.decodeResult directly and by watching the wind markers VicMainActivity draws from them. The
 * Served rule supplies the response bodies. A reading arrives either as a comma-separated row
 * (time, name, identifier, speed, gust, direction, temperature, pressure, then optional sea,
 * humidity, rain and position columns) or as a BOM observations HTML table. A station whose row
 * carries no position still gets coordinates, as Amberley's checked latitude and longitude show.
 * Two smaller tests cover Pop's midnight time parsing and WeatherGlobalData's freshness check
 * against the RefreshTime preference.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.google.android.gms.maps.model.Marker;
import com.p4g.WeatherLibrary.BOM;
import com.p4g.WeatherLibrary.GetWindData;
import com.p4g.WeatherLibrary.Pop;
import com.p4g.WeatherLibrary.WeatherGlobalData;
import com.p4g.WeatherLibrary.Wind;
import com.p4g.WeatherLibrary.WindDetailView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Weather observations: the wind server's readings as wind markers, and BOM.decodeResult's formats. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * The path key under which Served answers the app's QLD readings request; the decode tests
     * pass the same address with a scheme to decodeResult.
     */
    static final String WINDS = "winds.example/getlatestdatareadings?state=QLD";
    /**
     * served.put sets the body returned for a request path during this test.
     */
    @Rule public Served served = new Served();

    /** The wind server's rows for Brisbane (place given) and Amberley (place from the station list), ten minutes old. */
    static String readings(String brisbaneTemperature) {
        // Row times are written in UTC because decodeResult reads them as GMT;
        // decodesTheWindServersRows checks a 05:30 row against 05:30Z.
        SimpleDateFormat utc = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Ten minutes before now is 10 * 60000 ms back, so each call stamps both rows with a fresh
        // time.
        String time = utc.format(new Date(System.currentTimeMillis() - 10 * 60000));
        // Brisbane's row has all fourteen columns, ending in its latitude and longitude.
        // Amberley's row stops after pressure, so its marker position cannot come from the row.
        // Only Brisbane's temperature varies between calls, which lets the refresh step tell the
        // new data apart.
        return time + ",Brisbane,94576,8,12,135," + brisbaneTemperature + ",1012.4,,,65,0.2,-27.4808,153.0389\n"
                + time + ",Amberley,94568,14,22,270,31.5,1010.1\n";
    }

    /**
     * get() throws when no reading has that identifier, so a station the decoder dropped fails the
     * test here rather than as a null later.
     */
    static Wind station(List<Wind> winds, String identifier) {
        return winds.stream().filter(w -> identifier.equals(w.getIdentifier())).findFirst().get();
    }

    @Test
    public void servedWindDataBecomesWindMarkersThatRedrawAndOpenTheStation() throws Exception {
        // The same readings are what the map's first load fetches, so both markers must appear
        // without a refresh.
        served.put(WINDS, readings("27.1"));
        SharedPreferences prefs = MapTest.layers("WIND");
        // setup() takes the activity through create, start and resume before the map is opened.
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            VicMapView view = MapTest.openMap(activity, R.id.maplist);
            // Markers are added after the asynchronous download, so the test polls until both
            // stations have one.
            Served.waitFor(() -> view.windMarker.size() == 2);
            // In wind mode a title is the compass point, then speed and gust in knots to one
            // decimal. Brisbane's 135 degrees becomes SE with 8 and 12 giving "SE 8.0-12.0 kn";
            // Amberley's 270 becomes W.
            assertEquals(List.of("SE 8.0-12.0 kn", "W 14.0-22.0 kn"), MapTest.titles(view.map, view.windMarker));
            // Amberley's row has no position, so this longitude shows the marker was placed from
            // the station list.
            assertEquals(152.7111, MapTest.marker(view.map, view.windMarker, "W 14.0-22.0 kn").getPosition().longitude, 1e-9);

            // The temperature menu item stores the weather type in prefs and retitles the existing
            // markers without a new download.
            shadowOf(activity).clickMenuItem(R.id.temperature);
            assertEquals(Wind.WeatherType.TEMPERATURE.value, prefs.getInt(activity.getString(R.string.weatherType), -1));
            // Temperatures are rounded to whole degrees: 27.1 gives 27 and 31.5 gives 32.
            assertEquals(List.of("27\u02daC", "32\u02daC"), MapTest.titles(view.map, view.windMarker));

            // Only Brisbane's temperature changes, so waiting for "29" proves the refresh fetched
            // and redrew rather than reusing old readings.
            served.put(WINDS, readings("29.4"));
            shadowOf(activity).clickMenuItem(R.id.refresh);
            Served.waitFor(() -> MapTest.titles(view.map, view.windMarker).equals(List.of("29\u02daC", "32\u02daC")));

            // In temperature mode the title no longer names the station; the snippet still does.
            Marker brisbane = MapTest.marker(view.map, view.windMarker, "29\u02daC");
            assertEquals("Brisbane", brisbane.getSnippet());
            // Tapping the info window opens the station's WindDetailView in main_container.
            view.map.clickInfoWindow(brisbane);
            assertTrue(MapTest.shown(activity, R.id.main_container) instanceof WindDetailView);
        }
    }

    @Test
    public void decodesTheWindServersRows() {
        // Amberley's gust field is empty, and its row again stops after pressure.
        ArrayList<Wind> winds = BOM.decodeResult("http://winds.example/getlatestdatareadings?state=QLD",
                "2026/12/15 05:30,Brisbane,94576,8,12,135,27.1,1012.4,,,65,0.2,-27.4808,153.0389\n"
                        + "2026/12/15 05:40,Amberley,94568,14,,270,31.5,1010.1\n");
        Wind brisbane = station(winds, "94576");
        assertEquals("Brisbane", brisbane.getName());
        // The row's time is taken as UTC with no zone shift.
        assertEquals(Date.from(java.time.Instant.parse("2026-12-15T05:30:00Z")), brisbane.getGMTTime());
        assertEquals(8f, brisbane.getWindKn(), 0);
        assertEquals(12f, brisbane.getGustKn(), 0);
        // The 135-degree bearing is reported as the ordinal SE.
        assertEquals("SE", brisbane.getDirectionOrdinal());
        assertEquals(27.1f, brisbane.getTemperature(), 0);
        assertEquals(1012.4f, brisbane.getPressure(), 0);
        assertEquals(65f, brisbane.getHumidity(), 0);
        // Rain stays the text from the row rather than a number.
        assertEquals("0.2", brisbane.getRain());
        // Latitude is read from the thirteenth column of Brisbane's row.
        assertEquals(-27.4808, brisbane.latitude, 0);

        Wind amberley = station(winds, "94568");
        // An empty gust column gives null, not zero, so callers can tell "no gust" from a calm
        // reading.
        assertNull(amberley.getGustKn());
        assertEquals(31.5f, amberley.getTemperature(), 0);
        assertEquals(1010.1f, amberley.getPressure(), 0);
        // Neither coordinate is in Amberley's row, so both come from the station list by
        // identifier.
        assertEquals(-27.6297, amberley.latitude, 0);
        assertEquals(152.7111, amberley.longitude, 0);
    }

    @Test
    public void decodesSeaColumnsAfterAUkFeed() {
        // A UK feed with a different column layout is decoded first. The QLD row after it must
        // still be read in the QLD layout, so the feed decoded earlier must not change how later
        // text is read.
        BOM.decodeResult(GetWindData.SCWINDSURL, "2026/12/15 05:30,EGLL,8,12,135,11.0,1012.4\n");
        Wind seaway = station(BOM.decodeResult("http://winds.example/getlatestdatareadings?state=QLD",
                "2026/12/15 05:30,Gold Coast Seaway,40764,8,12,135,24.1,1012.4,22.5,1.3,70,0.0\n"), "40764");
        assertEquals("Gold Coast Seaway", seaway.getName());
        assertEquals(24.1f, seaway.getTemperature(), 0);
        assertEquals(22.5f, seaway.getSeaTemperature(), 0);
        assertEquals(1.3f, seaway.getTideHeight(), 0);
        assertEquals(70f, seaway.getHumidity(), 0);
    }

    @Test
    public void popTimeJustAfterMidnight() {
        Pop pop = new Pop();
        // "01/12:30am" is day 01 at 12:30 am. 12 am must become hour 0, not 12, or the reading
        // would land half a day late.
        pop.setPopTime("01/12:30am", "EST");
        // Brisbane time is UTC+10 year-round, matching the EST label passed in, so the hour and
        // minute read back unchanged.
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Australia/Brisbane"));
        time.setTime(pop.getPopGMTTime());
        assertEquals(List.of(0, 30), List.of(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
    }

    @Test
    public void decodesABomObservationsPage() {
        // The HTML gives only day/time, so the page is built with today's Brisbane day,
        // zero-padded, and the decoder must supply month and year.
        Calendar brisbaneNow = Calendar.getInstance(TimeZone.getTimeZone("Australia/Brisbane"));
        String day = String.format("%02d", brisbaneNow.get(Calendar.DAY_OF_MONTH));
        // Each station row carries the station key in the th id, the identifier as the number in
        // the link's file name, and the name as the link text. The cells follow in this order:
        // time, temperature, direction, speed, gust, pressure and rain since 9am.
        String row = "<tr class=\"rowleftcolumn\"><th id=\"tQLD-station-%s\" class=\"rowleftcolumn\"><a href=\"/products/IDQ60901/IDQ60901.%s.shtml\">%s</a></th>"
                + "<td headers=\"tQLD-datetime\">" + day + "/%s</td><td headers=\"tQLD-tmp\">%s</td><td headers=\"tQLD-wind-dir\">%s</td>"
                + "<td headers=\"tQLD-wind-spd-kts\">%s</td><td headers=\"tQLD-wind-gust-kts\">%s</td><td headers=\"tQLD-press\">%s</td>"
                + "<td headers=\"tQLD-rainsince9am\">%s</td></tr>\n";
        // The header's EST acronym names the time zone of the times. The colspan row is a region
        // heading, not a station, and must yield no reading.
        String page = "<table><thead><tr><th id=\"tQLD-station\">Station</th><th id=\"tQLD-datetime\">Date/Time<br>"
                + "<acronym title=\"Eastern Standard Time\">EST</acronym></th></tr></thead><tbody>\n"
                + "<tr><td class=\"rowlevel1\" colspan=\"16\"><a name=\"brisbane\">Brisbane</a></td></tr>\n"
                + String.format(row, "brisbane", "94576", "Brisbane", "02:30pm", "27.1", "SE", "8", "12", "1012.4", "0.2")
                + String.format(row, "amberley", "94568", "Amberley", "02:00pm", "31.5", "W", "14", "-", "1010.1", "-")
                + String.format(row, "archerfield", "94575", "Archerfield", "02:30pm", "28.0", "E", "6", "9", "1012.0", "0.0")
                + "</tbody></table>";
        // The observations-page address tells decodeResult to read HTML instead of comma-separated
        // rows.
        ArrayList<Wind> winds = BOM.decodeResult("http://www.bom.gov.au/qld/observations/qldall.shtml", page);

        Wind brisbane = station(winds, "94576");
        assertEquals("Brisbane", brisbane.getName());
        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("Australia/Brisbane"));
        time.setTime(brisbane.getGMTTime());
        // "02:30pm" on today's day must come back as 14:30 in Brisbane on the same day.
        assertEquals(List.of(brisbaneNow.get(Calendar.DAY_OF_MONTH), 14, 30),
                List.of(time.get(Calendar.DAY_OF_MONTH), time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE)));
        assertEquals(27.1f, brisbane.getTemperature(), 0);
        // The HTML gives the direction as a compass point; SE is stored as 135 degrees.
        assertEquals(135f, brisbane.getDirection(), 0);
        assertEquals(8f, brisbane.getWindKn(), 0);
        assertEquals(12f, brisbane.getGustKn(), 0);
        assertEquals(1012.4f, brisbane.getPressure(), 0);
        assertEquals("0.2", brisbane.getRain());
        // The page has no coordinates, so Brisbane's longitude comes from the station list, as
        // with Amberley's rows.
        assertEquals(153.0389, brisbane.longitude, 0);

        Wind amberley = station(winds, "94568");
        // A "-" cell gives null for both gust and rain.
        assertNull(amberley.getGustKn());
        assertNull(amberley.getRain());
        assertEquals(-27.6297, amberley.latitude, 0);
    }

    @Test
    public void windDataIsRecentForTheRefreshTimeSetting() {
        WeatherGlobalData data = WeatherGlobalData.getInstance();
        // A one-row reading is enough because only the stored update time and RefreshTime matter
        // here.
        data.setWindData(BOM.decodeResult("http://winds.example/getlatestdatareadings?state=QLD", "2026/12/15 05:30,Brisbane,94576,8,12,135\n"));
        SharedPreferences prefs = MapTest.layers();
        // The last-update time is stored in WeatherGlobalData's own DATEFORMAT, ten minutes ago.
        prefs.edit().putString(WeatherGlobalData.WINDUPDATED, new SimpleDateFormat(WeatherGlobalData.DATEFORMAT)
                .format(new Date(System.currentTimeMillis() - 10 * 60000))).putInt("RefreshTime", 30).commit();
        // Ten minutes old counts as recent under a RefreshTime of 30 but not under 0.
        assertTrue(data.windUpdatedRecently());
        prefs.edit().putInt("RefreshTime", 0).commit();
        assertFalse(data.windUpdatedRecently());
    }
}
