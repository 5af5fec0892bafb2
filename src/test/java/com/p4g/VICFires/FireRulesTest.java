/*
 * Checks, under Robolectric, the rules the fire list rests on by feeding stored feeds and
 * hand-built Fire objects straight into the decoders, CompareFire and Fire.wanted, then comparing
 * the results as text. The Served rule answers network reads, so the readers that fetch a URL (SA,
 * NSW, RSS) read only what the test registered on it beforehand with put or putResource. describe
 * flattens a Fire to one pipe-joined string, so a whole decoded fire is checked in one assertion.
 * fire and order build small lists and sort them, and the resulting order is read off the fires'
 * one-letter ids. Settings a test depends on (the default locale, a shared date format's zone,
 * default preferences) are set before the code under test runs.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.p4g.FiresLibrary.CompareFire;
import com.p4g.FiresLibrary.DistrictGroup;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireLocation;
import com.p4g.FiresLibrary.GroupFireAdapter;
import com.p4g.FiresLibrary.HTTPDownloadFire;
import com.p4g.FiresLibrary.IncidentsParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the fire list rests on: each state's decoder, CompareFire's orders, Fire.wanted's filters. */
@RunWith(RobolectricTestRunner.class)
public class FireRulesTest {
    /**
     * JUnit builds a new test object, and so a new Served, for each test method; every URL read
     * below is answered through it after this test registers a host path.
     */
    @Rule public Served served = new Served();

    /** id|name|location|status|sortStatus|type|vehicles|alert|agency|region|lat,lon|reported|polygons */
    private static String describe(Fire f) {
        // String.join prints a null field as the word null. reportDate goes through toInstant so
        // it prints in UTC whatever the device zone. coordinates is reduced to its count of
        // polygons, 0 when absent, so a missing list and an empty one read the same.
        return String.join("|", f.fireId, f.name, f.fireLocation, f.status, String.valueOf(f.sortStatus), f.type,
                f.vehicles, f.alert, f.agency, f.region, f.latitude + "," + f.longitude,
                String.valueOf(f.reportDate == null ? null : f.reportDate.toInstant()),
                String.valueOf(f.coordinates == null ? 0 : f.coordinates.size()));
    }

    /**
     * Keeps the list's order, so comparing the result with a list also checks the order the
     * decoder produced.
     */
    private static List<String> describe(List<Fire> fires) {
        List<String> out = new ArrayList<>();
        for (Fire f : fires) out.add(describe(f));
        return out;
    }

    @Test
    public void eachStatesDecoderGivesTheFiresOfItsFeed() throws Exception {
        // VIC and TAS are decoded from the feed text directly, with no network. Each expected list
        // has one entry, so any other item in the feed must be dropped rather than turned into a
        // fire.
        assertEquals(Arrays.asList("2412150001|null|Sample Rd, Example NSW|Under Control|SAFE|Grass|5|null|VIC/CFA|VIC/CFA"
                        + "|-37.5,145.1|2024-12-15T01:00:00Z|0"), // the warning is no fire
                describe(CFAIncidentsParser.decodeVicDataJson(Served.resource("fires/vic.json"))));
        assertEquals(Arrays.asList("TF-1234|North West|Sample Rd, Example|Going|GOING|Bushfire|null|incident|TFS|TFS"
                        + "|-41.2,146.1|2024-12-15T01:00:00Z|1"),
                describe(CFAIncidentsParser.decodeTasDataJson(Served.resource("fires/tas.json"))));

        // SA and NSW are read by URL, so the feed must be served at that host path before the
        // read; the registered path carries no scheme while the read uses https.
        served.putResource("data.eso.sa.gov.au/prod/cfs/criimson/cfs_current_incidents.json", "fires/sa.json");
        // The expected text records exactly which fields the SA reader fills: agency and location
        // stay null, region holds 1, and both status and sortStatus are GOING.
        assertEquals(Arrays.asList("2412150010|SAMPLE RD, EXAMPLE|null|GOING|GOING|Grass Fire|3|Advice|null|1"
                        + "|-34.9,138.6|2024-12-15T01:00:00Z|0"),
                describe(HTTPDownloadFire.readFire("https://data.eso.sa.gov.au/prod/cfs/criimson/cfs_current_incidents.json")));
        served.putResource("www.rfs.nsw.gov.au/feeds/majorIncidents.json", "fires/nsw.json");
        // The status text "Under control" must sort as SAFE. The NSW time is 23:30 UTC the day
        // before the others, and the location keeps its trailing space; both are compared exactly.
        assertEquals(Arrays.asList("123456|Sample Road|Sample Road, Example |Under control|SAFE|Bush Fire|null|Advice"
                        + "|Rural Fire Service|Blue Mountains|-33.7,150.5|2024-12-14T23:30:00Z|1"),
                describe(HttpDownloadNSWFire.readNSWFire("https://www.rfs.nsw.gov.au/feeds/majorIncidents.json")));
    }

