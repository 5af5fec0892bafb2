/*
 * Tests the wind station detail screens against served readings, history and MetEye forecast
 * pages. openStation loads the QLD readings through GetWindData into WeatherGlobalData and selects
 * a station as a marker tap would, and openGraph then opens its history graph. The graph draws
 * base wind, gust and a forecast line, and the menus switch between wind, temperature and pressure
 * and among speed units. Speed units live in preferences through Convert, so knots is restored
 * around every test. Other tests cover broadcast updates after closing and rotating, parcelling a
 * reading with no time, sharing, and the CSV, HTML and unit decoders on their own.
 */
package com.p4g.WeatherLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.model.LatLng;
import com.p4g.VICFires.Served;
import com.p4g.VICFires.VicMainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Wind station detail: readings, refresh, history graph with the MetEye forecast, details, share. */
@RunWith(RobolectricTestRunner.class)
public class WindDetailTest {
    /**
     * served.put sets the body the app receives for a request path during this test.
     */
    @Rule public Served served = new Served();

    /** MetEye's day table: times, temperatures, directions, speeds (data-kts), one row each. */
    static final String METEYE_DAY = "<table><tr><th>Time</th><th>9.00 am</th><th class=\"last\">3.00 pm</th></tr>\n"
            + "<tr><td class=\"l\">Temperature</td><td>21</td><td>27</td></tr>\n"
            + "<tr><td class=\"l\">Wind direction</td><td class=\"d\">SE</td><td class=\"d\">E</td></tr>\n"
            + "<tr><td class=\"l\">Wind speed</td><td data-kts=\"9\">9</td><td data-kts=\"15\">15</td></tr>\n</table>";

    /**
     * Running before and after every test puts the preference Convert reads back to knots, so a
     * test that switches units cannot change another's numbers.
     */
    @Before
    @After
    public void knots() {
        Convert.setSpeedUnit(RuntimeEnvironment.getApplication(), Convert.SpeedUnit.KNOTS);
    }

