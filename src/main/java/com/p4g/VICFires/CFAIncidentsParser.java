/*
 * Decodes incident feeds into lists of Fire objects, with one static decoder per feed layout:
 * GeoJSON feature collections, RSS items with GeoRSS geometry, KML placemarks, an XML incident
 * list loaded through a URL, and a JSON array cut out of script text. Each decoder walks its
 * records and builds a Fire for each incident record it accepts. HTML-like description text is
 * handed to private helpers that split it into fields. The date formatters are shared static
 * instances, and a decoder sets a formatter's time zone in place just before parsing, so that
 * setting persists into later calls.
 */
package com.p4g.VICFires;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.TBXML;
import com.p4g.FiresLibrary.TBXML.TBXMLElement;

import java.util.TimeZone;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. Apart from the log tag, the formatter instances below are the only
 * shared state, and the time zone set on one of them during a decode stays set for every later
 * caller.
 */
public class CFAIncidentsParser {
    final static String name = "name";
    static String TAG = "CFAIncidentParser";
    /**
     * Day-first date with a 24-hour clock, used for the last-update and origin times of the XML
     * incident list. decodeVICData sets its zone to Australia/Melbourne before parsing, so
     * wall-clock text is read as local time there.
     */
    static final SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    /**
     * Fourteen packed digits for year, month, day, hour, minute and second, followed by the
     * literal text ".000". decodeQLDData sets it to UTC for every SimpleData element it examines.
     */
    static final SimpleDateFormat qldDF = new SimpleDateFormat("yyyyMMddHHmmss'.000'");
    /**
     * The same packed layout without the ".000" suffix. It is tried only after qldDF has thrown
     * for the same text.
     */
    static final SimpleDateFormat qldDFAlternative = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * RSS pubDate layout whose trailing "GMT" is quoted literal text, not a zone field, so the
     * zone comes only from the setTimeZone call in decodeNSWData. No Locale is passed to any of
     * these formatters, so day and month names are matched in the device's default locale.
     */
    static final SimpleDateFormat nswDF = new SimpleDateFormat("EEE',' dd MMM yyyy HH':'mm':'ss 'GMT'");
    /**
     * Day, abbreviated month name, year, hour and minute, with no seconds. It parses the text
     * before the link in an UPDATED description line, in the Australia/Sydney zone.
     */
    static final SimpleDateFormat nswDF2 = new SimpleDateFormat("dd MMM yyyy HH':'mm");
    /**
     * 12-hour clock with an AM/PM marker (hh with a), used for the pubDate property of the GeoJSON
     * feed and read as UTC.
     */
    static final SimpleDateFormat nswDF3 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
    /**
     * Reads a date field and a time field after decodeSAData joins them with one space, in the
     * Australia/Adelaide zone.
     */
    static final SimpleDateFormat saDF = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * The pattern starts with a space because the text it parses is the piece after a comma in the
     * description, and that piece keeps the space that followed the comma.
     */
    static final SimpleDateFormat saDF2 = new SimpleDateFormat(" dd MMM yyyy HH:mm:ss");
    /**
     * The zzz field reads a zone name or offset from the text itself, so no setTimeZone call
     * precedes its use. It serves both the channel pubDate and each item's pubDate.
     */
    static final SimpleDateFormat tasDF = new SimpleDateFormat("EEE',' dd MMM yyyy HH':'mm':'ss zzz");
    /**
     * Lower-case z is a general time-zone field. It is the fallback for decodeVicDataJson and the
     * first choice in decodeTasDataJson for the changed and created stamps.
     */
    static final SimpleDateFormat vicReportDatefmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    /**
     * Adds milliseconds, and upper-case Z expects a numeric offset such as +0000. That is why
     * decodeVicDataJson rewrites a trailing Z designator to +0000 before using it.
     */
    static final SimpleDateFormat vicReportDatefmt2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static final SimpleDateFormat vicNSWReportDatefmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    /**
     * Reads a GeoJSON FeatureCollection and sorts each feature by its properties. Alert-like
     * features become Alert objects in a local list, features whose feedType is "incident" become
     * Fire objects, and everything else is only logged. Only the Fire list is returned. An
     * exception outside the per-feature guards ends the loop, and the fires gathered until then
     * are returned.
     */
    public static ArrayList<Fire> decodeVicDataJson(String inString) {
        ArrayList<Alert> alerts = new ArrayList<>();
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            // Throws for text that is not a JSON object or has no features array. The outer catch
            // then returns an empty list.
            JSONObject jo = new JSONObject(inString);
            JSONArray ja = jo.getJSONArray("features");
            for (int i = 0; i < ja.length(); i++) {
                Fire fire;
                JSONObject featureO = ja.getJSONObject(i);
                // The branch test below checks feedType first. If feedType is missing or not an
                // alert, getString("category1") runs, and a feature without that key throws a
                // JSONException. That exception reaches the outer catch and ends the whole decode,
                // not just this feature.
                JSONObject propertyO = featureO.getJSONObject("properties");
                // need to do alerts here
                if ((!propertyO.isNull("feedType") && Alert.isAlert(propertyO.getString("feedType"))) ||
                        ((propertyO.getString("category1") != null) && Alert.isAlert(propertyO.getString("category1")))) {
                    // Each field is read in its own try, so a missing key only logs and leaves
                    // that field unset instead of discarding the whole alert.
                    Alert alert = new Alert();
                    try {
                        if (propertyO.getString("category1") != null) {
                            alert.setCategory(propertyO.getString("category1"));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    try {
                        alert.webBody = propertyO.getString("webBody");
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    try {
                        alert.type = propertyO.getString("sourceTitle");
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    try {
                        alert.title = propertyO.getString("location");
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    try {
                        alert.identifier = propertyO.getString("id");
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    try {
                        // The alert's updated stamp goes through vicReportDatefmt only, without
                        // the Z-to-+0000 rewrite used in the incident branch.
                        alert.recordedDate = vicReportDatefmt.parse(propertyO.getString("updated"));
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    ArrayList<ArrayList<LatLng>> coordinates = new ArrayList<>();
                    // geometry and parsing of coordinates
                    if (featureO.getJSONObject("geometry") != null) {
                        JSONObject geoO = featureO.getJSONObject("geometry");
                        // A GeometryCollection carries a geometries array of Points and Polygons.
                        // Any other geometry is read from its own coordinates in the else branch.
                        if (geoO.has("geometries")) {
                            try {
                                JSONArray geomA = geoO.getJSONArray("geometries");
                                ArrayList<AlertLocation> points = new ArrayList<>();
                                ArrayList<ArrayList<LatLng>> polygons = new ArrayList<>();
                                for (int g = 0; g < geomA.length(); g++) {
                                    JSONObject go = geomA.getJSONObject(g);
                                    if (go.getString("type") != null) {
                                        String type = go.getString("type");
                                        if (type.contentEquals("Point")) {
                                            JSONArray coo = go.getJSONArray("coordinates");
                                            // Two numbers are needed so both indices exist.
                                            // GeoJSON positions are ordered longitude then
                                            // latitude, so getDouble(1) is passed first to LatLng.
                                            // A position that fails to read is dropped without a
                                            // log entry.
                                            if (coo.length() > 1) {
                                                AlertLocation point = new AlertLocation();
                                                point.name = alert.title;
                                                try {
                                                    point.point = new LatLng(coo.getDouble(1), coo.getDouble(0));
                                                    points.add(point);
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        if (type.contentEquals("Polygon")) {
                                            JSONArray coo = go.getJSONArray("coordinates");
                                            ArrayList<LatLng> polygon = new ArrayList<>();
                                            // A GeoJSON Polygon's coordinates are an array of
                                            // rings, each an array of [longitude, latitude]
                                            // positions. j walks the rings and k walks the
                                            // positions within one ring.
                                            for (int j = 0; j < coo.length(); j++) {
                                                JSONArray pa = coo.getJSONArray(j);
                                                for (int k = 0; k < pa.length(); k++) {
                                                    JSONArray pb = pa.getJSONArray(k);
                                                    try {
                                                        polygon.add(new LatLng(pb.getDouble(1), pb.getDouble(0)));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                polygons.add(polygon);
                                            }
                                        }
                                    }
                                }
                                // These are assigned only after the whole geometries array has
                                // been read. A failure midway jumps to the catch and leaves the
                                // alert with neither points nor polygons.
                                alert.points = points;
                                alert.coordinates = polygons;
                            } catch (Exception e) {
                                Log.d(TAG, e.getMessage());
                            }
                        } else if (geoO.has("coordinates")) {
                            JSONArray coo = geoO.getJSONArray("coordinates");
                            for (int i2 = 0; i2 < coo.length(); i2++) {
                                JSONArray pb = coo.getJSONArray(i2);
                                ArrayList<LatLng> points = new ArrayList<>();
                                for (int i3 = 0; i3 < pb.length(); i3++) {
                                    JSONArray pa = pb.getJSONArray(i3);
                                    try {
                                        points.add(new LatLng(pa.getDouble(1), pa.getDouble(0)));
                                    } catch (Exception e) {
                                        Log.d(TAG, e.getMessage());
                                    }
                                }
                                coordinates.add(points);
                            }
                        }
                    }
                    alerts.add(alert);
                } else if (!propertyO.isNull("feedType") && propertyO.getString("feedType").contentEquals("incident")) {
                    try {
                        // The fire is added only if every unguarded read succeeds. getString
                        // throws for a missing id, sourceId, category1, category2, status,
                        // location or sourceOrg key, and the e9 catch then logs and drops this
                        // feature alone.
                        fire = new Fire();
                        if (propertyO.getString("id") != null) {
                            fire.fireId = propertyO.getString("id");
                        }
                        if (propertyO.getString("sourceId") != null) {
                            fire.sourceId = propertyO.getString("sourceId");
                        }
                        // The optional ids and resources are read only when their key exists, so
                        // their absence never reaches the e9 catch.
                        if (propertyO.has("mfbId")) {
                            if (propertyO.getString("mfbId") != null) {
                                fire.mfbId = propertyO.getString("mfbId");
                            }
                        }
                        if (propertyO.has("cfaId")) {
                            if (propertyO.getString("cfaId") != null) {
                                fire.cfaId = propertyO.getString("cfaId");
                            }
                        }
                        if (propertyO.has("eventId")) {
                            if (propertyO.getString("eventId") != null) {
                                fire.eventId = propertyO.getString("eventId");
                            }
                        }
                        if (propertyO.has("sesId")) {
                            if (propertyO.getString("sesId") != null) {
                                fire.sesId = propertyO.getString("sesId");
                            }
                        }
                        if (propertyO.has("resources")) {
                            if (propertyO.getString("resources") != null) {
                                fire.vehicles = propertyO.getString("resources");
                            }
                        }
                        if (!propertyO.isNull("sourceTitle")) {
                            // A sourceTitle of "undefined", in any letter case, is ignored, which
                            // leaves incident unset.
                            if (!propertyO.getString("sourceTitle").toLowerCase().contentEquals("undefined")) {
                                fire.incident = propertyO.getString("sourceTitle");
                            }
                        }
                        try {
                            // Every "Z" is replaced, so an ISO 8601 UTC stamp ending in Z ends in
                            // +0000 instead, which the Z field reads. If that still fails, for
                            // example when there are no milliseconds, vicReportDatefmt tries the
                            // original text, and a second failure leaves reportDate null.
                            Date reportDate = vicReportDatefmt2.parse(propertyO.getString("updated").replace("Z", "+0000"));
                            if (reportDate != null) {
                                fire.reportDate = reportDate;
                            }
                        } catch (Exception e3) {
                            try {
                                Date rd = vicReportDatefmt.parse(propertyO.getString("updated"));
                                if (rd != null) {
                                    fire.reportDate = rd;
                                } else {
                                    fire.reportDate = null;
                                }
                            } catch (Exception e4) {
                                fire.reportDate = null;
                            }
                        }
                        try {
                            // A missing or JSON-null created value skips parsing and leaves
                            // originDate unset. A value that fails the millisecond layout falls
                            // through to vicReportDatefmt on the raw text.
                            if (!propertyO.isNull("created")) {
                                Date originDate = vicReportDatefmt2.parse(propertyO.getString("created").replace("Z", "+0000"));
                                if (originDate != null) {
                                    fire.originDate = originDate;
                                }
                            }
                        } catch (Exception e5) {
                            try {
                                Date rd = vicReportDatefmt.parse(propertyO.getString("created"));
                                if (rd != null) {
                                    fire.originDate = rd;
                                } else {
                                    fire.originDate = null;
                                }
                            } catch (Exception e6) {
                                fire.originDate = null;
                            }
                        }
                        // A feature whose update time could not be parsed still gets a report
                        // date, as long as its creation time parsed.
                        if (fire.reportDate == null && fire.originDate != null) {
                            fire.reportDate = fire.originDate;
                        }
                        fire.category = propertyO.getString("category1");
                        // type starts as category1 and is replaced by category2 unless category2
                        // is "other" in any case. For example, category1 "Fire" with category2
                        // "Grass" gives type "Grass", while category2 "Other" keeps "Fire".
                        fire.type = fire.category;
                        fire.category1 = propertyO.getString("category1");
                        fire.category2 = propertyO.getString("category2");
                        if (fire.category2 != null && !fire.category2.toLowerCase().contentEquals("other")) {
                            fire.type = fire.category2;
                        }
                        String status = propertyO.getString("status");
                        fire.setStatus(status);
                        // sizeFmt may be a JSON array or a single value. For an array, its first
                        // element becomes size and an empty array leaves size unset. Any other
                        // value is read as a string.
                        if (propertyO.has("sizeFmt") && propertyO.get("sizeFmt").getClass().equals(JSONArray.class)) {
                            if (propertyO.getJSONArray("sizeFmt") != null && propertyO.getJSONArray("sizeFmt").length() > 0) {
                                fire.size = propertyO.getJSONArray("sizeFmt").get(0).toString();
                            }
                        } else {
                            if (propertyO.has("sizeFmt")) {
                                fire.size = propertyO.getString("sizeFmt");
                            }
                        }
                        String location = propertyO.getString("location");
                        if (location != null) {
                            // Only the exact text "Nsw" is rewritten to upper case. Other
                            // spellings stay as sent.
                            fire.fireLocation = location.replace("Nsw", "NSW");
                        }
                        fire.agency = propertyO.getString("sourceOrg");
                        fire.region = fire.agency;
                        if (!featureO.isNull("geometry")) {
                            JSONObject geom = featureO.getJSONObject("geometry");
                            if (!geom.isNull("coordinates")) {
                                JSONArray coords = geom.getJSONArray("coordinates");
                                // Here the geometry is expected to be a single Point, [longitude,
                                // latitude]. If the coordinates are nested arrays or not numeric,
                                // Double.valueOf throws, and the catch leaves the location unset
                                // without dropping the fire.
                                if (coords.length() > 1) {
                                    try {
                                        fire.setLocation(Double.valueOf(coords.get(1).toString()), Double.valueOf(coords.get(0).toString()));
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                        fires.add(fire);
                    } catch (Exception e9) {
                        Log.d(TAG, e9.getMessage());
                    }
                } else {
                    // Features that are neither alerts nor incidents produce one log entry each. A
                    // missing feedType is reported as not recognised.
                    if (!propertyO.isNull("feedType")) {
                        Log.d(TAG, "unrequired feedtype" + propertyO.getString("feedType"));
                    } else {
                        Log.d(TAG, "not recognised");
                    }
                }
            }
        } catch (Exception e2) {
            Log.d(TAG, "error");
        }
        return fires;
    }

    /**
     * Loads an XML document through the given URL and turns each incident child of the root into a
     * Fire. Ids, coordinates and resource counts come from attributes, and the other fields come
     * from child element text. Any exception, including a malformed URL, prints a stack trace and
     * returns the incidents read so far.
     */
    public static ArrayList<Fire> decodeVICData(String url) {
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            URL feedUrl = new URL(url);
            TBXML tbxml = new TBXML(feedUrl);
            // A null root yields an empty list.
            TBXMLElement ele = tbxml.rootXMLElement();
            if (ele != null) {
                TBXMLElement incidentE = tbxml.childElement("incident", ele);
                while (incidentE != null) {
                    Fire fire = new Fire();
                    // Every fire records the URL of the feed it came from.
                    fire.URL = feedUrl.toString();
                    String att = tbxml.valueOfAttributeForElement("incident-no", incidentE);
                    if (att != null) {
                        fire.fireId = att;
                    }
                    att = tbxml.valueOfAttributeForElement("latitude", incidentE);
                    // Coordinates are set only when both the latitude and longitude attributes are
                    // present and non-empty. A non-numeric value makes Float.valueOf throw outside
                    // the inner try, which ends the whole decode through the outer catch.
                    if (att != null && !att.contentEquals("")) {
                        float lat = Float.valueOf(att);
                        att = tbxml.valueOfAttributeForElement("longitude", incidentE);
                        if (att != null && !att.contentEquals("")) {
                            float lon = Float.valueOf(att);
                            try {
                                fire.setLocation(lat, lon);
                            } catch (Exception e) {
                                // If setLocation throws, the fire gets the coordinates 0, 0 rather
                                // than no location.
                                fire.setLocation(0, 0);
                            }
                        }
                    }
                    att = tbxml.valueOfAttributeForElement("resource-count", incidentE);
                    if (att != null) {
                        fire.vehicles = att;
                    }
                    TBXMLElement attP = tbxml.childElement("name", incidentE);
                    if (attP != null) {
                        String attV = tbxml.textForElement(attP);
                        // Empty name text leaves name untouched.
                        if (attV != null && !attV.contentEquals("")) {
                            fire.name = tbxml.textForElement(attP);
                        }
                    }
                    attP = tbxml.childElement("last-update-date-time", incidentE);
                    if (attP != null) {
                        String attV = tbxml.textForElement(attP);
                        // The zone is set on the shared formatter before parsing, so the
                        // wall-clock text is read as Melbourne time. A failed parse leaves
                        // reportDate unset. The origin time below reuses the same formatter and
                        // whatever zone it holds at that point.
                        inFormat.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
                        try {
                            Date reportDate = inFormat.parse(attV);
                            if (reportDate != null) {
                                fire.reportDate = reportDate;
                            }
                        } catch (Exception e) {
                        }
                    }
                    // incident-type is read twice, here into category and again near the end into
                    // type, so both fields carry the same text.
                    attP = tbxml.childElement("incident-type", incidentE);
                    if (attP != null) {
                        fire.category = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("category2", incidentE);
                    if (attP != null) {
                        fire.category2 = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("category1", incidentE);
                    if (attP != null) {
                        fire.category1 = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("incident-status", incidentE);
                    if (attP != null) {
                        fire.setStatus(tbxml.textForElement(attP));
                    }
                    attP = tbxml.childElement("incident-size", incidentE);
                    if (attP != null) {
                        fire.size = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("origin-date-time", incidentE);
                    if (attP != null) {
                        String attV = tbxml.textForElement(attP);
                        try {
                            // A missing or unparseable origin time leaves originDate unset. This
                            // decoder has no fallback between the origin and report times.
                            Date reportDate = inFormat.parse(attV);
                            if (reportDate != null) {
                                fire.originDate = reportDate;
                            }
                        } catch (Exception e) {
                        }
                    }
                    attP = tbxml.childElement("incident-location", incidentE);
                    if (attP != null) {
                        fire.fireLocation = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("municipality", incidentE);
                    if (attP != null) {
                        fire.municipality = tbxml.textForElement(attP);
                    }
                    // The fire district text is stored as the fire's region.
                    attP = tbxml.childElement("fire-district", incidentE);
                    if (attP != null) {
                        fire.region = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("territory", incidentE);
                    if (attP != null) {
                        fire.territory = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("agency", incidentE);
                    if (attP != null) {
                        fire.agency = tbxml.textForElement(attP);
                    }
                    attP = tbxml.childElement("incident-type", incidentE);
                    if (attP != null) {
                        fire.type = tbxml.textForElement(attP);
                    }
                    fires.add(fire);
                    // Moves to the next sibling named incident. The loop ends when nextSibling
                    // yields null.
                    incidentE = tbxml.nextSibling("incident", incidentE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fires;
    }

    /**
     * Reads a JSON object whose features each hold an attributes object rather than GeoJSON
     * properties. Each feature becomes one Fire, built from whichever attribute keys are present.
     * A failure inside one feature is logged and drops only that feature. A failure in the
     * top-level JSON returns the fires gathered before it.
     */
    public static ArrayList<Fire> decodeQldDataJson(String inString) {
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(inString);
            JSONArray inArray = jo.getJSONArray("features");
            for (int i = 0; i < inArray.length(); i++) {
                Fire fire;
                JSONObject featureO = inArray.getJSONObject(i);
                // getJSONObject throws when a feature has no attributes object. This read sits
                // outside the per-feature try, so such a feature ends the whole loop instead of
                // being skipped.
                JSONObject attributesO = featureO.getJSONObject("attributes");
                try {
                    fire = new Fire();
                    if (attributesO.has("Master_Incident_Number")) {
                        fire.fireId = attributesO.getString("Master_Incident_Number");
                    }
                    if (attributesO.has("Location")) {
                        String loc = attributesO.getString("Location");
                        // "&amp;" is decoded first, so a doubly escaped "&amp;apos;" also ends up
                        // as an apostrophe.
                        loc = loc.replace("&amp;", "&");
                        loc = loc.replace("&apos;", "'");
                        // An escaped quote followed by s or e becomes a space and an upper-case
                        // letter, so "X&quot;s" reads "X S".
                        loc = loc.replace("&quot;s", " S");
                        loc = loc.replace("&quot;e", " E");
                        fire.fireLocation = loc;
                    }
                    if (attributesO.has("CurrentStatus")) {
                        String status = attributesO.getString("CurrentStatus");
                        fire.setStatus(status);
                    }
                    // One Calendar serves both timestamps. getTime returns a new Date on each
                    // call, so setting the calendar again for LastUpdate leaves responseDate
                    // unchanged.
                    Calendar calendar = Calendar.getInstance();
                    if (attributesO.has("Response_Date")) {
                        Long dv = null;
                        try {
                            // Response_Date is taken as milliseconds since the Unix epoch. A value
                            // that cannot be read as a long sets responseDate to null instead of
                            // failing the feature.
                            dv = Long.valueOf(attributesO.getLong("Response_Date"));
                            long offset = dv.longValue();
                            calendar.setTimeInMillis(offset);
                            fire.responseDate = calendar.getTime();
                        } catch (Exception e2) {
                            fire.responseDate = null;
                        }
                    }
                    if (attributesO.has("LastUpdate")) {
                        Long dv = null;
                        try {
                            dv = Long.valueOf(attributesO.getLong("LastUpdate"));
                            calendar.setTimeInMillis(dv);
                            fire.reportDate = calendar.getTime();
                        } catch (Exception e3) {
                            fire.reportDate = null;
                        }
                    }
                    if (attributesO.has("GroupedType")) {
                        String typeS = attributesO.getString("GroupedType");
                        if (typeS != null) {
                            // GroupedType is lowercased, but an IncidentType key, when present,
                            // replaces it with its text as given.
                            fire.type = typeS.toLowerCase();
                        }
                    }
                    if (attributesO.has("IncidentType")) {
                        fire.type = attributesO.getString("IncidentType");
                    }
                    if (attributesO.has("Region")) {
                        fire.region = attributesO.getString("Region");
                    }
                    // Jurisdiction takes precedence over Region when both keys exist, because it
                    // is written second.
                    if (attributesO.has("Jurisdiction")) {
                        fire.region = attributesO.getString("Jurisdiction");
                    }
                    Double latitude = null;
                    if (attributesO.has("Latitude")) {
                        latitude = Double.valueOf(attributesO.getDouble("Latitude"));
                    }
                    Double longitude = null;
                    if (attributesO.has("Longitude")) {
                        longitude = Double.valueOf(attributesO.getDouble("Longitude"));
                        // The location is set only when both keys exist. getDouble throws for a
                        // non-numeric value, which drops the feature through the e4 catch.
                        if (latitude != null) {
                            fire.setLocation(latitude, longitude);
                        }
                    }
                    // The vehicles on route and on scene are summed into one count: 3 on route and
                    // 2 on scene give "5". With only VehiclesOnScene present, the sum starts from
                    // 0.
                    Integer vo = 0;
                    if (attributesO.has("VehiclesOnRoute")) {
                        int v1 = attributesO.getInt("VehiclesOnRoute");
                        vo = Integer.valueOf(v1);
                        fire.vehicles = String.format("%d", Long.valueOf(v1));
                    }
                    if (attributesO.has("VehiclesOnScene")) {
                        int v1 = vo.intValue() + attributesO.getInt("VehiclesOnScene");
                        vo = Integer.valueOf(v1);
                        if (vo != null) {
                            fire.vehicles = String.format("%d", Long.valueOf(v1));
                        }
                    }
                    if (attributesO.has("CurrentWarning")) {
                        fire.alert = attributesO.getString("CurrentWarning");
                    }
                    // Locality is appended only when it is a JSON string, which rules out JSON
                    // null and numbers. An empty string adds nothing.
                    if (attributesO.has("Locality") && attributesO.get("Locality").getClass() == String.class) {
                        String loc = (String) attributesO.get("Locality");
                        if (loc != null && !loc.contentEquals("")) {
                            fire.fireLocation += ", " + loc;
                        }
                    }
                    if (attributesO.has("MediaMessage")) {
                        String description = attributesO.getString("MediaMessage");
                        if (description != null) {
                            // The escaped angle brackets "&amp;lt;" and "&amp;gt;" become < and >.
                            // Other entities stay as sent.
                            fire.description = description.replace("&amp;lt;", "<").replace("&amp;gt;", ">");
                        }
                    }
                    fires.add(fire);
                } catch (Exception e4) {
                    Log.d("ERROR", e4.getMessage());
                }
            }
        } catch (Exception e5) {
            Log.d(TAG, "error");
        }
        return fires;
    }

    /**
     * Reads KML. In every Document under the root, the Placemarks of the one Folder that
     * childElement finds each become a Fire, except those whose name text is exactly " AOI " with
     * its spaces. Fields come from the name attribute of each SimpleData element under
     * ExtendedData and SchemaData. A Point's coordinates fill in the location only when
     * fi.location is still null after those fields.
     */
    public static ArrayList<Fire> decodeQLDData(String inXML) {
        Log.d("DEBUG", "Started myDecodeQLDData");
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            TBXML tbxml = new TBXML(inXML);
            TBXMLElement xe = tbxml.rootXMLElement();
            if (xe != null) {
                TBXMLElement xeR = tbxml.childElement("Document", xe);
                while (xeR != null) {
                    TBXMLElement xeP = tbxml.childElement("Folder", xeR);
                    if (xeP != null) {
                        TBXMLElement pP = tbxml.childElement("Placemark", xeP);
                        while (pP != null) {
                            TBXMLElement nE = tbxml.childElement("name", pP);
                            if (nE != null) {
                                String name = tbxml.textForElement(nE);
                                // The comparison is exact, so a name such as "AOI" without the
                                // spaces is kept as an incident.
                                if (!name.contentEquals(" AOI ")) {
                                    Fire fi = new Fire();
                                    // The name is unescaped the same way as Location below:
                                    // "&amp;" first, then "&apos;", then the "&quot;s" and
                                    // "&quot;e" forms.
                                    fi.incident = tbxml.textForElement(nE).replace("&amp;", "&").replace("&apos;", "'");
                                    fi.incident = fi.incident.replace("&quot;s", " S").replace("&quot;e", " E");
                                    TBXMLElement dE = tbxml.childElement("ExtendedData", pP);
                                    if (dE != null) {
                                        dE = tbxml.childElement("SchemaData", dE);
                                        if (dE != null) {
                                            dE = tbxml.childElement("SimpleData", dE);
                                            // numVehicles and the two coordinate holders are reset
                                            // for each Placemark, so values from earlier
                                            // SimpleData elements combine with later ones of the
                                            // same Placemark only.
                                            int numVehicles = 0;
                                            Float numLatitude = null;
                                            Float numLongitude = null;
                                            // Each SimpleData element is tested against every
                                            // known field name in turn. Since the names differ, at
                                            // most one test matches, and elements with unknown
                                            // names change nothing.
                                            while (dE != null) {
                                                String att = tbxml.valueOfAttributeForElement("name", dE);
                                                if (att != null && att.contentEquals("Master_Incident_Number")) {
                                                    name = tbxml.textForElement(dE);
                                                    if (name != null) {
                                                        fi.fireId = name;
                                                        fi.href = String.format("https://ruralfire.qld.gov.au/mapincident.html?id=" + fi.fireId);
                                                    }
                                                }
                                                if (att != null && att.contentEquals("Location")) {
                                                    String loc = tbxml.textForElement(dE);
                                                    if (loc != null) {
                                                        loc = loc.replace("&amp;", "&");
                                                        loc = loc.replace("&apos;", "'");
                                                        loc = loc.replace("&quot;s", " S");
                                                        loc = loc.replace("&quot;e", " E");
                                                        fi.fireLocation = loc;
                                                    }
                                                }
                                                if (att != null && att.contentEquals("CurrentStatus")) {
                                                    String status = tbxml.textForElement(dE);
                                                    if (status != null) {
                                                        fi.setStatus(status);
                                                    }
                                                }
                                                // This runs for every SimpleData element, so qldDF
                                                // parses in UTC here whatever zone an earlier caller
                                                // left on it.
                                                qldDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                String dateV = null;
                                                if (att != null && att.contentEquals("ResponseDate")) {
                                                    dateV = tbxml.textForElement(dE);
                                                    if (dateV != null) {
                                                        try {
                                                            // Values with the literal .000 suffix match qldDF.
                                                            // Otherwise the layout without the suffix is tried,
                                                            // and a value matching neither leaves responseDate
                                                            // null.
                                                            fi.responseDate = qldDF.parse(dateV);
                                                        } catch (Exception e) {
                                                            try {
                                                                qldDFAlternative.setTimeZone(TimeZone.getTimeZone("UTC"));
                                                                fi.responseDate = qldDFAlternative.parse(dateV);
                                                            } catch (Exception e2) {
                                                                fi.responseDate = null;
                                                            }
                                                        }
                                                    }
                                                }

                                                // dateV is assigned inside the condition, so the
                                                // text is fetched only for a LastUpdate element, and
                                                // null text skips parsing.
                                                if (att != null && att.contentEquals("LastUpdate") && (dateV = tbxml.textForElement(dE)) != null) {
                                                    try {
                                                        fi.reportDate = qldDF.parse(dateV);
                                                    } catch (Exception e) {
                                                        try {
                                                            fi.reportDate = qldDFAlternative.parse(dateV);
                                                        } catch (Exception e2) {
                                                            fi.reportDate = null;
                                                        }
                                                    }
                                                }
                                                String typeV = null;
                                                // As a negated OR, this test means att is non-null
                                                // and equals "IncidentType". The tests below use the
                                                // same shape and also require non-null text, and
                                                // non-empty text for coordinates, assigning that
                                                // text to typeV as they check.
                                                if (!(att == null || !att.contentEquals("IncidentType"))) {
                                                    typeV = tbxml.textForElement(dE);
                                                    fi.type = typeV;
                                                }
                                                if (!(att == null || !att.contentEquals("Region"))) {
                                                    typeV = tbxml.textForElement(dE);
                                                    fi.region = typeV;
                                                }
                                                if (!(att == null || !att.contentEquals("Latitude") || (typeV = tbxml.textForElement(dE)) == null || typeV.contentEquals(""))) {
                                                    try {
                                                        // Latitude and Longitude may arrive in either order.
                                                        // Whichever comes second calls setLocation with both
                                                        // values, and a non-numeric value is ignored.
                                                        numLatitude = Float.valueOf(typeV);
                                                        if (numLongitude != null) {
                                                            fi.setLocation(numLatitude.floatValue(), numLongitude.floatValue());
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                if (!(att == null || !att.contentEquals("Longitude") || (typeV = tbxml.textForElement(dE)) == null || typeV.contentEquals(""))) {
                                                    try {
                                                        numLongitude = Float.valueOf(typeV);
                                                        if (numLatitude != null) {
                                                            fi.setLocation(numLatitude.floatValue(), numLongitude.floatValue());
                                                        }
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                if (!(att == null || !att.contentEquals("VehiclesOnRoute") || (typeV = tbxml.textForElement(dE)) == null)) {
                                                    try {
                                                        // Both vehicle counts add to the same running total,
                                                        // and vehicles is rewritten after each one, so it
                                                        // ends up holding the sum. A count that is not an
                                                        // integer is skipped.
                                                        numVehicles += Integer.valueOf(typeV).intValue();
                                                        fi.vehicles = String.format("%d", Long.valueOf(numVehicles));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                if (!(att == null || !att.contentEquals("VehiclesOnScene") || (typeV = tbxml.textForElement(dE)) == null)) {
                                                    try {
                                                        numVehicles += Integer.valueOf(typeV).intValue();
                                                        fi.vehicles = String.format("%d", Long.valueOf(numVehicles));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                if (att != null && att.contentEquals("CurrentWarning")) {
                                                    typeV = tbxml.textForElement(dE);
                                                    fi.setAlert(typeV);
                                                }
                                                if (att != null && att.contentEquals("MediaMessage")) {
                                                    typeV = tbxml.textForElement(dE);
                                                    // The text must not be null here. A null would throw
                                                    // outside any inner try and end the whole decode
                                                    // through the outer catch.
                                                    typeV = typeV.replace("&amp;lt;", "<").replace("&amp;gt;", ">");
                                                    fi.description = typeV;
                                                }
                                                dE = tbxml.nextSibling("SimpleData", dE);
                                            }
                                        }
                                    }
                                    nE = tbxml.childElement("Point", pP);
                                    // KML Point coordinates are "longitude,latitude[,altitude]",
                                    // so index 1 is the latitude. A non-numeric piece throws to
                                    // the outer catch.
                                    if (nE != null && fi.location == null) {
                                        nE = tbxml.childElement("coordinates", nE);
                                        if (nE != null) {
                                            String locS = tbxml.textForElement(nE);
                                            String[] coordS = locS.split(",");
                                            if (coordS.length > 1) {
                                                fi.setLocation(Float.valueOf(coordS[1]).floatValue(), Float.valueOf(coordS[0]).floatValue());
                                            }
                                        }
                                    }
                                    fires.add(fi);
                                }
                            }
                            // The advance sits outside the name checks, so a skipped AOI
                            // placemark, or one without a name, still moves the loop forward.
                            pP = tbxml.nextSibling("Placemark", pP);
                        }
                    }
                    xeR = tbxml.nextSibling("Document", xeR);
                }
            }
        } catch (Exception e2) {
            Log.d("DEBUG", "error in tbxml");
        }
        Log.d("DEBUG", "end of myDecodeData");
        return fires;
    }

    /**
     * Expects at least four parts separated by the escaped "&lt;br&gt;": the type, a
     * comma-separated part whose second field is the report time, "label:status" and "label:region
     * code". Fewer parts throw ArrayIndexOutOfBoundsException, which ends decodeSAKMLData through
     * its outer catch with the incidents gathered so far.
     */
    private static void descodeSADesc(String desc, Fire fire) {
        // The separator is the escaped form "&lt;br&gt;", because the text arrives with its HTML
        // entities still in place. split takes a regular expression, but this one has no special
        // characters.
        String[] descParts = desc.split("&lt;br&gt;");
        fire.type = (descParts)[0];
        // For a second part such as "Label, dd MMM yyyy HH:mm:ss", timePart[1] keeps the space
        // after the comma, which is why the saDF2 pattern begins with a space. A parse failure
        // sets reportDate to null.
        String[] timePart = descParts[1].split(",");
        if (timePart.length >= 2) {
            saDF2.setTimeZone(TimeZone.getTimeZone("Australia/Adelaide"));
            try {
                fire.reportDate = saDF2.parse(timePart[1]);
            } catch (Exception e) {
                fire.reportDate = null;
            }
        }
        String[] statusPart = descParts[2].split(":");
        if (statusPart.length >= 2) {
            // Only the piece between the first and second colon is used. A status containing
            // another colon is cut there, and a leading space is kept.
            fire.setStatus(statusPart[1]);
        }
        String[] regionPart = descParts[3].split(":");
        if (regionPart.length >= 2) {
            // The code is passed exactly as split, so it is expanded only when that text equals
            // one of the known codes.
            fire.region = determineRegion(regionPart[1]);
        }
    }

    /**
     * Reads KML placemarks under each Document's Folder into fires. A placemark's id attribute
     * gives the id, its unescaped name text the location, incidentname the name, and its
     * description the type, time, status and region. Its Point gives the coordinates. Placemarks
     * without a name element, or named exactly " AOI ", are skipped.
     */
    public static ArrayList<Fire> decodeSAKMLData(String inXML) {
        Log.d("DEBUG", "Started myDecodeQLDData");
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            TBXML tbxml = new TBXML(inXML);
            TBXMLElement xe = tbxml.rootXMLElement();
            if (xe != null) {
                TBXMLElement xeR = tbxml.childElement("Document", xe);
                // The loop exits only through this break, once no further Document sibling exists.
                while (true) {
                    if (xeR == null) {
                        break;
                    }
                    TBXMLElement xeP = tbxml.childElement("Folder", xeR);
                    if (xeP != null) {
                        TBXMLElement pP = tbxml.childElement("Placemark", xeP);
                        while (pP != null) {
                            String idV = tbxml.valueOfAttributeForElement("id", pP);
                            TBXMLElement nE = tbxml.childElement("name", pP);
                            if (nE == null) {
                                // Each skip advances pP before continuing. Without that, the loop
                                // would revisit the same Placemark forever.
                                pP = tbxml.nextSibling("Placemark", pP);
                                continue;
                            } else if (tbxml.textForElement(nE).contentEquals(" AOI ")) {
                                pP = tbxml.nextSibling("Placemark", pP);
                                continue;
                            }
                            Fire fi = new Fire();
                            // The name text goes through unHTMLInciDescription, so escaped quotes,
                            // middle dots and ampersands appear as plain characters in the
                            // location.
                            fi.fireLocation = unHTMLInciDescription(tbxml.textForElement(nE));
                            if (idV != null) {
                                fi.fireId = idV;
                            }
                            nE = tbxml.childElement("incidentname", pP);
                            if (nE != null) {
                                fi.name = tbxml.textForElement(nE);
                            }
                            nE = tbxml.childElement("description", pP);
                            if (nE != null) {
                                descodeSADesc(tbxml.textForElement(nE), fi);
                            }
                            nE = tbxml.childElement("Point", pP);
                            if (nE != null) {
                                nE = tbxml.childElement("coordinates", nE);
                                if (nE != null) {
                                    String locS = tbxml.textForElement(nE);
                                    String[] coordS = locS.split(",");
                                    try {
                                        // The coordinates are "longitude,latitude", so index 1 is
                                        // the latitude. A missing or non-numeric piece sets
                                        // location to null instead of dropping the placemark.
                                        fi.setLocation(Double.valueOf(coordS[1]), Double.valueOf(coordS[0]));
                                    } catch (Exception e) {
                                        fi.location = null;
                                    }
                                }
                            }
                            fires.add(fi);
                            pP = tbxml.nextSibling("Placemark", pP);
                        }
                    }
                    xeR = tbxml.nextSibling("Document", xeR);
                }
            }
        } catch (Exception e2) {
            Log.d("DEBUG", "error in tbxml");
        }
        Log.d("DEBUG", "end of myDecodeData");
        return fires;
    }

    /**
     * Extracts a JSON array from script-like text. It takes the text after the first
     * "currentIncidents", then the text after the next "=", then the text before the next ";". It
     * wraps that as {"list": ...} so JSONObject can parse it. For "var currentIncidents = [ {...}
     * ];" the wrapped text is {"list": [ {...} ] }. If either marker is missing, the list stays
     * empty.
     */
    public static ArrayList<Fire> decodeSAData(String inString) {
        ArrayList<Fire> fires = new ArrayList<>();
        String[] components = inString.split("currentIncidents");
        if (components.length > 1) {
            components = components[1].split("=");
            if (components.length > 1) {
                components = components[1].split(";");
                Log.d("DEBUG", components[0]);
                try {
                    JSONObject jo = new JSONObject("{\"list\":" + components[0] + "}");
                    JSONArray ja = jo.getJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        // Each record has its own try. A missing Date, Time, Location_name or
                        // Message, or an unparseable date, drops only that record.
                        try {
                            JSONObject fj = ja.getJSONObject(i);
                            Fire fire = new Fire();
                            String date = fj.getString("Date");
                            String time = fj.getString("Time");
                            // Date and Time are joined with a space to fit "dd/MM/yyyy HH:mm", and
                            // the result is read as Adelaide local time.
                            saDF.setTimeZone(TimeZone.getTimeZone("Australia/Adelaide"));
                            fire.reportDate = saDF.parse(date + " " + time);
                            try {
                                fire.type = fj.getString("Type");
                            } catch (Exception e2) {
                                Log.d("DEBUG", e2.getMessage());
                            }
                            try {
                                fire.setStatus(fj.getString("Status"));
                            } catch (Exception e3) {
                                Log.d("DEBUG", e3.getMessage());
                            }
                            fire.incident = fj.getString("Location_name");
                            // An empty Message leaves the alert unset.
                            if (fj.getString("Message") != null && !fj.getString("Message").contentEquals("")) {
                                fire.setAlert(fj.getString("Message"));
                            }
                            try {
                                fire.href = fj.getString("Message_link");
                            } catch (Exception e4) {
                                Log.d("DEBUG", e4.getMessage());
                            }
                            try {
                                fire.region = determineRegion(fj.getString("Region"));
                            } catch (Exception e5) {
                                Log.d("DEBUG", e5.getMessage());
                            }
                            try {
                                fire.level = fj.getString("Level");
                            } catch (Exception e6) {
                                Log.d("DEBUG", e6.getMessage());
                            }
                            try {
                                JSONObject locatJ = fj.getJSONObject("Location");
                                String latS = locatJ.getString("Lat");
                                String lonS = locatJ.getString("Lon");
                                try {
                                    // Lat and Lon arrive as strings inside a Location object. A
                                    // value that Double.valueOf rejects sets location to null,
                                    // while a missing Location object is only logged.
                                    fire.setLocation(Double.valueOf(latS), Double.valueOf(lonS));
                                } catch (Exception e7) {
                                    fire.location = null;
                                }
                            } catch (Exception e8) {
                                Log.d("DEBUG", e8.getMessage());
                            }
                            try {
                                fire.fireLocation = fj.getString("Location_name");
                                // Ground resources and aircraft are counted together, so 4 and 1
                                // give "5". A total of zero leaves vehicles unset. A missing count
                                // skips the sum but keeps fireLocation, which is set first.
                                int v = fj.getInt("Resources") + fj.getInt("Aircraft");
                                if (v > 0) {
                                    fire.vehicles = String.format("%d", Integer.valueOf(v));
                                }
                            } catch (Exception e9) {
                                Log.d("DEBUG", e9.getMessage());
                            }
                            fires.add(fire);
                        } catch (Exception e10) {
                            Log.d("DEBUG", e10.getMessage());
                        }
                    }
                } catch (JSONException e) {
                    Log.d("DEBUG", e.getMessage());
                }
            }
        }
        return fires;
    }

    /**
     * Maps the codes "1" to "6" and "MFS" to full region labels. Any other text, including a code
     * with surrounding spaces, is returned unchanged. inRegion must not be null.
     */
    private static String determineRegion(String inRegion) {
        if (inRegion.contentEquals("1")) {
            return "CFS Region 1 - Mount Lofty Ranges and Kangaroo Island";
        } else if (inRegion.contentEquals("2")) {
            return "CFS Region 2 - Upper Mount Lofty Ranges, Yorke Peninsula and Lower North";
        } else if (inRegion.contentEquals("3")) {
            return "CFS Region 3 - Murraylands and Riverland";
        } else if (inRegion.contentEquals("4")) {
            return "CFS Region 4 - Flinders, Mid North and Pastoral Areas";
        } else if (inRegion.contentEquals("5")) {
            return "CFS Region 5 - South East";
        } else if (inRegion.contentEquals("6")) {
            return "CFS Region 6 - Eyre Peninsula and West Coast";
        } else if (inRegion.contentEquals("MFS")) {
            return "MFS - Metropolitan Fire Service";
        } else {
            return inRegion;
        }
    }

    /**
     * Reads a GeoJSON FeatureCollection in which a feature counts as an alert when feedType or
     * category1 passes Alert.isAlert. Those features become Alert objects in a local list, and
     * every other feature becomes a Fire. Unlike decodeVicDataJson, there is no incident-only
     * filter, most keys are checked with isNull before reading, and polygons can come from nested
     * geometry collections.
     */
    public static ArrayList<Fire> decodeTasDataJson(String inString) {
        ArrayList<Alert> alerts = new ArrayList<>();
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            JSONObject jo = new JSONObject(inString);
            JSONArray ja = jo.getJSONArray("features");
            for (int i = 0; i < ja.length(); i++) {
                Fire fire;
                JSONObject featureO = ja.getJSONObject(i);
                JSONObject propertyO = featureO.getJSONObject("properties");
                // need to do alerts here
                if ((!propertyO.isNull("feedType") && Alert.isAlert(propertyO.getString("feedType"))) ||
                        (!propertyO.isNull("category1") && Alert.isAlert(propertyO.getString("category1")))) {
                    // An exception while building an alert is logged, and only that feature is
                    // lost.
                    try {
                        Alert alert = new Alert();
                        if (!propertyO.isNull("alertLevel")) {
                            try {
                                alert.category = propertyO.getString("alertLevel");
                            } catch (org.json.JSONException e) {
                                alert.category = "";
                            }
                        }
                        if (!propertyO.isNull("feedType")) {
                            alert.type = propertyO.getString("feedType");
                        }
                        if (!propertyO.isNull("bodyHtml")) {
                            alert.webBody = propertyO.getString("bodyHtml");
                        }
                        if (!propertyO.isNull("title")) {
                            alert.title = propertyO.getString("title");
                        }
                        if (!propertyO.isNull("changed")) {
                            // changed is read with vicReportDatefmt only. A parse failure here
                            // discards the whole alert through the catch below.
                            alert.recordedDate = vicReportDatefmt.parse(propertyO.getString("changed"));
                        }
                        if (!propertyO.isNull("incident")) {
                            JSONObject iO = propertyO.getJSONObject("incident");
                            if (!iO.isNull("number")) {
                                alert.identifier = iO.getString("number");
                            }
                            if (!iO.isNull("address")) {
                                alert.locationDescription = iO.getString("address");
                            }
                        }
                        ArrayList<ArrayList<LatLng>> coordinates = new ArrayList<>();
                        // geometry and parsing of coordinates
                        if (!featureO.isNull("geometry")) {
                            JSONObject geoO = featureO.getJSONObject("geometry");
                            if (geoO.has("geometries")) {
                                try {
                                    JSONArray geomA = geoO.getJSONArray("geometries");
                                    ArrayList<AlertLocation> points = new ArrayList<>();
                                    ArrayList<ArrayList<LatLng>> polygons = new ArrayList<>();
                                    for (int g = 0; g < geomA.length(); g++) {
                                        JSONObject go = geomA.getJSONObject(g);
                                        if (!go.isNull("type")) {
                                            String type = go.getString("type");
                                            if (type.contentEquals("Point")) {
                                                JSONArray coo = go.getJSONArray("coordinates");
                                                if (coo.length() > 1) {
                                                    AlertLocation point = new AlertLocation();
                                                    point.name = alert.title;
                                                    try {
                                                        point.point = new LatLng(coo.getDouble(1), coo.getDouble(0));
                                                        points.add(point);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                            // Polygon is matched in any letter case, while Point
                                            // above must be exactly "Point". Each ring gets its
                                            // own list here, so a polygon with a hole yields two
                                            // lists.
                                            if (type.toUpperCase().contentEquals("POLYGON")) {
                                                JSONArray coo = go.getJSONArray("coordinates");
                                                for (int j = 0; j < coo.length(); j++) {
                                                    ArrayList<LatLng> polygon = new ArrayList<>();
                                                    JSONArray pa = coo.getJSONArray(j);
                                                    for (int k = 0; k < pa.length(); k++) {
                                                        JSONArray pb = pa.getJSONArray(k);
                                                        try {
                                                            polygon.add(new LatLng(pb.getDouble(1), pb.getDouble(0)));
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    polygons.add(polygon);
                                                }
                                            }
                                        }
                                    }
                                    alert.points = points;
                                    alert.coordinates = polygons;
                                } catch (Exception e) {
                                    Log.d(TAG, e.getMessage());
                                }
                            } else if (geoO.has("coordinates")) {
                                JSONArray coo = geoO.getJSONArray("coordinates");
                                for (int i2 = 0; i2 < coo.length(); i2++) {
                                    JSONArray pb = coo.getJSONArray(i2);
                                    ArrayList<LatLng> points = new ArrayList<>();
                                    for (int i3 = 0; i3 < pb.length(); i3++) {
                                        JSONArray pa = pb.getJSONArray(i3);
                                        try {
                                            points.add(new LatLng(pa.getDouble(1), pa.getDouble(0)));
                                        } catch (Exception e) {
                                        }
                                    }
                                    coordinates.add(points);
                                }
                            }
                        }
                        alerts.add(alert);
                    } catch (Exception e) {
                        Log.d("ERROR", e.getMessage());
                    }
                } else {
                    // Most optional keys in this branch are checked with isNull first. A missing
                    // or null key is skipped, and only a value of the wrong shape reaches the e9
                    // catch.
                    try {
                        fire = new Fire();
                        if (!propertyO.isNull("number")) {
                            fire.fireId = propertyO.getString("number");
                        }
                        if (!propertyO.isNull("feedType")) {
                            // For every non-alert feature that has a feedType, its text is handed
                            // to setAlert.
                            fire.setAlert(propertyO.getString("feedType"));
                        }

                        if (propertyO.has("area")) {
                            fire.name = propertyO.getString("area");
                        }
                        try {
                            // The order is the reverse of decodeVicDataJson. The general-zone
                            // layout is tried first, and the millisecond layout then runs on the
                            // raw text without any Z rewrite. If both fail or the key is missing,
                            // reportDate is null.
                            Date reportDate = vicReportDatefmt.parse(propertyO.getString("changed"));
                            if (reportDate != null) {
                                fire.reportDate = reportDate;
                            }
                        } catch (Exception e) {
                            try {
                                Date rd = vicReportDatefmt2.parse(propertyO.getString("changed"));
                                if (rd != null) {
                                    fire.reportDate = rd;
                                } else {
                                    fire.reportDate = null;
                                }
                            } catch (Exception e2) {
                                fire.reportDate = null;
                            }
                        }
                        try {
                            if (!propertyO.isNull("created")) {
                                Date originDate = vicReportDatefmt.parse(propertyO.getString("created"));
                                if (originDate != null) {
                                    fire.originDate = originDate;
                                }
                            }
                        } catch (Exception e3) {
                            try {
                                Date rd = vicReportDatefmt2.parse(propertyO.getString("created"));
                                if (rd != null) {
                                    fire.originDate = rd;
                                } else {
                                    fire.originDate = null;
                                }
                            } catch (Exception e4) {
                                fire.originDate = null;
                            }
                        }
                        if (fire.reportDate == null && fire.originDate != null) {
                            fire.reportDate = fire.originDate;
                        }
                        if (!propertyO.isNull("type")) {
                            // type is a JSON object in this feed, and its name field supplies the
                            // fire type.
                            JSONObject typeO = propertyO.getJSONObject("type");
                            if (!typeO.isNull("name")) {
                                fire.type = typeO.getString("name");
                            }
                        }
                        if (!propertyO.isNull("address")) {
                            // address is preferred for the displayed location. title is used only
                            // when address is missing or null.
                            fire.fireLocation = propertyO.getString("address");
                        } else {
                            if (!propertyO.isNull("title")) {
                                fire.fireLocation = propertyO.getString("title");
                            }
                        }
                        if (!propertyO.isNull("status")) {
                            fire.setStatus(propertyO.getString("status"));
                        }
                        if (!propertyO.isNull("agency")) {
                            fire.agency = propertyO.getString("agency");
                            fire.region = fire.agency;
                        }
                        if (!propertyO.isNull("location")) {
                            // properties.location holds lat and lng numbers, and the location is
                            // set only when both are non-null. A Point in the geometry is used
                            // later only if this left fire.location null.
                            JSONObject geomO = propertyO.getJSONObject("location");
                            if (!geomO.isNull("lat")) {
                                double lat = geomO.getDouble("lat");
                                if (!geomO.isNull("lng")) {
                                    fire.setLocation(lat, geomO.getDouble("lng"));
                                }
                            }
                        }
                        if (!featureO.isNull("geometry")) {
                            JSONObject geometryO = featureO.getJSONObject("geometry");
                            // geometry with multiple geometries
                            if (!geometryO.isNull("geometries")) {
                                JSONArray geometryA = geometryO.getJSONArray("geometries");
                                ArrayList<ArrayList<LatLng>> coordinates = new ArrayList<>();
                                // Polygons are collected only when the geometries array has more
                                // than one member. A one-member collection leaves coordinates
                                // unset, and its Point is not read.
                                if (geometryA.length() > 1) {
                                    for (int g = 0; g < geometryA.length(); g++) {
                                        JSONObject geomO = (JSONObject) geometryA.get(g);
                                        if (!geomO.isNull("type")) {
                                            String type = geomO.getString("type");
                                            // A nested GeometryCollection is searched one level
                                            // deep for Polygons. Other member types inside it are
                                            // ignored.
                                            if (type.toUpperCase().contentEquals("GEOMETRYCOLLECTION")) {
                                                if (geomO.isNull("geometries")) {
                                                    continue;
                                                }
                                                JSONArray geomA = geomO.getJSONArray("geometries");
                                                for (int j = 0; j < geomA.length(); j++) {
                                                    JSONObject geomOForPolygon = (JSONObject) geomA.get(j);
                                                    if (!geomOForPolygon.isNull("type") && geomOForPolygon.getString("type").toUpperCase().contentEquals("POLYGON")) {
                                                        if (!geomOForPolygon.isNull("coordinates")) {
                                                            JSONArray coor = geomOForPolygon.getJSONArray("coordinates");
                                                            for (int l = 0; l < coor.length(); l++) {
                                                                // Each ring becomes its own LatLng list, with index
                                                                // 1 as the latitude and index 0 as the longitude. An
                                                                // unreadable position is skipped without losing the
                                                                // rest of the ring.
                                                                ArrayList<LatLng> coordinate = new ArrayList<>();
                                                                JSONArray coorA = coor.getJSONArray(l);
                                                                for (int k = 0; k < coorA.length(); k++) {
                                                                    JSONArray coorB = coorA.getJSONArray(k);
                                                                    try {
                                                                        double lat = coorB.getDouble(1);
                                                                        try {
                                                                            double lng = coorB.getDouble(0);
                                                                            coordinate.add(new LatLng(lat, lng));
                                                                        } catch (Exception e5) {

                                                                        }
                                                                    } catch (Exception e) {

                                                                    }
                                                                }
                                                                coordinates.add(coordinate);
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (type.toUpperCase().contentEquals("POLYGON")) {
                                                if (!geomO.isNull("coordinates")) {
                                                    JSONArray coor = geomO.getJSONArray("coordinates");
                                                    for (int l = 0; l < coor.length(); l++) {
                                                        ArrayList<LatLng> coordinate = new ArrayList<>();
                                                        JSONArray coorA = coor.getJSONArray(l);
                                                        for (int k = 0; k < coorA.length(); k++) {
                                                            JSONArray coorB = coorA.getJSONArray(k);
                                                            try {
                                                                double lat = coorB.getDouble(1);
                                                                try {
                                                                    double lng = coorB.getDouble(0);
                                                                    coordinate.add(new LatLng(lat, lng));
                                                                } catch (Exception e5) {

                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                        coordinates.add(coordinate);
                                                    }
                                                }
                                            } else if (type.toUpperCase().contentEquals("POINT")) {
                                                // only used when no location has been set yet
                                                if (fire.location == null) {
                                                    if (!geomO.isNull("coordinates")) {
                                                        JSONArray coor = geomO.getJSONArray("coordinates");
                                                        if (coor.length() >= 2) {
                                                            try {
                                                                double lat = coor.getDouble(1);
                                                                try {
                                                                    fire.setLocation(lat, coor.getDouble(0));
                                                                } catch (Exception e) {

                                                                }
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // This replaces fire.coordinates even when no polygon was
                                    // found, which leaves an empty list in that case.
                                    fire.coordinates = coordinates;
                                }
                            }
                        }
                        fires.add(fire);
                    } catch (Exception e9) {
                        Log.d("ERROR", e9.getMessage());
                    }
                }

            }
        } catch (Exception e5) {
            Log.d(TAG, "error");
        }
        return fires;
    }

    /**
     * Reads an RSS channel. The channel pubDate becomes the feed date on the GlobalData instance,
     * then each item becomes a Fire. A Fire takes its title, pubDate, link, category, GeoRSS point
     * and polygons, and its description is decoded by decodeTASDescription. A failure outside the
     * guarded spots ends the loop and returns the items read so far.
     */
    public static ArrayList<Fire> decodeTASData(String inXML) {
        ArrayList<Fire> fires = new ArrayList<>();
        try {
            TBXML tbxml = new TBXML(inXML);
            TBXMLElement xe = tbxml.rootXMLElement();
            if (xe != null) {
                xe = tbxml.childElement("channel", xe);
                if (xe != null) {
                    TBXMLElement iE = tbxml.childElement("pubDate", xe);
                    String dateS = tbxml.textForElement(iE);
                    try {
                        // A missing or unparseable channel date sets the feed date to the current
                        // time instead.
                        GlobalData.getInstance().feedDate = tasDF.parse(dateS);
                    } catch (Exception e) {
                        Calendar calendar = Calendar.getInstance();
                        GlobalData.getInstance().feedDate = calendar.getTime();
                    }

                    xe = tbxml.childElement("item", xe);
                    while (xe != null) {
                        Fire fi = new Fire();

                        iE = tbxml.childElement("title", xe);
                        if (iE != null) {
                            fi.incident = tbxml.textForElement(iE);
                        }
                        iE = tbxml.childElement("pubDate", xe);
                        if (iE != null) {
                            String dateString = tbxml.textForElement(iE);
                            try {
                                fi.reportDate = tasDF.parse(dateString);
                            } catch (Exception e2) {
                                fi.reportDate = null;
                            }
                        }
                        iE = tbxml.childElement("link", xe);
                        if (iE != null) {
                            fi.href = tbxml.textForElement(iE);
                            String[] strings = fi.href.split("/");
                            if (strings.length > 0) {
                                // The last path segment of the link becomes the id, so
                                // "x/incident/123" gives "123". A link ending in "/" gives the
                                // segment before the slash, because split drops trailing empty
                                // strings.
                                fi.fireId = strings[strings.length - 1];
                            }
                        }
                        iE = tbxml.childElement("category", xe);
                        if (iE != null) {
                            fi.category = tbxml.textForElement(iE);
                        }
                        iE = tbxml.childElement("georss:point", xe);
                        // GeoRSS points are written as "latitude longitude" separated by a single
                        // space. Empty text is skipped.
                        if ((iE != null) && (!tbxml.textForElement(iE).contentEquals(""))) {
                            String pointS = tbxml.textForElement(iE);
                            String[] coordSC = pointS.split(" ");
                            if (coordSC.length > 1) {
                                try {
                                    // For the text "147.3 -42.9", the first value exceeds 90, so
                                    // setLocation receives -42.9 and 147.3. A non-numeric value
                                    // falls back to 0, 0.
                                    float flat = Float.valueOf(coordSC[0]);
                                    float flon = Float.valueOf(coordSC[1]);
                                    // an out-of-range latitude means the pair is swapped
                                    if ((flat > 90) || (flat < -90)) {
                                        fi.setLocation(flon, flat);
                                    } else {
                                        fi.setLocation(flat, flon);
                                    }
                                } catch (Exception e2) {
                                    fi.setLocation(0, 0);
                                }
                            }
                        }
                        iE = tbxml.childElement("georss:polygon", xe);
                        ArrayList<LatLng> coords = new ArrayList<LatLng>();
                        // All polygon elements of one item are merged into a single list of
                        // points, so several areas become one outline in coordinates.
                        while ((iE != null) && (!tbxml.textForElement(iE).contentEquals(""))) {
                            String polyS = tbxml.textForElement(iE);
                            String[] coordS = polyS.split(" ");
                            ArrayList<LatLng> coords2 = new ArrayList<LatLng>();
                            // Tokens are read in latitude-then-longitude pairs, and an odd last
                            // token is ignored, so five tokens give two points. A non-numeric
                            // token throws outside any inner try and ends the whole decode.
                            for (int i = 0; i < coordS.length - 1; i += 2) {
                                float flat = Float.valueOf(coordS[i]);
                                float flon = Float.valueOf(coordS[i + 1]);
                                coords2.add(new LatLng(flat, flon));
                            }
                            coords.addAll(coords2);
                            iE = tbxml.nextSibling("georss:polygon", iE);
                        }
                        if (coords.size() > 0) {
                            ArrayList<ArrayList<LatLng>> coordA = new ArrayList<ArrayList<LatLng>>();
                            coordA.add(coords);
                            fi.coordinates = coordA;
                        }
                        iE = tbxml.childElement("description", xe);
                        if (iE != null) {
                            fi.description = tbxml.textForElement(iE);
                            // The helper may replace description with a shorter text and override
                            // href from a MAJOR entry. It must therefore run after link and
                            // description have been read.
                            decodeTASDescription(fi);
                        }
                        fires.add(fi);
                        xe = tbxml.nextSibling("item", xe);
                    }
                }
            }
        } catch (Exception e4) {
            Log.d("DEBUG", "failed xml");
        }
        return fires;
    }

    private static void decodeTASDescription(Fire fire) {
        // Both "<br />" and "<br/>" separators are accepted, because the first is normalised to
        // the second before splitting.
        String inS = fire.description.replaceAll("<br />", "<br/>");
        String[] components = inS.split("<br/>");
        for (int i = 0; i < components.length; i++) {
            // Each line is split on a colon followed by a space, and spaces are then removed from
            // the key only. So "ALERT LEVEL: Watch" gives the key "ALERTLEVEL" and data[1]
            // "Watch", and "Number of Vehicles" becomes "NumberofVehicles". Lines without ": "
            // change nothing.
            String[] data = (components)[i].split(": ");
            String key = (data)[0];
            key = key.replaceAll(" ", "");
            if (data.length >= 2) {
                if (key.contentEquals("ALERTLEVEL")) {
                    fire.setAlert(data[1]);
                } else if (key.contentEquals("LOCATION")) {
                    String location;
                    // A value containing ": " was split further, so its first two pieces are
                    // rejoined. Text from "(" onward is then dropped, so "Road: North (near X)"
                    // becomes "Road: North " with its trailing space.
                    if (data.length > 2) {
                        location = String.format("%s: %s", data[1], data[2]);
                    } else {
                        location = data[1];
                    }
                    int loc = location.indexOf("(");
                    if (loc >= 0) {
                        fire.fireLocation = location.substring(0, loc);
                    } else {
                        fire.fireLocation = location;
                    }
                } else if (key.contentEquals("Region")) {
                    fire.region = data[1];
                } else if (key.contentEquals("STATUS")) {
                    fire.setStatus(data[1]);
                } else if (key.contentEquals("TYPE")) {
                    int loc = data[1].indexOf("(");
                    if (loc > 0) {
                        fire.type = data[1];
                    } else {
                        fire.type = data[1];
                    }
                } else if (key.contentEquals("SIZE")) {
                    fire.size = data[1];
                } else if (key.contentEquals("UPDATED")) {
                } else if (key.contentEquals("RESPONSIBLEAGENCY")) {
                    // The agency name has "&amp;" turned back into "&". No other entity is
                    // translated, and UPDATED lines match the empty branch above, leaving
                    // reportDate alone.
                    fire.agency = data[1].replaceAll("&amp;", "&");
                } else if (key.contentEquals("NumberofVehicles")) {
                    fire.vehicles = data[1];
                } else if (key.contentEquals("FIRE")) {
                    fire.fire = data[1];
                }
            }
            // Any key that contains MAJOR anywhere is handled apart from the chain above. Its
            // value is unescaped and stripped of newlines to become the description, and a
            // following link supplies href.
            if (data.length >= 2 && key.indexOf("MAJOR") >= 0) {
                String description = unHTMLInciDescription(data[1]).replaceAll("\n", "");
                int i2 = description.indexOf("<a href");
                if (i2 < 0) {
                    fire.description = description;
                } else {
                    fire.description = description.substring(0, i2);
                    // Adding 9 skips the nine characters of `<a href="`, so hr starts at the link
                    // target, which runs up to the next double quote.
                    i2 += 9;
                    String hr = description.substring(i2);
                    int i3 = hr.indexOf("\"");
                    if (i3 >= 0) {
                        fire.href = hr.substring(0, i3);
                    }
                }
            }
        }
    }

    /**
     * Reads KML placemarks under the Document that childElement finds, producing fires that carry
     * only a name and boundary rings. Each placemark's Polygon, found directly or inside a
     * MultiGeometry, contributes one coordinate list per LinearRing under outerBoundaryIs.
     */
    public static ArrayList<Fire> decodeTASBoundaries(String inXML) {
        ArrayList<Fire> fires = new ArrayList();
        try {
            TBXML tbxml = new TBXML(inXML);
            TBXMLElement xe = tbxml.rootXMLElement();
            if (xe != null) {
                TBXMLElement paE = tbxml.childElement("Document", xe);
                if (paE != null) {
                    paE = tbxml.childElement("Placemark", paE);
                    while (paE != null) {
                        Fire fire = new Fire();
                        TBXMLElement tE = tbxml.childElement("name", paE);
                        if (tE != null) {
                            fire.incident = tbxml.textForElement(tE);
                        }
                        TBXMLElement pE = tbxml.childElement("MultiGeometry", paE);
                        if (pE != null) {
                            // A single childElement call reads one Polygon, so further polygons in
                            // a MultiGeometry are not included.
                            pE = tbxml.childElement("Polygon", pE);
                        } else {
                            pE = tbxml.childElement("Polygon", paE);
                        }
                        if (pE != null) {
                            ArrayList<ArrayList<LatLng>> coords = new ArrayList<>();
                            TBXMLElement oE = tbxml.childElement("outerBoundaryIs", pE);
                            if (oE != null) {
                                TBXMLElement lE = tbxml.childElement("LinearRing", oE);
                                while (lE != null) {
                                    TBXMLElement cE = tbxml.childElement("coordinates", lE);
                                    if (cE != null) {
                                        String cS = tbxml.textForElement(cE);
                                        // KML coordinates are space-separated tuples of
                                        // "longitude,latitude[,altitude]". For "144.9,-37.8,0" the
                                        // LatLng is (-37.8, 144.9). Tuples with fewer than two
                                        // numbers are skipped, and a non-numeric number throws to
                                        // the outer catch.
                                        String[] components = cS.split(" ");
                                        ArrayList<LatLng> coords2 = new ArrayList<>();
                                        for (int i = 0; i < components.length; i++) {
                                            String co = (components)[i];
                                            String[] coor = co.split(",");
                                            if (coor.length >= 2) {
                                                float lat = Float.valueOf(coor[1]);
                                                float lon = Float.valueOf(coor[0]);
                                                coords2.add(new LatLng(lat, lon));
                                            }
                                        }
                                        coords.add(coords2);
                                    }
                                    lE = tbxml.nextSibling("LinearRing", lE);
                                }
                            }
                            // A placemark with no readable rings keeps Fire's default coordinates
                            // but is still added with its name.
                            if (coords.size() > 0) {
                                fire.coordinates = coords;
                            }
                        }
                        fires.add(fire);
                        paE = tbxml.nextSibling("Placemark", paE);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("DEBUG", "failed xml");
        }
        return fires;
    }

    /**
     * Reads an RSS channel into fires. For each item it reads the title, pubDate, link, guid,
     * category, point and polygons, then splits the item's HTML description into fields with
     * decodeNSWDescription. Any exception returns null rather than a partial list, so callers can
     * tell a failure from an empty feed.
     */
    public static ArrayList<Fire> decodeNSWData(String inXML) {
        ArrayList<Fire> fires = new ArrayList();
        Log.d("DEBUG", "have download " + Calendar.getInstance().getTime());
        try {
            TBXML tbxml = new TBXML(inXML);
            TBXMLElement xe = tbxml.rootXMLElement();
            if (xe != null) {
                Log.d("DEBUG", "start decode " + Calendar.getInstance().getTime());
                xe = tbxml.childElement("channel", xe);
                if (xe != null) {
                    xe = tbxml.childElement("item", xe);
                    while (xe != null) {
                        Fire fi = new Fire();

                        TBXMLElement iE = tbxml.childElement("title", xe);
                        if (iE != null) {
                            fi.incident = tbxml.textForElement(iE);
                            fi.name = fi.incident;
                        }
                        iE = tbxml.childElement("pubDate", xe);
                        if (iE != null) {
                            String dateString = tbxml.textForElement(iE);
                            try {
                                // The text ends in a literal GMT, so this UTC setting is what
                                // makes the clock time read as UTC. A parse failure sets
                                // reportDate to null.
                                nswDF.setTimeZone(TimeZone.getTimeZone("UTC"));
                                fi.reportDate = nswDF.parse(dateString);
                            } catch (Exception e2) {
                                fi.reportDate = null;
                            }
                        }
                        iE = tbxml.childElement("link", xe);
                        if (iE != null) {
                            fi.href = tbxml.textForElement(iE);
                        }
                        iE = tbxml.childElement("guid", xe);
                        if (iE != null) {
                            String guid = tbxml.textForElement(iE);
                            if (guid != null) {
                                String[] strings = guid.split("/");
                                if (strings.length > 0) {
                                    // The last path segment of guid becomes the id.
                                    // decodeNSWDescription may later replace it with the id from
                                    // an UPDATED link.
                                    fi.fireId = strings[strings.length - 1];
                                }
                            }
                        }
                        iE = tbxml.childElement("category", xe);
                        if (iE != null) {
                            fi.category = tbxml.textForElement(iE);
                        }
                        iE = tbxml.childElement("georss:point", xe);
                        // Both the prefixed georss:point name and a bare point name are accepted.
                        if (iE == null) {
                            iE = tbxml.childElement("point", xe);
                        }
                        if ((iE != null) && (!tbxml.textForElement(iE).contentEquals(""))) {
                            String pointS = tbxml.textForElement(iE);
                            String[] coordSC = pointS.split(" ");
                            // The point is "latitude longitude". A single token makes coordSC[1]
                            // throw, which ends the whole decode with null.
                            Double flat = Double.valueOf(coordSC[0]);
                            Double flon = Double.valueOf(coordSC[1]);
                            fi.setLocation(flat, flon);
                        }
                        // The matching element name is kept, so nextSibling walks the remaining
                        // polygons under the same name.
                        String polygonName = "georss:polygon";
                        iE = tbxml.childElement(polygonName, xe);
                        if (iE == null) {
                            polygonName = "polygon";
                            iE = tbxml.childElement(polygonName, xe);
                        }
                        ArrayList<ArrayList<LatLng>> coordA = new ArrayList<ArrayList<LatLng>>();
                        while ((iE != null) && (!tbxml.textForElement(iE).contentEquals(""))) {
                            String polyS = tbxml.textForElement(iE);
                            String[] coordS = polyS.split(" ");
                            ArrayList<LatLng> coords2 = new ArrayList<LatLng>();
                            // Unlike decodeTASData, each polygon element here becomes its own
                            // list. Tokens pair up as latitude then longitude, and an odd last
                            // token is ignored.
                            for (int i = 0; i < coordS.length - 1; i += 2) {
                                Double flat = Double.valueOf(coordS[i]);
                                Double flon = Double.valueOf(coordS[i + 1]);
                                coords2.add(new LatLng(flat, flon));
                            }
                            coordA.add(coords2);
                            iE = tbxml.nextSibling(polygonName, iE);
                        }
                        if (coordA.size() > 0) {
                            fi.coordinates = coordA;
                        }
                        iE = tbxml.childElement("description", xe);
                        if (iE != null) {
                            fi.description = tbxml.textForElement(iE);
                            // Description parsing runs last so that its UPDATED and MAJOR entries
                            // can override the reportDate, href and fireId taken from the item
                            // elements.
                            decodeNSWDescription(fi);
                        }
                        fires.add(fi);
                        xe = tbxml.nextSibling("item", xe);
                    }
                }
            }
            Log.d("DEBUG", "finished decode " + Calendar.getInstance().getTime());
        } catch (Exception e4) {
            return null;
        }
        return fires;
    }

    /**
     * Reads a GeoJSON FeatureCollection whose properties carry RSS-style fields. A feature missing
     * title, pubDate, link, guid, description or geometry is dropped with a log entry. Unreadable
     * top-level JSON returns null.
     */
    public static ArrayList<Fire> decodeNSWDataJson(String inString) {
        ArrayList<Fire> fires = new ArrayList();
        Log.d("DEBUG", "have download " + Calendar.getInstance().getTime());
        JSONObject jo = null;
        JSONArray ja = null;
        try {
            jo = new JSONObject(inString);
            ja = jo.getJSONArray("features");
            for (int i = 0; i < ja.length(); i++) {
                try {

                    Fire fi = new Fire();

                    JSONObject featureO = (JSONObject) ja.get(i);
                    JSONObject propO = featureO.getJSONObject("properties");

                    fi.name = propO.getString("title");
                    fi.incident = fi.name;

                    String dateString = propO.getString("pubDate");
                    if (dateString != null) {
                        try {
                            // pubDate uses a 12-hour clock with AM/PM and is read as UTC. A
                            // failure only clears reportDate.
                            nswDF3.setTimeZone(TimeZone.getTimeZone("UTC"));
                            fi.reportDate = nswDF3.parse(dateString);
                        } catch (Exception e2) {
                            fi.reportDate = null;
                        }
                    }

                    fi.href = propO.getString("link");
                    String guid = propO.getString("guid");
                    if (guid != null) {
                        String[] strings = guid.split("/");
                        if (strings.length > 0) {
                            fi.fireId = strings[strings.length - 1];
                        }
                    }
                    String description = propO.getString("description");
                    if (description != null) {
                        fi.description = description;
                        // This runs after pubDate and link have been read, so an UPDATED entry in
                        // the description can replace reportDate, href and fireId.
                        decodeNSWDescription(fi);
                    }

                    JSONObject geo = featureO.getJSONObject("geometry");
                    try {
                        String type = geo.getString("type");
                        // The geometry type is compared in lower case. A plain Point sets the
                        // location from [longitude, latitude]. A GeometryCollection is searched
                        // for Points and for nested GeometryCollections holding Polygons. Any
                        // other type leaves the fire without geometry.
                        if (type.toLowerCase().contentEquals("point")) {
                            // geometry point
                            try {
                                JSONArray coor = geo.getJSONArray("coordinates");
                                if (coor != null) {
                                    if (coor.length() >= 2) {
                                        Double flat = coor.getDouble(1);
                                        Double flon = coor.getDouble(0);
                                        fi.setLocation(flat, flon);
                                    }
                                }
                            } catch (Exception e3) {
                                Log.d("DEBUG", "We have a failed point");
                            }
                        } else if (type.toLowerCase().contentEquals("geometrycollection")) {
                            JSONArray geometryA = geo.getJSONArray("geometries");
                            for (int gi = 0; gi < geometryA.length(); gi++) {
                                JSONObject geometryO = (JSONObject) geometryA.get(gi);
                                type = geometryO.getString("type");
                                try {
                                    if (type != null) {
                                        if (type.toLowerCase().contentEquals("point")) {
                                            try {
                                                JSONArray coor = geometryO.getJSONArray("coordinates");
                                                if (coor != null) {
                                                    if (coor.length() >= 2) {
                                                        Double flat = coor.getDouble(1);
                                                        Double flon = coor.getDouble(0);
                                                        // A later Point member replaces the location set by
                                                        // an earlier one.
                                                        fi.setLocation(flat, flon);
                                                    }
                                                }
                                            } catch (Exception e3) {
                                                Log.d("DEBUG", "We have a failed point");
                                            }
                                        }
                                    }
                                    if (type != null && type.toLowerCase().contentEquals("geometrycollection")) {
                                        // only handling polygon data
                                        ArrayList<ArrayList<LatLng>> coordA = new ArrayList<ArrayList<LatLng>>();
                                        JSONArray geometryA2 = geometryO.getJSONArray("geometries");
                                        if (geometryA2 != null) {
                                            for (int gi2 = 0; gi2 < geometryA2.length(); gi2++) {
                                                JSONObject geometryO2 = (JSONObject) geometryA2.get(gi2);
                                                type = geometryO2.getString("type");
                                                if (type != null && type.toLowerCase().contentEquals("polygon")) {
                                                    JSONArray olyA = geometryO2.getJSONArray("coordinates");
                                                    if (olyA != null) {
                                                        for (int ci = 0; ci < olyA.length(); ci++) {
                                                            ArrayList<LatLng> coords2 = new ArrayList<LatLng>();
                                                            // Each ring becomes one list of LatLng, with index 1
                                                            // as the latitude. Positions with fewer than two
                                                            // numbers are skipped.
                                                            JSONArray polyA = (JSONArray) olyA.get(ci);
                                                            if (polyA != null) {
                                                                for (int pi = 0; pi < polyA.length(); pi++) {
                                                                    JSONArray coorA = (JSONArray) polyA.get(pi);
                                                                    if (coorA != null && coorA.length() >= 2) {
                                                                        Double flat = coorA.getDouble(1);
                                                                        Double flon = coorA.getDouble(0);

                                                                        coords2.add(new LatLng(flat, flon));
                                                                    }
                                                                }
                                                                coordA.add(coords2);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (coordA.size() > 0) {
                                                fi.coordinates = coordA;
                                            }
                                        }
                                    }
                                } catch (Exception e4) {
                                    Log.d("DEBUG", "We have a failed point");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.d("DEBUG", "no geometry");
                    }
                    fires.add(fi);
                } catch (Exception e5) {
                    Log.d("DEBUG", "We have a failed fire");
                }
                Log.d("DEBUG", "We have a fire");
            }
        } catch (Exception e6) {
            // Bad top-level JSON, or a missing features array, returns null, matching
            // decodeNSWData on failure.
            return null;
        }
        Log.d("DEBUG", "finished decode " + Calendar.getInstance().getTime());
        return fires;
    }

    /**
     * Splits the description on "<br />" and each line on a colon followed by a space, then sets
     * fields by upper-case key. Unlike decodeTASDescription, values are trimmed, and spaces are
     * removed from the key only when a value exists. An UPDATED line supplies both the report date
     * and a link from which the id is taken. description must not be null.
     */
    private static void decodeNSWDescription(Fire fire) {
        String[] components = fire.description.split("<br />");
        for (int i = 0; i < components.length; i++) {
            String[] data = components[i].split(": ");
            String key = "";
            if (data.length >= 2) {
                key = data[0];
                key = key.replaceAll(" ", "");
            } else {
                key = data[0];
            }
            String val = data.length >= 2 ? data[1].trim() : "";
            if (key.contentEquals("ALERTLEVEL")) {
                // "Not Applicable" and "None" leave the alert unset. Any other value is passed to
                // setAlert.
                if (!((val.contentEquals("Not Applicable")) | (val.contentEquals("None")))) {
                    fire.setAlert(val);
                }
            } else if (key.contentEquals("LOCATION")) {
                String location;
                if (data.length > 2) {
                    // When the value contained ": ", data[2] is rejoined with a space and any
                    // later pieces are lost. Text from "(" onward is dropped, as in the TAS
                    // parser.
                    location = val + " " + data[2];
                } else {
                    location = val;
                }
                int loc = location.indexOf("(");
                if (loc >= 0) {
                    fire.fireLocation = location.substring(0, loc);
                } else {
                    fire.fireLocation = location;
                }
            } else if (key.contentEquals("COUNCILAREA")) {
                fire.region = val;
            } else if (key.contentEquals("STATUS")) {
                fire.setStatus(val);
            } else if (key.contentEquals("TYPE")) {
                fire.type = val;
            } else if (key.contentEquals("SIZE")) {
                fire.size = val;
            } else if (key.contentEquals("UPDATED")) {
                // An UPDATED value has the form `dd MMM yyyy HH:mm <a href="...">`. The part
                // before " <a" is parsed in Sydney time. The first double-quoted string after it
                // becomes href, so a link "x/fire/77" gives href "x/fire/77" and fireId "77".
                String[] updateA = val.split(" <a");
                Date updateD = null;
                try {
                    if (updateA.length >= 1) {
                        nswDF2.setTimeZone(TimeZone.getTimeZone("Australia/Sydney"));
                        updateD = nswDF2.parse(updateA[0]);
                    }
                } catch (Exception e) {
                }
                if (updateD != null) {
                    fire.reportDate = updateD;
                }
                if (updateA.length >= 2) {
                    String[] updateA2 = updateA[1].split("\"");
                    if (updateA2.length >= 2) {
                        fire.href = updateA2[1];
                        String guid = updateA2[1];
                        String[] strings = guid.split("/");
                        // The id is replaced only when the link contains at least one "/". A link
                        // without a slash sets href but keeps the earlier id.
                        if (strings.length > 1) {
                            fire.fireId = strings[strings.length - 1];
                        }
                    }
                }
            } else if (key.contentEquals("RESPONSIBLEAGENCY")) {
                fire.agency = val;
            } else if (key.contentEquals("FIRE")) {
                fire.fire = val;
                // A FIRE value of "yes", in any case, also sets category1 to "Fire".
                if (val.toLowerCase().contentEquals("yes")) {
                    fire.category1 = "Fire";
                }
            }

            // This is checked on every line, apart from the chain above. A MAJOR entry whose value
            // holds a single-quoted http link sets href to the text between the first two single
            // quotes, so "see 'http...' here" yields the quoted part.
            if (key.indexOf("MAJOR") >= 0) {
                String[] updateA = val.split("'");
                if (updateA.length >= 2) {
                    if (updateA[1].toLowerCase().contains("http")) {
                        fire.href = updateA[1];
                    }
                }
            }
        }

    }

    // return with the html gone and a newline to turn the middots into a list
    private static String unHTMLInciDescription(String inS) {
        // The double-escaped forms "&amp;middot;" and "&amp;#39;" are replaced before the plain
        // "&amp;". If "&amp;" went first, they would have become "&middot;" and "&#39;" and no
        // longer matched.
        String out = inS.replace("&quot;", "\"");
        // Each escaped middle dot becomes a carriage return, a line feed and a dash, so "A
        // &amp;middot;B" reads as A, then a new line starting "-B".
        out = out.replace("&amp;middot;", "\r\n-");
        out = out.replace("&amp;#39;", "\'");
        // A non-breaking space entity becomes a plain space. Entities other than those listed here
        // stay as they are.
        out = out.replace("&nbsp;", " ");
        out = out.replace("&amp;", "&");

        return out;
    }

}