    /** The RSS reader (IncidentsParser): English dates on any device, and an item keeps nothing of the one before it. */
    @Test
    public void rssItemsGetTheirOwnFieldsAndEnglishDates() throws Exception {
        // The first item has a date and a point and the second has neither. A reader that carried
        // fields from one item to the next would give the car fire the grass fire's date and
        // location, which the null checks below catch.
        served.put("emergency.vic.gov.au/incidents.rss", "<rss><channel><item><title>Grass fire</title>"
                + "<pubDate>Sun, 15 Dec 2024 01:00:00 GMT</pubDate><georss:point xmlns:georss=\"http://www.georss.org/georss\">"
                + "-37.5 145.1</georss:point></item><item><title>Car fire</title></item></channel></rss>");
        // German is made the default so the English day and month names in pubDate must still
        // parse; the finally block puts the old locale back for later tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            List<Fire> fires = new IncidentsParser("https://emergency.vic.gov.au/incidents.rss").parse();
            // 01:00:00 GMT must come out as 01:00Z, so the GMT in the text has to be honoured
            // rather than the device zone.
            assertEquals("2024-12-15T01:00:00Z", fires.get(0).reportDate.toInstant().toString());
            assertEquals(Double.valueOf(-37.5), fires.get(0).latitude);
            assertEquals("Car fire", fires.get(1).name);
            assertNull(fires.get(1).reportDate);
            assertNull(fires.get(1).location);
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A fire is found in a list by itself even without an id, and equals no other kind of object. */
    @Test
    public void aFireEqualsItselfAndNoOtherKind() {
        // A Fire with nothing set has a null id. indexOf calls unnamed.equals on each entry in
        // turn, so index 1 is found only if equals rejects fire a and accepts the same object even
        // without an id.
        Fire unnamed = new Fire();
        List<Fire> fires = new ArrayList<>(Arrays.asList(fire("a", "Going", "", 0, null, null, null), unnamed));
        assertEquals(1, fires.indexOf(unnamed));
        // Both checks need equals to answer false, not throw, for null and for a String, even a
        // String that matches the id.
        assertFalse(unnamed.equals(null));
        assertFalse(fires.get(0).equals("a"));
    }

    /** Two points at the same place are no distance apart (rounding once pushed acos out of range). */
    @Test
    public void samePlaceIsNoDistanceAway() {
        // The 0.001 delta absorbs floating-point noise but not NaN, which assertEquals reports as
        // a difference.
        assertEquals(0, new FireLocation(-12.0, 142.0).distanceFrom(-12.0, 142.0), 0.001);
    }

    /** Report times keep their fraction and zone, description parts need no value, and every polygon stays. */
    @Test
    public void decodersKeepTimesPartsAndPolygons() throws Exception {
        // Only the milliseconds in the VIC feed are changed, so 07.500 surviving to the instant
        // shows the decoder keeps fractions of a second and the zone.
        assertEquals("2024-12-15T01:00:07.500Z", CFAIncidentsParser.decodeVicDataJson(Served.resource("fires/vic.json")
                .replace("01:00:00.000Z", "01:00:07.500Z")).get(0).reportDate.toInstant().toString());

        // nswDF3 is a shared static format and is put in a zone ten hours from UTC; the expected
        // 10:30Z shows the time is still taken as UTC.
        CFAIncidentsParser.nswDF3.setTimeZone(TimeZone.getTimeZone("Australia/Brisbane")); // made on a device away from UTC
        // A doubled br leaves an empty description part, which must not stop decoding. With the
        // UPDATED part removed, pubDate is the only time left.
        String nsw = Served.resource("fires/nsw.json").replace("<br />COUNCIL", "<br /><br />COUNCIL")
                .replace(" <br />UPDATED: 15 Dec 2024 10:30", ""); // pubDate, in UTC, gives the time
        assertEquals("2024-12-15T10:30:00Z", CFAIncidentsParser.decodeNSWDataJson(nsw).get(0).reportDate.toInstant().toString());

        // Two georss polygons in one item: the decoder must keep both rather than only the last,
        // so coordinates has size 2.
        String rss = "<rss xmlns:georss=\"http://www.georss.org/georss\"><channel><item><title>Sample Road</title><guid>incidents/7</guid>"
                + "<georss:polygon>-33.6 150.4 -33.6 150.6 -33.8 150.6</georss:polygon>"
                + "<georss:polygon>-33.1 150.1 -33.1 150.2 -33.2 150.2</georss:polygon></item></channel></rss>";
        assertEquals(2, CFAIncidentsParser.decodeNSWData(rss).get(0).coordinates.size());
    }

    /**
     * Sets only the fields that CompareFire, wanted and the district row read. Status and alert go
     * through setStatus and setAlert, so whatever those setters derive is in place. time is
     * milliseconds since the epoch, and a null distance stands for a fire whose distance is not
     * known.
     */
    private static Fire fire(String id, String status, String alert, long time, Float distance, String vehicles, String region) {
        Fire f = new Fire();
        f.fireId = id;
        f.setStatus(status);
        f.setAlert(alert);
        f.reportDate = new Date(time);
        f.distance = distance;
        f.vehicles = vehicles;
        f.region = region;
        return f;
    }

    /**
     * Sorts a copy, so every call starts from the same input order. The result spells the sorted
     * ids, for example dacb.
     */
    private static String order(List<Fire> fires, CompareFire compare) {
        List<Fire> sorted = new ArrayList<>(fires);
        sorted.sort(compare);
        StringBuilder ids = new StringBuilder();
        for (Fire f : sorted) ids.append(f.fireId);
        return ids.toString();
    }

    @Test
    public void compareFireOrdersByTheChosenSequence() {
        Context context = RuntimeEnvironment.getApplication();
        // Each fire differs in every key, so each sequence below gives its own order. b's vehicles
        // are "-" and its distance is null, which tests how values that are not numbers place.
        List<Fire> fires = Arrays.asList(
                fire("a", "Safe", "Emergency Warning", 3000, 20f, "2", "north"),
                fire("b", "Going", "Advice", 1000, null, "-", "East"),
                fire("c", "Going", "Watch and Act", 2000, 5f, "7", "central"),
                fire("d", "Reported", "", 4000, 12f, "3", "West"));
        // Times run from 1000 to 4000 ms, so newest first gives d (4000), a, c, b (1000).
        assertEquals("dacb", order(fires, new CompareFire(context, context.getString(R.string.time))));
        // The two Going fires, c and b, come before Reported d, and a comes last.
        assertEquals("cbda", order(fires, new CompareFire(context, context.getString(R.string.status))));
        // Emergency Warning (a) ranks above Watch and Act (c), then Advice (b), then the empty
        // alert (d).
        assertEquals("acbd", order(fires, new CompareFire(context, context.getString(R.string.alert))));
        // b's null distance sorts first, then 5, 12 and 20 km.
        assertEquals("bcda", order(fires, new CompareFire(context, context.getString(R.string.distance))));
        // Vehicles compare as numbers, most first: 7, 3, 2, with b's "-" last.
        assertEquals("cdab", order(fires, new CompareFire(context, context.getString(R.string.vehicle))));
        // This sequence follows the region ignoring case: central, East, north, West.
        assertEquals("cbad", order(fires, new CompareFire(context, context.getString(R.string.agency))));
        assertEquals("bcda", order(fires, new CompareFire(context))); // nothing chosen: distance
        // With no sequence passed, CompareFire reads the firesequence key from default
        // preferences. Storing the time label there makes the one-argument form sort newest first,
        // as the time sequence did.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(context.getString(R.string.firesequence), context.getString(R.string.time)).commit();
        assertEquals("dacb", order(fires, new CompareFire(context)));
    }

    /** A district list's row draws a fire whose vehicles are no number and whose distance is not known yet. */
    @Test
    public void districtRowDrawsAnyVehiclesText() {
        // The adapter starts empty, and addItem puts the fire under a North group, so group 0
        // child 0 is this fire.
        GroupFireAdapter adapter = new GroupFireAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>());
        Fire f = fire("a", "Going", "", 0, null, "-", "North");
        f.name = "Grass fire";
        f.fireLocation = "Sample Rd";
        adapter.addItem(f, new DistrictGroup("North"));
        View row = adapter.getChildView(0, 0, false, null, null);
        // The location line joins the place, the raw vehicles text and the word Vehicles, so "-"
        // shows as it is and the unknown distance adds nothing.
        assertEquals("Sample Rd - - Vehicles", ((TextView) row.findViewById(R.id.location)).getText().toString());
    }