    /**
     * Times are written in UTC, as the readings decoders read them.
     */
    static String utc(long minutesAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /** Brisbane Airport (94578, placed by the app's station list) in the QLD readings, its history and forecast. */
    void serveStation() throws Exception {
        // Two stations in the QLD readings; Brisbane Airport's row has no position, so it is
        // placed from the station list.
        served.put("winds.example/getlatestdatareadings?state=QLD", utc(10) + ",Brisbane Airport,94578,12,18,90,25.5,1012.0\n"
                + utc(10) + ",Archerfield,94575,8,10,180,24.0,1013.0\n");
        // The single-station reading answers refreshdata; it is newer and has speed 14 and gust
        // 20, so a refreshed row is easy to see.
        served.put("winds.example/getlatestdatareadings?name=94578", utc(5) + ",Brisbane Airport,94578,14,20,95,26.5,1011.0\n");
        // History rows are time, speed, gust, direction, temperature and pressure, two and then
        // one hour and half an hour ago.
        served.put("winds.example/gethistorydatareadings?name=94578",
                utc(120) + ",10,15,80,24.0,1013.0\n" + utc(60) + ",11,16,85,25.0,1012.5\n" + utc(30) + ",13,19,90,26.0,1012.0\n");
        // The landing page supplies the DC.Date and BoM.Token values that the forecast requests
        // take as arguments.
        served.put("www.bom.gov.au/australia/meteye/index.html",
                "<html><head><meta name=\"DC.Date\" content=\"2024-05-01T10:00:00\" /><meta name=\"BoM.Token\" content=\"tok\" />\"</head></html>");
        // The forecast is served for the station's position as the app requests it. Having no day
        // in its key, it answers every day's request.
        served.put("www.bom.gov.au/australia/meteye/forecast.php?lat=-27.39&lon=153.13", METEYE_DAY);
    }

    static Fragment shown(AppCompatActivity a) {
        // Whatever fragment fills main_container is what the phone layout is showing.
        return a.getSupportFragmentManager().findFragmentById(com.p4g.VICFires.R.id.main_container);
    }

    /** The station's marker tapped on a phone (VicMapClick → onWindSelected) once the served readings are in. */
    static WindDetailView openStation(VicMainActivity a) {
        // Emptying the readings first makes the wait below depend on this download, not on data
        // left by an earlier test.
        WeatherGlobalData.getInstance().setWindData(new ArrayList<>());
        new GetWindData(a).executeRequest("QLD");
        Served.waitFor(() -> WeatherGlobalData.getInstance().findWind("94578") != null);
        // Calling onWindSelected directly takes the same path a marker tap ends in.
        a.onWindSelected(WeatherGlobalData.getInstance().findWind("94578"));
        Served.waitFor(() -> shown(a) instanceof WindDetailView);
        return (WindDetailView) shown(a);
    }

    /** The station opened, then its history. */
    static WindHistoryGraph openGraph(VicMainActivity a) {
        openStation(a);
        // The history item replaces the detail with the graph, which then fetches history and
        // forecast asynchronously.
        shadowOf(a).clickMenuItem(R.id.historynew);
        Served.waitFor(() -> shown(a) instanceof WindHistoryGraph);
        WindHistoryGraph graph = (WindHistoryGraph) shown(a);
        // Three data sets means base wind, gust and the forecast line are all drawn.
        Served.waitFor(() -> graph.mChart.getLineData() != null && graph.mChart.getLineData().getDataSets().size() == 3);
        return graph;
    }

    static List<Float> ys(ILineDataSet set) {
        List<Float> ys = new ArrayList<>();
        for (Entry e : set.getEntries()) ys.add(e.getY());
        return ys;
    }

    static List<ILineDataSet> sets(WindHistoryGraph graph) {
        return graph.mChart.getLineData().getDataSets();
    }

    static String row(WindDetailView detail, int i) {
        // Row 0 holds the station name and row 1 the current speed range.
        return ((WindDetailLine) detail.getListView().getItemAtPosition(i)).getDlValue();
    }

    @Test
    public void stationGraphShowsServedHistoryAndForecast() throws Exception {
        serveStation();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            WindDetailView detail = openStation(a);
            assertEquals("Brisbane Airport", row(detail, 0));

            shadowOf(a).clickMenuItem(R.id.refreshdata);
            // After refreshdata, row 1 must show the single-station reading's 14.0-20.0 instead of
            // the first load's 12 and 18.
            Served.waitFor(() -> row(detail, 1).contains("14.0-20.0"));

            WindHistoryGraph graph = openGraph(a);
            List<ILineDataSet> sets = sets(graph);
            // Base wind comes from the history rows in time order.
            assertEquals(Arrays.asList(10f, 11f, 13f), ys(sets.get(0)));
            // The x axis is in minutes: readings taken 120 and 60 minutes ago sit 60 apart.
            assertEquals(60f, sets.get(0).getEntries().get(1).getX() - sets.get(0).getEntries().get(0).getX(), 0);
            assertEquals(Arrays.asList(15f, 16f, 19f), ys(sets.get(1)));
            assertEquals("Forecast Wind(kn)", sets.get(2).getLabel());
            // The served day table answers each day's request, so its 9 and 15 knot speeds appear
            // once per day, three times.
            assertEquals(Arrays.asList(9f, 15f, 9f, 15f, 9f, 15f), ys(sets.get(2)));
        }
    }