    /**
     * Collects the ids of wanted fires in list order, so a missing letter names the fire that was
     * hidden.
     */
    private static String wanted(List<Fire> fires, Context context) {
        StringBuilder ids = new StringBuilder();
        for (Fire f : fires) if (f.wanted(context)) ids.append(f.fireId);
        return ids.toString();
    }

    @Test
    public void wantedHidesTheKindsTheFilterUnticks() {
        Context context = RuntimeEnvironment.getApplication();
        // Built by hand rather than through fire, so only its id, type and status are set.
        Fire planned = new Fire();
        planned.fireId = "p";
        planned.type = "Planned Burn";
        planned.setStatus("Going");
        Fire permit = fire("m", "Going", "", 0, null, null, null);
        permit.type = "Permit Burn";
        permit.agency = "SA/CFS";
        List<Fire> fires = Arrays.asList(fire("g", "Going", "", 0, null, null, null),
                fire("o", "Reported", "", 0, null, null, null), fire("s", "Patrolled", "", 0, null, null, null), planned, permit);
        // With the default preferences nothing is unticked, so all five fires are wanted.
        assertEquals("gospm", wanted(fires, context));
        // Each row unticks one key and lists what is left. GOING hides g and the Going permit m
        // but keeps the planned burn p, even though p is also Going. OTHER hides the Reported o,
        // SAFE hides the Patrolled s, PLANNED hides both burns, and SACFS hides only the SA/CFS
        // permit m.
        String[][] unticked = {{Fire.GOING, "osp"}, {Fire.OTHER, "gspm"}, {Fire.SAFE, "gopm"},
                {Fire.PLANNED, "gos"}, {"SACFS", "gosp"}};
        for (String[] filter : unticked) {
            // clear() drops the previous row's key first, so exactly one filter is off for each
            // check; filter[0] is the assertion message that names the key.
            PreferenceManager.getDefaultSharedPreferences(context).edit().clear().putBoolean(filter[0], false).commit();
            assertEquals(filter[0], filter[1], wanted(fires, context));
        }
    }
}