    @Test
    public void closedStationTakesNoMoreUpdates() throws Exception {
        serveStation();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            WindDetailView detail = openStation(a);
            // Popping the back stack closes the detail; the reference kept in detail lets the test
            // check it afterwards.
            a.getSupportFragmentManager().popBackStack();
            Served.waitFor(() -> !(shown(a) instanceof WindDetailView));
            detail.scrData.clear();
            // sendBroadcastSync delivers at once, so an empty scrData right after proves the
            // closed detail stopped listening.
            LocalBroadcastManager.getInstance(a).sendBroadcastSync(new Intent("WindUpdated"));
            assertTrue(detail.scrData.isEmpty());
        }
        try (ActivityController<WindDetailActivity> d = Robolectric.buildActivity(WindDetailActivity.class).setup()) {
            d.recreate(); // a rotation: the restored detail still takes them
            // After recreate, the detail must be looked up again, since the old fragment instance
            // is gone.
            WindDetailView rotated = (WindDetailView) d.get().getSupportFragmentManager().findFragmentById(R.id.content_wind_frag2);
            rotated.scrData.clear();
            LocalBroadcastManager.getInstance(d.get()).sendBroadcastSync(new Intent("WindUpdated"));
            // The restored detail still listens, so the update refills its data.
            assertFalse(rotated.scrData.isEmpty());
        }
    }

    @Test
    public void detailsScreenBeforeAnyStation() throws Exception {
        // a fresh start: no station shown yet, no readings
        java.lang.reflect.Field shownWind = WindDetailView.class.getDeclaredField("wind");
        // The shown station is a static field, so setting it to null through reflection recreates
        // a fresh start for this process.
        shownWind.setAccessible(true);
        shownWind.set(null, null);
        WeatherGlobalData.getInstance().setWindData(new ArrayList<>());
        try (ActivityController<WindDetailActivity> d = Robolectric.buildActivity(WindDetailActivity.class).setup()) {
            Served.waitFor(() -> true);
            MenuBuilder menu = new MenuBuilder(d.get());
            d.get().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            // The share item is still created with no station and no readings.
            assertNotNull(menu.findItem(R.id.menu_item_share));
        }
    }

    @Test
    public void readingWithoutATimeShowsAndTravels() throws Exception {
        // The row's time field is empty.
        served.put("winds.example/getlatestdatareadings?state=QLD", ",Brisbane Airport,94578,12,18,90,25.5,1012.0\n");
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            WindDetailView detail = openStation(a);
            Wind wind = WeatherGlobalData.getInstance().findWind("94578");
            // Building row 1 with no reading time must still give a view.
            assertNotNull(detail.getListAdapter().getView(1, null, detail.getListView()));
            // With no time there is no age to compute, so null.
            assertNull(wind.calcTimeDiff());

            // as a rotation saves it
            Parcel parcel = Parcel.obtain();
            // Writing and then reading back from position 0 copies the reading the way saved state
            // would.
            wind.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Wind back = Wind.CREATOR.createFromParcel(parcel);
            assertNull(back.getGMTTime());
            // The reference "Brisbane" survives the round trip along with the missing time.
            assertEquals("Brisbane", back.getRefrence());
        }
    }

    @Test
    public void forecastBeforeHistoryKeepsTheForecastLine() throws Exception {
        serveStation();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            WindHistoryGraph graph = openGraph(c.get());
            // Calling onWindHistoryDataFound again after the forecast has arrived must redraw
            // without losing the forecast line.
            graph.onWindHistoryDataFound();
            assertEquals(3, sets(graph).size());
            assertEquals("Forecast Wind(kn)", sets(graph).get(2).getLabel());
        }
    }

    @Test
    public void windAxisKeepsTheScaleOfItsUnit() throws Exception {
        serveStation();
        // Higher history speeds, up to a gust of 45 kn, set the axis range for this test.
        served.put("winds.example/gethistorydatareadings?name=94578", utc(60) + ",25,40,80,24.0,1013.0\n" + utc(30) + ",28,45,90,26.0,1012.0\n");
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            WindHistoryGraph graph = openGraph(a);
            // In knots the left axis tops out at 60.
            assertEquals(60f, graph.mChart.getAxisLeft().getAxisMaximum(), 0);
            // In km/h, 45 kn is about 83, and the axis grows to 100 to keep a round top in that
            // unit.
            shadowOf(a).clickMenuItem(R.id.kmh);
            // 45 kn is 83 km/h
            assertEquals(100f, graph.mChart.getAxisLeft().getAxisMaximum(), 0);
        }
    }

    @Test
    public void pressureGraphBeforeAnyHistory() throws Exception {
        serveStation();
        // With the history file removed and the stored history cleared, the graph has no history
        // to draw.
        java.nio.file.Files.delete(served.data.resolve("winds.example/gethistorydatareadings?name=94578"));
        WeatherGlobalData.getInstance().windHistory = null;
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            openStation(a);
            shadowOf(a).clickMenuItem(R.id.historynew);
            Served.waitFor(() -> shown(a) instanceof WindHistoryGraph);
            shadowOf(a).clickMenuItem(R.id.pressure);
            // Switching to pressure with no history leaves the chart with no line data instead of
            // failing.
            assertNull(((WindHistoryGraph) shown(a)).mChart.getLineData());
        }
    }

    @Test
    public void graphTypeAndUnitMenusRedraw() throws Exception {
        serveStation();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            WindHistoryGraph graph = openGraph(a);

            shadowOf(a).clickMenuItem(R.id.temperature);
            // Temperature mode draws history temperatures, then the forecast's 21 and 27 for each
            // of the three days.
            assertEquals(Arrays.asList(24f, 25f, 26f), ys(sets(graph).get(0)));
            assertEquals(Arrays.asList(21f, 27f, 21f, 27f, 21f, 27f), ys(sets(graph).get(1)));

            shadowOf(a).clickMenuItem(R.id.pressure);
            // Pressure has no forecast line, so only one data set is drawn.
            assertEquals(1, sets(graph).size());
            assertEquals(Arrays.asList(1013f, 1012.5f, 1012f), ys(sets(graph).get(0)));

            // The graph is set back to wind before the unit changes so wind labels and values are
            // checked.
            shadowOf(a).clickMenuItem(R.id.windspeed);
            shadowOf(a).clickMenuItem(R.id.kmh);
            assertEquals("Base Wind(km/h)", sets(graph).get(0).getLabel());
            // The first base reading is 10 kn; times 1.852 gives 18.52 km/h.
            assertEquals(18.52f, sets(graph).get(0).getEntries().get(0).getY(), 0.01);
            // The forecast's first 9 kn becomes 16.67 km/h, so forecast speeds are converted as
            // well.
            assertEquals(16.67f, sets(graph).get(2).getEntries().get(0).getY(), 0.01);

            shadowOf(a).clickMenuItem(R.id.ms);
            // 10 kn is about 5.14 m/s.
            assertEquals(5.14f, sets(graph).get(0).getEntries().get(0).getY(), 0.01);
        }
    }

    @Test
    public void detailsOpenOnPhoneWithRadarStateAndShareSendsText() throws Exception {
        serveStation();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            openGraph(a);
            // the state RadarListView saves is the one the details screen gets
            PreferenceManager.getDefaultSharedPreferences(a).edit().putString(a.getString(R.string.radar_state), "NSW").commit();
            // Details starts WindDetailActivity, passing the state stored under radar_state as a
            // State extra.
            shadowOf(a).clickMenuItem(R.id.details);
            Intent details = shadowOf(a).getNextStartedActivity();
            assertEquals(WindDetailActivity.class.getName(), details.getComponent().getClassName());
            assertEquals("NSW", ((State) details.getParcelableExtra("State")).shortName);

            // Building the activity from the captured intent gives it the same State extra.
            try (ActivityController<WindDetailActivity> d = Robolectric.buildActivity(WindDetailActivity.class, details).setup()) {
                WindDetailActivity w = d.get();
                WindDetailView detail = (WindDetailView) w.getSupportFragmentManager().findFragmentById(R.id.content_wind_frag2);
                // Row 0 still names the station selected earlier, with no new selection in this
                // activity.
                assertEquals("Brisbane Airport", row(detail, 0));

                // A made-up activity that accepts plain-text SEND gives the share submenu at least
                // one entry.
                ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Send");
                shadowOf(w.getPackageManager()).addActivityIfNotPresent(mail);
                IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
                send.addCategory(Intent.CATEGORY_DEFAULT);
                send.addDataType("text/plain");
                shadowOf(w.getPackageManager()).addIntentFilterForActivity(mail, send);
                // The options menu is built by hand so its share item can be opened and its first
                // target picked.
                MenuBuilder menu = new MenuBuilder(w);
                w.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
                MenuItem share = menu.findItem(R.id.menu_item_share);
                menu.performItemAction(share, 0);
                menu.performItemAction(share.getSubMenu().getItem(0), 0);
                Intent sent = shadowOf(w).getNextStartedActivity();
                assertEquals(Intent.ACTION_SEND, sent.getAction());
                // The shared text begins with the station's name; the whole text is the failure
                // message.
                assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Wind at Brisbane Airport is "));
            }
        }
    }

    /** Runs GetWindHistory on the served text (null: no longer served) and returns what it stored. */
    ArrayList<Wind> history(String csv) throws Exception {
        // A station number not used elsewhere in these tests, with its own history path.
        String path = "winds.example/gethistorydatareadings?name=40913";
        if (csv != null) served.put(path, csv);
        else java.nio.file.Files.delete(served.data.resolve(path));
        Wind station = new Wind();
        station.setIdentifier("40913");
        boolean[] done = {false};
        // The callback runs once decoding is done, whether or not the request succeeded.
        new GetWindHistory(RuntimeEnvironment.getApplication(), () -> done[0] = true, station);
        Served.waitFor(() -> done[0]);
        // GetWindHistory stores its result in the shared windHistory; it is not passed to the
        // callback.
        return WeatherGlobalData.getInstance().windHistory;
    }

    @Test
    public void historyCsvDecoding() throws Exception {
        // The first row is complete. The second has an unreadable speed, an empty gust, a
        // compass-point direction and no further columns. The third has an unreadable time.
        ArrayList<Wind> rows = history("2024/05/01 23:30,12.5,18,270,15.2,1013.4\n2024/05/01 23:40,x,,NW\nbad date,3\n");
        // Rows with bad fields are kept, not dropped, so there are three.
        assertEquals(3, rows.size());
        Wind full = rows.get(0);
        // The row's time read as UTC, 23:30, gives this epoch value in milliseconds.
        assertEquals(1714606200000L, full.getGMTTime().getTime());
        assertEquals("40913", full.getIdentifier());
        assertEquals(12.5f, full.getWindKn(), 0);
        assertEquals(18f, full.getGustKn(), 0);
        assertEquals(270f, full.getDirection(), 0);
        assertEquals(15.2f, full.getTemperature(), 0);
        assertEquals(1013.4f, full.getPressure(), 0);
        // unreadable or missing fields stay unset; a bad or missing direction is 0
        assertNull(rows.get(1).getWindKn());
        // Empty and unreadable fields both stay unset.
        assertNull(rows.get(1).getGustKn());
        // History directions must be numeric, so "NW" is read as 0.
        assertEquals(0f, rows.get(1).getDirection(), 0);
        assertNull(rows.get(1).getTemperature());
        // An unreadable time leaves the time null while the speed 3 is still read.
        assertNull(rows.get(2).getGMTTime());
        assertEquals(3f, rows.get(2).getWindKn(), 0);
        assertEquals(0f, rows.get(2).getDirection(), 0);

        // nothing served: the old history is gone and the failure is counted
        PreferenceManager.getDefaultSharedPreferences(WeatherGlobalData.getAppContext()).edit().putInt("DataError", 0).commit();
        // The failed request empties the history rather than keeping the earlier rows.
        assertTrue(history(null).isEmpty());
        // The failure adds one to the DataError count, reset to 0 just before.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(WeatherGlobalData.getAppContext()).getInt("DataError", 0));
    }

    @Test
    public void speedUnits() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Knots in, knots out: 10 stays 10.
        assertEquals(10f, Convert.convertSpeed(context, 10f), 0);
        Convert.setSpeedUnit(context, Convert.SpeedUnit.KMH);
        // Passing true adds the unit; 10 kn is 18.52 km/h, shown to one decimal.
        assertEquals("18.5 km/h", Convert.convertSpeed(context, 10f, true));
        // The chosen unit is stored in preferences under OUTUNITSREQUIRED.
        assertEquals(Convert.SpeedUnit.KMH.getValue(), PreferenceManager.getDefaultSharedPreferences(context).getInt(Convert.OUTUNITSREQUIRED, -1));
        Convert.setSpeedUnit(context, Convert.SpeedUnit.MS);
        // Passing false gives the number alone; 10 kn is 5.144 m/s, shown as 5.1.
        assertEquals("5.1", Convert.convertSpeed(context, 10f, false));
        Convert.setSpeedUnit(context, Convert.SpeedUnit.BEAUFORT);
        // Pairs sit on either side of Beaufort boundaries. 3 kn is force 1 and 3.5 is force 2, 16
        // is 4 and 16.5 is 5, and 63 is 11 and 64 is 12.
        float[] knots = {0.4f, 3f, 3.5f, 16f, 16.5f, 63f, 64f};
        float[] force = {0, 1, 2, 4, 5, 11, 12};
        for (int i = 0; i < knots.length; i++) {
            // The knot value is the failure message, so a wrong pair is named.
            assertEquals("" + knots[i], force[i], Convert.convertSpeed(context, knots[i]), 0);
        }
    }

    @Test
    public void meteyeDayTableDecoding() throws Exception {
        // Three forecast columns. At 12 pm the direction is a dash and the speed sits in a nested
        // span; at 3 pm neither temperature nor speed is given.
        served.put("www.bom.gov.au/australia/meteye/forecast.php?lat=-27.47&lon=153.02",
                "<table><tr><th>Time</th><th>9.00 am</th><th>12.00 pm</th><th class=\"last\">3.00 pm</th></tr>\n"
                + "<tr><td class=\"l\">Temperature</td><td>21</td><td class=\"t\">24</td><td>&ndash;</td></tr>\n"
                + "<tr><td class=\"l\">Wind direction</td><td class=\"d\">SE</td><td class=\"d\">&ndash;</td><td class=\"d\">E</td></tr>\n"
                + "<tr><td class=\"l\">Wind speed</td><td data-kts=\"9\">9</td><td class=\"s\"><span data-kts=\"12\">12</span></td><td>-</td></tr>\n</table>");
        List<List<Wind>> days = new ArrayList<>();
        // The arguments are the landing page's DC.Date, its token, the day wanted and the position
        // requested.
        new GetSingleDayMeteyeForecast(RuntimeEnvironment.getApplication(), days::add, "2024-05-01T10:00:00", "tok", "2024-05-01", new LatLng(-27.47, 153.02));
        Served.waitFor(() -> days.size() == 1);
        List<Wind> day = days.get(0);
        // the 3 pm column has neither speed nor temperature
        assertEquals(2, day.size());
        // Brisbane time, UTC+10
        assertEquals(1714518000000L, day.get(0).getGMTTime().getTime());
        // 9.00 am in Brisbane, UTC+10, is 23:00 UTC the previous day, the value checked just
        // above.
        assertEquals(21f, day.get(0).getTemperature(), 0);
        // The direction stays a compass point here; history rows instead give degrees.
        assertEquals("SE", day.get(0).getDirectionOrdinal());
        assertEquals(9f, day.get(0).getWindKn(), 0);
        // 12.00 pm is three hours later, 10800000 ms after the first.
        assertEquals(1714528800000L, day.get(1).getGMTTime().getTime());
        assertEquals(24f, day.get(1).getTemperature(), 0);
        // The speed is read from the nested span's data-kts, not only from the cell itself.
        assertEquals(12f, day.get(1).getWindKn(), 0);

        // a day the server does not have still answers, with no forecasts
        new GetSingleDayMeteyeForecast(RuntimeEnvironment.getApplication(), days::add, "2024-05-01T10:00:00", "tok", "2024-05-01", new LatLng(-12.46, 130.93));
        // Nothing is served for that position, yet the callback still runs, with an empty day.
        Served.waitFor(() -> days.size() == 2);
        assertTrue(days.get(1).isEmpty());

        // so does a forecast whose landing page is not served
        boolean[] told = {false};
        // No landing page is served in this test, and the callback must still run so a caller is
        // not left waiting.
        new GetNewMeteyeWindForecast(RuntimeEnvironment.getApplication(), () -> told[0] = true, new LatLng(-12.46, 130.93));
        Served.waitFor(() -> told[0]);
    }
}
