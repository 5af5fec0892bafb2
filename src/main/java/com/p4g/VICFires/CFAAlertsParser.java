/*
 * Turns alert feed text into lists of Alert objects, choosing a decoder from the app's region
 * type. Three JSON decoders read feature lists, and a fourth reads a JSON document holding alert
 * records plus one geometry block. An XML decoder walks 'alert' elements from a document built
 * from a URL. Each decoder makes an Alert for each accepted entry with its category, title, body,
 * identifier and dates, then turns any geometry into named point locations and polygon rings of
 * LatLng values. Bad entries are skipped or caught rather than thrown to the caller, and the date
 * formatters are static fields shared by every call.
 */
package com.p4g.VICFires;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.TBXML;

import java.util.TimeZone;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


/**
 * All decoders are static; decodeAlerts is the region-based entry point, and the other decoders
 * are public and can also be called directly.
 */
public class CFAAlertsParser {

    AlertLocation alertLocation;

    /**
     * Day, month and two-digit year, then a 12-hour clock with an AM/PM marker, so the marker
     * decides whether an hour of 12 means noon or midnight.
     */
    static final SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
    /**
     * The trailing z reads a time zone from the text, such as a zone name or a GMT offset, so a
     * zone in the text decides the instant instead of the formatter's own zone. decodeVICAlertData
     * and decodeVICAlertDataOld both use this one shared instance.
     */
    static final SimpleDateFormat reportDateFormat = new SimpleDateFormat("yyyyy-MM-dd'T'HH:mm:ssz");
    /**
     * Same layout as reportDateFormat but with a four-letter year field; decodeTasAlertData uses
     * it for the 'changed' field.
     */
    static final SimpleDateFormat vicReportDatefmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz");
    /**
     * Includes milliseconds and a numeric offset such as +1000 read by the Z letter.
     */
    static final SimpleDateFormat nswReportDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    /**
     * Day first, four-digit year, 24-hour clock, no seconds and no zone, so text is read in the
     * formatter's default zone, the device's.
     */
    static final SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");


    /**
     * appType() is called again for each comparison. VIC, QLD and NSW each have their own branch,
     * and any other type falls through to decodeTasAlertData. The NSW branch goes to
     * NSWAlertDecoder, not to decodeNSWAlertData in this class.
     */
    public static ArrayList<Alert> decodeAlerts(String alertData) {

        if (App.appType.appType() == com.p4g.FiresLibrary.App.AppType.VIC) {
            return decodeVICAlertData(alertData);
        }
        else if (App.appType.appType() == com.p4g.FiresLibrary.App.AppType.QLD) {
            return decodeQldAlertData(alertData);
        }
        else if (App.appType.appType() == com.p4g.FiresLibrary.App.AppType.NSW) {
            return NSWAlertDecoder.decodeNSWDataJsonAlert(alertData);
        }

        return decodeTasAlertData(alertData);
    }



    /**
     * Reads an object whose 'features' array holds GeoJSON-style features with 'properties' and an
     * optional 'geometry'. Everything sits in one outer try, so a malformed document, or a throw
     * from a step with no catch of its own, ends the loop and returns the alerts added so far,
     * possibly none.
     */
    public static ArrayList<Alert> decodeVICAlertData(String alertData) {
        ArrayList<Alert> data = new ArrayList<>();

        try {
            // Text that is not a JSON object, including an empty string, throws here and the outer
            // catch returns an empty list.
            JSONObject jsonObject = new JSONObject(alertData);
            JSONArray features = jsonObject.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                JSONObject properties = feature.getJSONObject("properties");
                // Stays null when the key is absent or holds JSON null, and the isNull checks
                // below keep that null away from Alert.isAlert.
                String feedTypeString = null;
                String categoryString = null;

                if (!properties.isNull("feedType"))
                {
                    feedTypeString = properties.getString("feedType");
                }

                if (!properties.isNull("category1"))
                {
                    categoryString = properties.getString("category1");
                }

                // Either field alone is enough: a feature whose feedType fails Alert.isAlert but
                // whose category1 passes is still kept, and the reverse holds too.
                if ((!properties.isNull("feedType") && Alert.isAlert(feedTypeString)) || (!properties.isNull("category1") && Alert.isAlert(categoryString)))
                {
                    Alert alert = new Alert();

                    // category1, webBody, sourceTitle, location, id and updated are all required,
                    // even when only feedType qualified the feature. getString throws on a missing
                    // one, and the catch then skips this feature alone.
                    try {
                        alert.setCategory(properties.getString("category1"));
                        alert.webBody = properties.getString("webBody");
                        alert.type = properties.getString("sourceTitle");
                        alert.title = properties.getString("location");
                        alert.identifier = properties.getString("id");

                        String reportDate = properties.getString("updated");
                        // A ParseException from the shared formatter lands in the same catch as a
                        // missing field, so a badly formatted 'updated' value also skips the
                        // feature. The half-filled Alert is dropped with it.
                        alert.recordedDate = reportDateFormat.parse(reportDate);
                    } catch (JSONException | ParseException exception) {
                        continue;
                    }

                    // With no geometry, or a geometry without a 'geometries' array, points and
                    // coordinates keep whatever values a new Alert starts with, and the alert is
                    // still added.
                    if (!feature.isNull("geometry"))
                    {
                        JSONObject geometry = feature.getJSONObject("geometry");

                        // Collection of points and polygons
                        if (!geometry.isNull("geometries"))
                        {
                            // Only a collection of geometries is read here. A geometry that is a
                            // bare Point or Polygon with no 'geometries' array gives this alert no
                            // shapes.
                            JSONArray geometries = geometry.getJSONArray("geometries");

                            ArrayList<AlertLocation> alertPoints = new ArrayList<>() ;
                            ArrayList<ArrayList<LatLng>> alertPolygons = new ArrayList<>();

                            for (int m = 0; m < geometries.length(); m++)
                            {
                                // getJSONObject and getString here have no local catch, so a
                                // member that is not an object escapes to the outer catch and ends
                                // the whole decode, not just this feature.
                                JSONObject gJsonObject = geometries.getJSONObject(m);

                                if (!gJsonObject.isNull("type"))
                                {
                                    String geoType = gJsonObject.getString("type");
                                    // Point is matched whatever its case, through toLowerCase,
                                    // while the Polygon test below needs the exact spelling
                                    // 'Polygon'.
                                    if (geoType.toLowerCase().contentEquals("point"))
                                    {
                                        JSONArray coords = gJsonObject.getJSONArray("coordinates");

                                        // Needs at least two numbers, and any third value such as
                                        // an altitude is ignored. GeoJSON puts longitude first, so
                                        // [145.0, -37.8] gives latitude -37.8 and longitude 145.0.
                                        if (coords.length() > 1)
                                        {
                                            AlertLocation location = new AlertLocation();
                                            // Each point is labelled with the alert's title, which
                                            // came from the 'location' property.
                                            location.name = alert.title;


                                            // A coordinate that is not a number drops only this
                                            // point; the alert keeps the rest.
                                            try
                                            {
                                                double lat = coords.getDouble(1);
                                                double lon = coords.getDouble(0);

                                                LatLng latLng = new LatLng(lat, lon);
                                                location.point = latLng;

                                                alertPoints.add(location);
                                            }
                                            catch (Exception exception) {}
                                        }
                                    }

                                    // All rings of one Polygon, outer ring and holes alike, go
                                    // into one LatLng list, so each Polygon member adds exactly
                                    // one entry to alertPolygons.
                                    if (geoType.contentEquals("Polygon"))
                                    {
                                        JSONArray coords2 = gJsonObject.getJSONArray("coordinates");

                                        ArrayList<LatLng> latLngs  = new ArrayList<>();

                                        for (int k = 0; k < coords2.length(); k++)
                                        {
                                            JSONArray coords = coords2.getJSONArray(k);

                                            for (int i2 = 0; i2 < coords.length(); ++i2)
                                            {
                                                // This getJSONArray is outside the vertex try, so a
                                                // vertex that is not an array escapes to the outer
                                                // catch and ends the whole decode.
                                                JSONArray coord = coords.getJSONArray(i2);

                                                // The nested tries mean a bad latitude or a bad
                                                // longitude drops just that one vertex.
                                                try
                                                {
                                                    double lat = coord.getDouble(1);

                                                    try
                                                    {
                                                        double lon = coord.getDouble(0);
                                                        LatLng latLng = new LatLng(lat, lon);
                                                        latLngs.add(latLng);
                                                    }
                                                    catch (Exception exception) {}
                                                }
                                                catch (Exception exception) {}
                                            }
                                        }
                                        // Added even when empty: a Polygon whose coordinates array
                                        // is empty still adds an empty list.
                                        alertPolygons.add(latLngs);
                                    }
                                }
                            }

                            // Both lists replace the alert's fields even when empty, so a feature
                            // with an empty 'geometries' array ends with empty lists rather than
                            // its starting values.
                            alert.points = alertPoints;
                            alert.coordinates = alertPolygons;
                        }
                    }
                    // The alert is added whether or not any point or polygon was found.
                    data.add(alert);
                }
            }
        }
        catch (Exception exception)
        {
        }
        return data;
    }


    /**
     * Returns null for null or empty text and for text the formatter rejects, printing the
     * rejection to standard error, so callers get null and never an exception. parse(String) only
     * needs the start of the text to match, so trailing characters after a match are accepted.
     */
    private static java.util.Date parseDate(String dateStr, SimpleDateFormat formatter) {
        if (dateStr != null && !dateStr.isEmpty()) {
            try {
                return formatter.parse(dateStr);
            } catch (java.text.ParseException e) {
                System.err.println("Error parsing date: " + dateStr + " with format " + formatter.toPattern() + " - " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * Builds one Alert from an object with 'identifier' and 'sent' at the top, 'event', 'headline'
     * and 'senderName' under 'info', and warning fields under 'info.parameter'. Any exception in
     * the body is printed and turns into null, which decodeNSWAlertData treats as an entry to
     * skip.
     */
    private static Alert fromAlertInfoJSONObject(JSONObject alertInfo) {
        Alert alert = new Alert();
        // A new formatter is made on each call, so this one is never shared. The 'Z' is quoted, so
        // it is matched as a literal letter and no zone is read: the text is UTC, so the formatter
        // reads it in UTC. Input without exactly the .SSS milliseconds part gives null through
        // parseDate.
        SimpleDateFormat stdDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        stdDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            // With no identifier this stays null, and decodeNSWAlertData then never attaches
            // geometry to the alert.
            alert.identifier = alertInfo.optString("identifier", null);
            String sentDateStr = alertInfo.optString("sent", null);
            // A 'sent' value without the exact milliseconds layout leaves recordedDate null
            // instead of failing the alert.
            alert.recordedDate = parseDate(sentDateStr, stdDateFormat);

            JSONObject infoObject = alertInfo.optJSONObject("info");
            if (infoObject != null) {
                alert.type = infoObject.optString("event", null);
                // A missing headline makes optString return null and replaceAll throw, so the
                // catch below returns null for the whole alert. Newlines are removed outright and
                // then each run of whitespace becomes one space: "Fire\nat  Ridge" becomes "Fireat
                // Ridge".
                alert.title = infoObject.optString("headline", null).replaceAll("\n","").replaceAll("\\s+", " ");
                alert.email = infoObject.optString("senderName", null);

                JSONObject parameterObject = infoObject.optJSONObject("parameter");
                if (parameterObject != null) {
                    String nextUpdateStr = parameterObject.optString("NextUpdateDate", null);
                    // NextUpdateDate goes through the same parser, so a malformed value leaves
                    // expiryDate null.
                    alert.expiryDate = parseDate(nextUpdateStr, stdDateFormat);
                    alert.locationDescription = parameterObject.optString("AffectedLocation", null);
                    // The warning level text is stored as the category here and may be passed
                    // through setCategory below.
                    alert.category = parameterObject.optString("AustralianWarningSystem:WarningLevel", null);
                    alert.instruction = parameterObject.optString("AustralianWarningSystem:CallToAction", null);

                }
            }
            // When an event is present it goes through setType, and the warning level is then left
            // as stored. Only when there is no event does the warning level go through
            // setCategory.
            if (alert.type != null && !alert.type.isEmpty())
            {
                alert.setType(alert.type);
            }
            else {
                if (alert.category != null && !alert.category.isEmpty())
                {
                    alert.setCategory(alert.category);
                }
            }

            // String concatenation writes any null field as the text "null", and the dates appear
            // as Date.toString() output in the default zone.
            alert.webBody = alert.title + "<br>" +
                    alert.locationDescription + "<br>" +
                    alert.instruction + "<br>" +
                    "Last Updated: " + alert.recordedDate + "<br>" +
                    "Next update: " + alert.expiryDate;


        } catch (Exception e) {
            System.err.println("Error parsing JSON alert info into Alert object: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return alert;
    }


    /**
     * Replaces the alert's points and coordinates with new lists before reading, so earlier
     * geometry is discarded even when features is null or empty. Point, Polygon and
     * GeometryCollection geometries are matched whatever their case, and other types are ignored.
     * Unlike the VIC and Tas decoders, each ring becomes its own list and empty rings are left
     * out. A malformed entry throws JSONException out to the caller.
     */
    private static void parseGeoJsonFeatures(JSONArray features, Alert targetAlert) throws JSONException {

        targetAlert.points = new ArrayList<>();
        targetAlert.coordinates = new ArrayList<>();

        if (features != null) {
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                // A feature without a geometry object is skipped, and the next feature is still
                // read.
                JSONObject geometry = feature.optJSONObject("geometry");
                if (geometry != null) {
                    String geomType = geometry.optString("type");
                    if ("Point".equalsIgnoreCase(geomType)) {
                        JSONArray coords = geometry.optJSONArray("coordinates");
                        // Exactly two numbers are needed, so a point with a third altitude value
                        // is skipped here, while the VIC decoder accepts more than one.
                        if (coords != null && coords.length() == 2) {
                            double lon = coords.getDouble(0);
                            double lat = coords.getDouble(1);
                            AlertLocation alertLocation = new AlertLocation();
                            alertLocation.point = new LatLng(lat, lon);
                            targetAlert.points.add(alertLocation);
                        }
                    } else if ("Polygon".equalsIgnoreCase(geomType)) {
                        JSONArray rings = geometry.optJSONArray("coordinates");
                        if (rings != null && rings.length() > 0) {
                            for (int j = 0; j < rings.length(); j++) {
                                JSONArray ring = rings.getJSONArray(j);
                                ArrayList<LatLng> latLnglist = new ArrayList<>();
                                for (int k = 0; k < ring.length(); k++) {
                                    JSONArray point = ring.getJSONArray(k);
                                    // A vertex that is not a two-number pair is skipped, so a ring
                                    // with one bad vertex keeps the others.
                                    if (point.length() == 2) {
                                        double lon = point.getDouble(0);
                                        double lat = point.getDouble(1);
                                        latLnglist.add(new LatLng(lat, lon));
                                    }
                                }
                                // A ring whose vertices were all skipped adds nothing, so
                                // coordinates holds no empty lists.
                                if (!latLnglist.isEmpty())
                                {
                                    targetAlert.coordinates.add(latLnglist);
                                }
                            }
                        }
                    } else if ("GeometryCollection".equalsIgnoreCase(geomType)) {
                        // Members of a collection follow the same rules as top-level Point and
                        // Polygon geometries. Nested collections and other member types are
                        // ignored.
                        JSONArray geometries = geometry.optJSONArray("geometries");
                        if (geometries != null) {
                            for (int j = 0; j < geometries.length(); j++) {
                                JSONObject geometryJson = geometries.getJSONObject(j);
                                String type = geometryJson.optString("type");
                                // optJSONArray gives null when 'coordinates' is absent or not an
                                // array, and both branches below check for that.
                                JSONArray coordinates = geometryJson.optJSONArray("coordinates");
                                if ("Point".equalsIgnoreCase(type)) {
                                    if (coordinates != null && coordinates.length() == 2) {
                                        double lon = coordinates.getDouble(0);
                                        double lat = coordinates.getDouble(1);
                                        AlertLocation alertLocation = new AlertLocation();
                                        alertLocation.point = new LatLng(lat, lon);
                                        targetAlert.points.add(alertLocation);
                                    }
                                } else if ("Polygon".equalsIgnoreCase(type))
                                {
                                    if (coordinates != null && coordinates.length() > 0) {
                                        for (int k = 0; k < coordinates.length(); k++) {
                                            JSONArray ring = coordinates.getJSONArray(k);
                                            ArrayList<LatLng> latLngs  = new ArrayList<>();
                                            for(int l =0; l < ring.length(); l++)
                                            {
                                                JSONArray coord = ring.getJSONArray(l);
                                                if (coord.length() ==2)
                                                {
                                                    double lng = coord.getDouble(0);
                                                    double lat = coord.getDouble(1);
                                                    latLngs.add(new LatLng(lat,lng));
                                                }
                                            }
                                            if (!latLngs.isEmpty())
                                            {
                                                targetAlert.coordinates.add(latLngs);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    /**
     * Expects an object with an 'alerts' array and an optional 'geojson' object. That geometry
     * belongs to one alert, named by geojson.properties.alertIdentifier, and only an alert with
     * exactly that identifier gets shapes. Any exception, including a malformed feature thrown by
     * parseGeoJsonFeatures, ends the loop and returns the alerts added so far.
     */
    public static ArrayList<Alert> decodeNSWAlertData(String data) {
        ArrayList<Alert> alerts = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(data);

            // optJSONArray gives null for an absent key, and the null check below then gives an
            // empty list instead of a throw.
            JSONArray alertsArray = jsonObject.optJSONArray("alerts");
            JSONObject geoJsonObject = jsonObject.optJSONObject("geojson");

            String targetAlertIdentifier = null;
            JSONArray geoJsonFeatures = null;

            if (geoJsonObject != null) {
                 JSONObject properties = geoJsonObject.optJSONObject("properties");
                 if (properties != null) {
                     targetAlertIdentifier = properties.optString("alertIdentifier", null);
                 }
                  // Features are read even when no identifier was found, but without one they are
                  // never attached to any alert.
                  geoJsonFeatures = geoJsonObject.optJSONArray("features");
            }

            if (alertsArray != null) {
                for (int i = 0; i < alertsArray.length(); i++) {
                    JSONObject alertObject = alertsArray.getJSONObject(i);
                     // A null result means that entry failed to build, and it is left out of the
                     // list.
                     Alert parsedAlert = fromAlertInfoJSONObject(alertObject);

                    // Process GeoJSON if identifiers match
                     if (parsedAlert != null) {
                           // The match is exact and case-sensitive. Several alerts sharing the
                           // identifier would each get the shapes parsed again into their own new
                           // lists.
                           if (targetAlertIdentifier != null && parsedAlert.identifier != null && parsedAlert.identifier.equals(targetAlertIdentifier)) {
                               if (geoJsonFeatures != null) {
                                   parseGeoJsonFeatures(geoJsonFeatures, parsedAlert);
                               }
                            }
                          // Added whether or not geometry was attached.
                          alerts.add(parsedAlert);
                      }
                }
            }
        } catch (Exception e) {
        }
        return alerts;
    }

    /**
     * Reads an object whose 'features' each hold an 'attributes' object and an optional geometry
     * of 'rings'. WarningLevel is the only required attribute. A geometry failure is logged and
     * the alert is kept without shapes. A feature without 'attributes', or a ModifiedDate that is
     * not a number, reaches the outer catch and ends the decode with the alerts gathered so far.
     */
    public static ArrayList<Alert> decodeQldAlertData(String data) {
        ArrayList<Alert> alerts = new ArrayList<>();
        try {
            JSONObject dataObject = new JSONObject(data);
            JSONArray featuresArray = dataObject.getJSONArray("features");

            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject feature = featuresArray.getJSONObject(i);
                JSONObject attributes  = feature.getJSONObject("attributes");
                Alert alert = new Alert();

                // WarningLevel is required. getString throws when it is absent, and the catch then
                // skips this feature alone.
                try {
                    alert.setCategory(attributes.getString("WarningLevel"));
                } catch (JSONException exception) {
                    continue;
                }
                // Body parts are joined with no separator, in the order Header, Impacts,
                // FurtherInformation, ShouldDo. With none present, webBody is the empty string.
                String body = "";



                if (!attributes.isNull("Header"))
                {
                    body += attributes.getString("Header");
                }

                if (!attributes.isNull("Impacts"))
                {
                    body += attributes.getString("Impacts");
                }

                if (!attributes.isNull("FurtherInformation"))
                {
                    body += attributes.getString("FurtherInformation");
                }

                if (!attributes.isNull("ShouldDo"))
                {
                    body += attributes.getString("ShouldDo");
                }

                alert.webBody = body;

                // Without a WarningTitle the title keeps the Alert's starting value, and the
                // points built below carry that value as their name.
                if (!attributes.isNull("WarningTitle"))
                {
                    alert.title = attributes.getString("WarningTitle");
                }

                if (!attributes.isNull("MasterIncidentNum"))
                {
                    alert.identifier = attributes.getString("MasterIncidentNum");
                }

                if (!attributes.isNull("WarningArea"))
                {

                    alert.locationDescription = attributes.getString("WarningArea");
                }

                if (!attributes.isNull("ModifiedDate"))
                {
                    try
                    {
                        // ModifiedDate is read as milliseconds since the epoch. Dividing by 1000
                        // and multiplying back drops the sub-second part, so 123456789 becomes
                        // 123456000. A value that getLong cannot read is rethrown as a
                        // RuntimeException, which the outer catch turns into an early return.
                        Long seconds = attributes.getLong("ModifiedDate")/1000;
                        alert.recordedDate  = new java.util.Date(seconds * 1000);
                    }
                    catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                try {
                    if (!feature.isNull("geometry"))
                    {
                        JSONObject geometry = feature.getJSONObject("geometry");

                        // Only a geometry with 'rings' is read, so any other geometry leaves
                        // points and coordinates at their starting values.
                        if (!geometry.isNull("rings"))
                        {
                            JSONArray rings = geometry.getJSONArray("rings");

                            ArrayList<AlertLocation> points = new ArrayList<>() ;
                            ArrayList<ArrayList<LatLng>> latLngs  = new ArrayList<>();

                            // Each ring becomes one polygon list, and every vertex also becomes a
                            // named point, so a ring of five vertices adds five points as well as
                            // one polygon.
                            for(int m = 0; m < rings.length(); m++) {
                                // The rings must hold numeric coordinates
                                rings.getJSONArray(0).getJSONArray(0).getDouble(0);

                                ArrayList<LatLng> points2 = new ArrayList<>();
                                JSONArray coords = rings.getJSONArray(m);

                                for (int i2 = 0; i2 < coords.length(); ++i2) {

                                    JSONArray coord = coords.getJSONArray(i2);

                                    // Index 0 is taken as longitude and index 1 as latitude, as in
                                    // the JSON feeds above.
                                    double lat = coord.getDouble(1);
                                    double lon = coord.getDouble(0);

                                    LatLng latLng = new LatLng(lat, lon);

                                    points2.add(latLng);

                                    AlertLocation location = new AlertLocation();
                                    location.name = alert.title;
                                    location.point = latLng;
                                    points.add(location);
                                }
                                latLngs.add(points2) ;
                            }
                            // Assigned only after every ring has been read, so a failure part way
                            // through leaves no partial shapes on the alert.
                            alert.points = points;
                            alert.coordinates = latLngs;
                        }
                    }
                }
                catch (Exception exception) {
                    // Any throw in the geometry block, even on the last vertex, discards all
                    // shapes built so far. The alert itself is still added below.
                    Log.d("QLD Alerts", "geography failed");
                }
                alerts.add(alert);
            }
        }
        catch (Exception exception) {
            // Returns the alerts gathered before the failure, which is the same list the normal
            // path returns.
            return alerts;
        }

        return alerts;
    }

    /**
     * Uses the same feedType or category1 filter as the VIC decoder, but every field is optional.
     * Geometry may be a 'geometries' collection of Point, Polygon and MultiPolygon members, or a
     * bare 'coordinates' array read as polygon rings. A throw inside a qualifying feature is
     * logged and drops that feature alone. A malformed document, or a feature without
     * 'properties', ends the decode.
     */
    public static ArrayList<Alert> decodeTasAlertData(String data) {
        ArrayList<Alert> alerts = new ArrayList<>();
        JSONObject dataObject;

        try {
            dataObject = new JSONObject(data);

            JSONArray featuresArray = dataObject.getJSONArray("features");

            for (int i = 0; i < featuresArray.length(); i++) {
                JSONObject feature = featuresArray.getJSONObject(i);
                JSONObject properties  = feature.getJSONObject("properties");

                String feedTypeString = null;
                String categoryString = null;

                if (!properties.isNull("feedType"))
                {
                    feedTypeString = properties.getString("feedType");
                }

                if (!properties.isNull("category1"))
                {
                    categoryString = properties.getString("category1");
                }

                // Either field passing Alert.isAlert qualifies the feature, and the isNull checks
                // keep null away from it.
                if ((!properties.isNull("feedType") && Alert.isAlert(feedTypeString)) || (!properties.isNull("category1") && Alert.isAlert(categoryString)))
                {
                    try
                    {
                        Alert alert = new Alert();

                        if (!properties.isNull("feedType"))
                        {
                            alert.type =  properties.getString("feedType");
                        }

                        if (!properties.isNull("bodyHtml"))
                        {
                            alert.webBody =  properties.getString("bodyHtml");
                        }

                        if (!properties.isNull("title"))
                        {
                            alert.title =  properties.getString("title");
                        }

                        // alertLevel wins over type.name. When neither is present, setCategory is
                        // never called for this alert.
                        if (!properties.isNull("alertLevel"))
                        {
                            try {
                                alert.setCategory(properties.getString("alertLevel"));
                            }
                            catch (JSONException exception) {
                                // If getString throws, the category is set from an empty string
                                // and the feature is kept.
                                alert.setCategory("");
                            }
                        }
                        else if (!properties.isNull("type"))
                        {
                            // getJSONObject throws when 'type' is not an object, and the
                            // per-feature catch then drops the feature.
                            JSONObject typeObject =  properties.getJSONObject("type");
                            if (!typeObject.isNull("name"))
                            {
                                alert.setCategory(typeObject.getString("name"));
                            }
                        }

                        if (!properties.isNull("changed"))
                        {
                            String date = properties.getString("changed");
                            // Uses the shared four-digit-year formatter. A ParseException here
                            // drops the whole feature through the per-feature catch.
                            alert.recordedDate = vicReportDatefmt.parse(date);
                        }

                        if (!properties.isNull("incident"))
                        {
                            JSONObject incident =  properties.getJSONObject("incident");

                            if (!incident.isNull("number"))
                            {
                                // Without an incident number the identifier keeps the Alert's
                                // starting value.
                                alert.identifier = incident.getString("number");
                            }

                            incident.isNull("status");

                            if (!incident.isNull("address"))
                            {
                                alert.locationDescription = incident.getString("address");
                            }
                        }

                        if (!feature.isNull("geometry"))
                        {
                            JSONObject geometry = feature.getJSONObject("geometry");

                            // has() is true even when the key holds JSON null; getJSONArray then
                            // throws, and the catch below leaves the alert without shapes while
                            // still keeping it.
                            if (geometry.has("geometries")) {
                                try
                                {
                                    JSONArray geometries = geometry.getJSONArray("geometries");

                                    ArrayList<AlertLocation> points = new ArrayList<>() ;
                                    ArrayList<ArrayList<LatLng>> latLngs  = new ArrayList<>();

                                    for (int m = 0; m < geometries.length(); m++)
                                    {
                                        JSONObject g = geometries.getJSONObject(m);

                                        if (!g.isNull("type"))
                                        {
                                            String geoType = g.getString("type");
                                            // Point must match this exact spelling, while Polygon
                                            // and MultiPolygon are matched whatever their case,
                                            // through toUpperCase.
                                            if (geoType.contentEquals("Point"))
                                            {
                                                JSONArray coords = g.getJSONArray("coordinates");

                                                // At least two numbers, longitude first; a third
                                                // value is ignored and a non-numeric one drops only
                                                // this point.
                                                if (coords.length() > 1)
                                                {
                                                    AlertLocation location = new AlertLocation();
                                                    location.name = alert.title;


                                                    try
                                                    {
                                                        double lat = coords.getDouble(1);
                                                        double lon = coords.getDouble(0);

                                                        LatLng latLng = new LatLng(lat, lon);
                                                        location.point = latLng;

                                                        points.add(location);
                                                    }
                                                    catch (Exception exception) {}
                                                }
                                            }

                                            // Unlike the VIC decoder, each ring here is its own
                                            // list, so a polygon with one hole adds two lists.
                                            if (geoType.toUpperCase().contentEquals("POLYGON"))
                                            {
                                                JSONArray coords2 = g.getJSONArray("coordinates");

                                                for (int k = 0; k < coords2.length(); k++)
                                                {
                                                    ArrayList<LatLng> latLngs2 = new ArrayList<>();
                                                    JSONArray coords = coords2.getJSONArray(k);

                                                    for (int i2 = 0; i2 < coords.length(); ++i2)
                                                    {
                                                        JSONArray coord = coords.getJSONArray(i2);

                                                        try
                                                        {
                                                            double lat = coord.getDouble(1);
                                                            double lon = coord.getDouble(0);

                                                            LatLng latLng = new LatLng(lat, lon);

                                                            latLngs2.add(latLng);
                                                        }
                                                        catch (Exception exception) {}
                                                    }

                                                    latLngs.add(latLngs2);
                                                }
                                            }
                                            else if (geoType.toUpperCase().contentEquals("MULTIPOLYGON"))
                                            {
                                                // If the Alert already holds a coordinates list,
                                                // MultiPolygon rings are appended to that list and
                                                // it becomes the working list in place of the one
                                                // built so far in this loop.
                                                if (alert.coordinates != null)
                                                {
                                                    latLngs = alert.coordinates;
                                                }

                                                if (g.isNull("coordinates"))
                                                {
                                                    // continue moves on to the next member of the
                                                    // collection, not to the next feature.
                                                    continue;
                                                }

                                                JSONArray geoCoords = g.getJSONArray("coordinates");

                                                // A MultiPolygon holds polygons, each holding rings,
                                                // so each ring of each polygon becomes one list: two
                                                // polygons of one ring each add two lists.
                                                for (int k = 0; k < geoCoords.length(); k++)
                                                {
                                                    JSONArray coords2 = geoCoords.getJSONArray(k);

                                                    for (int i3 = 0; i3 < coords2.length(); i3++)
                                                    {
                                                        ArrayList<LatLng> latLngs2 = new ArrayList<>();
                                                        JSONArray coords = coords2.getJSONArray(i3);

                                                        for (int i2 = 0; i2 < coords.length(); ++i2)
                                                        {
                                                            JSONArray coord = coords.getJSONArray(i2);

                                                            try
                                                            {
                                                                double lat = coord.getDouble(1); //Longitude and latitude are reversed
                                                                double lon = coord.getDouble(0);

                                                                LatLng latLng = new LatLng(lat, lon);

                                                                latLngs2.add(latLng);
                                                            }
                                                            catch (Exception exception) {}
                                                        }

                                                        // Rings are added even when every vertex failed, so
                                                        // an empty list is possible here.
                                                        latLngs.add(latLngs2);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Set only when the whole collection was read; a throw before
                                    // this leaves the alert without shapes but still added.
                                    alert.points = points;
                                    alert.coordinates = latLngs;
                                }
                                catch (Exception exception)
                                {
                                    // getMessage() is passed as the log text, and the alert
                                    // continues to be built and added after this.
                                    Log.d("CFAIncidentParser", exception.getMessage());
                                }
                            }
                            else if (geometry.has("coordinates"))
                            {
                                // Each polygon ring becomes one list of the alert's coordinates
                                JSONArray coords2 = geometry.getJSONArray("coordinates");
                                // Vertices are read longitude first, like the other branches, and
                                // a bad vertex drops only itself.
                                ArrayList<ArrayList<LatLng>> latLngs = new ArrayList<>();

                                for (int k = 0; k < coords2.length(); k++)
                                {
                                    JSONArray coords = coords2.getJSONArray(k);
                                    ArrayList<LatLng> latLngs2 = new ArrayList<>();

                                    for (int i2 = 0; i2 < coords.length(); ++i2)
                                    {
                                        JSONArray coord = coords.getJSONArray(i2);

                                        try
                                        {
                                            double lat = coord.getDouble(1);
                                            double lon = coord.getDouble(0);

                                            latLngs2.add(new LatLng(lat, lon));
                                        }
                                        catch (Exception exception) {}
                                    }

                                    // Every ring is added, even one whose vertices all failed.
                                    latLngs.add(latLngs2);
                                }
                                alert.coordinates = latLngs;
                            }
                        }

                        alerts.add(alert);
                    }
                    catch (Exception exception)
                    {
                        // Only this feature is lost; the loop continues with the next one.
                        Log.d("ERROR", exception.getMessage());
                    }
                }
            }
        }
        catch (Exception exception) {
            // The alerts gathered before the failure are returned, not an empty list.
            Log.d("CFAIncidentParser", "error");
            return alerts;
        }

        return alerts;
    }

    /**
     * Builds a TBXML document from a URL made from the argument and walks each 'alert' child of
     * the root in order. Any exception that reaches the outer catch, including a malformed URL,
     * makes the method return null rather than a list, unlike the JSON decoders. Each date sets
     * the shared reportDateFormat's zone to Australia/Melbourne before parsing, and that zone
     * stays set on the shared formatter for later calls.
     */
    public static ArrayList<Alert> decodeVICAlertDataOld(String URL) {
        ArrayList<Alert> alerts = new ArrayList<>();

        try {
            TBXML tbXml = new TBXML(new URL(URL));

            TBXML.TBXMLElement root = tbXml.rootXMLElement();

            if (root != null) {
                TBXML.TBXMLElement alertElement = tbXml.childElement("alert", root);
                while (alertElement != null) {
                    Alert alert = new Alert();

                    // Every other read sits inside this check, so an alert without an identifier
                    // is still added, but with nothing set.
                    TBXML.TBXMLElement elem = tbXml.childElement("identifier", alertElement);
                    if (elem != null) {
                        alert.identifier = tbXml.textForElement(elem);

                        elem = tbXml.childElement("headline", alertElement);
                        if (elem != null) {
                            // Entities in the headline are decoded by removeHTML. A later Location
                            // or IncidentName parameter may overwrite this title.
                            alert.title = removeHTML(tbXml.textForElement(elem));
                        }

                        elem = tbXml.childElement("sent", alertElement);
                        if (elem != null) {
                            String dateString = tbXml.textForElement(elem);
                            SimpleDateFormat df = reportDateFormat;
                            // The zone set here only decides the result when the text carries no
                            // zone of its own for the z letter to read.
                            df.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
                            try {
                                alert.recordedDate = df.parse(dateString);
                            } catch (ParseException e) {
                                // A parse failure is printed and recordedDate keeps its starting
                                // value; the alert is still built.
                                e.printStackTrace();
                            }
                        }

                        TBXML.TBXMLElement infoElement = tbXml.childElement("info", alertElement);
                        if (infoElement != null) {
                            elem = tbXml.childElement("headline", infoElement);
                            if (elem != null) {
                                // The headline under 'info' feeds setType, while the top-level
                                // headline became the title.
                                alert.setType(tbXml.textForElement(elem));
                            }

                            elem = tbXml.childElement("description", infoElement);
                            if (elem != null) {
                                alert.description = tbXml.textForElement(elem);
                            }

                            elem = tbXml.childElement("effective", infoElement);
                            if (elem != null) {
                                String dateString = tbXml.textForElement(elem);
                                SimpleDateFormat df = reportDateFormat;
                                df.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
                                try {
                                    alert.effectiveDate = df.parse(dateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            elem = tbXml.childElement("expires", infoElement);
                            if (elem != null) {
                                String dateString = tbXml.textForElement(elem);
                                SimpleDateFormat df = reportDateFormat;
                                df.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
                                try {
                                    alert.expiryDate = df.parse(dateString);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            elem = tbXml.childElement("instruction", infoElement);
                            if (elem != null) {
                                alert.instruction = tbXml.textForElement(elem);
                            }

                            TBXML.TBXMLElement parameterElement = tbXml.childElement("parameter", infoElement);
                            // Parameters are read in document order, so when both Location and
                            // IncidentName appear, the later one sets the title.
                            while (parameterElement != null) {
                                TBXML.TBXMLElement valueNameElement = tbXml.childElement("valueName", parameterElement);
                                if (valueNameElement != null) {
                                    String valueNameStr = tbXml.textForElement(valueNameElement);
                                    if (valueNameStr.contentEquals("Location")) {
                                        elem = tbXml.childElement("value", parameterElement);
                                        if (elem != null) {
                                            alert.title = tbXml.textForElement(elem);
                                        }
                                    } else if (valueNameStr.contentEquals("IncidentNumber")) {
                                        elem = tbXml.childElement("value", parameterElement);
                                        if (elem != null) {
                                            tbXml.textForElement(elem);
                                        }
                                    } else if (valueNameStr.contentEquals("IncidentName")) {
                                        elem = tbXml.childElement("value", parameterElement);
                                        if (elem != null) {
                                            alert.title = tbXml.textForElement(elem);
                                        }
                                    }
                                }
                                parameterElement = tbXml.nextSibling("parameter", parameterElement);
                            }

                            TBXML.TBXMLElement areaElement = tbXml.childElement("area", infoElement);
                            ArrayList<AlertLocation> points = new ArrayList<>();
                            while (areaElement != null) {
                                elem = tbXml.childElement("areaDesc", areaElement);
                                if (elem != null) {
                                    String areaDesc = tbXml.textForElement(elem);
                                    // Only an area whose description is exactly Areas_Affected
                                    // gives a polygon. Every other area that has a circle gives a
                                    // named point.
                                    if (areaDesc.contentEquals("Areas_Affected")) {
                                        elem = tbXml.childElement("polygon", areaElement);
                                        if (elem != null) {
                                            String coordsStr = tbXml.textForElement(elem);
                                            // Polygon text is space-separated 'lat,lon' pairs,
                                            // latitude first unlike the JSON feeds: "-37.8,145.0
                                            // -37.9,145.1" gives two vertices. Pairs with fewer
                                            // than two parts are skipped.
                                            String[] coords = coordsStr.split(" ");
                                            ArrayList<LatLng> latlngs = new ArrayList<>();
                                            // A value that is not a number ends the loop early,
                                            // but the vertices read before it are kept and still
                                            // added.
                                            try {
                                                for (String str : coords) {
                                                    String[] _coords = str.split(",");
                                                    if (_coords.length >= 2) {
                                                        float lat = Float.valueOf(_coords[0]);
                                                        float lon = Float.valueOf(_coords[1]);
                                                        LatLng coord = new LatLng(lat, lon);
                                                        latlngs.add(coord);
                                                    }
                                                }
                                            } catch (Exception e) {}
                                            // Only the first 'polygon' child of the area is read,
                                            // and it adds one list even when it is empty.
                                            alert.coordinates.add(latlngs);
                                        }
                                    } else {
                                        areaDesc = tbXml.textForElement(elem);
                                        elem = tbXml.childElement("circle", areaElement);
                                        if (elem != null) {
                                            AlertLocation location = new AlertLocation();
                                            if (areaDesc != null) {
                                                // Underscores become spaces, so "North_East" is
                                                // shown as "North East".
                                                areaDesc = areaDesc.replaceAll("_", " ");
                                                location.name = areaDesc;
                                            }

                                            String circleStr = tbXml.textForElement(elem);
                                            try {
                                                // Circle text is 'lat,lon radius'. Splitting on a
                                                // space or a comma turns "-37.8,145.0 5" into three
                                                // parts, and the radius in the third part is
                                                // ignored.
                                                String[] _circleStr = circleStr.split("[ ,]");
                                                if (_circleStr.length >= 2) {
                                                    float lat = Float.valueOf(_circleStr[0]);
                                                    float lon = Float.valueOf(_circleStr[1]);

                                                    LatLng coord = new LatLng(lat, lon);
                                                    location.point = coord;

                                                    // A circle whose numbers fail to parse adds no
                                                    // point, and the next area is still read.
                                                    points.add(location);
                                                }
                                            } catch (Exception e) {}
                                        }
                                    }
                                }
                                areaElement = tbXml.nextSibling("area", areaElement);
                            }

                            // Assigned once per alert after all areas, replacing the alert's
                            // points even when the list is empty.
                            alert.points = points;
                        }
                    }

                    // The next sibling is looked up before this alert is added, so the loop ends
                    // once no 'alert' sibling follows.
                    alertElement = tbXml.nextSibling("alert", alertElement);

                    alerts.add(alert);
                }
            }
        } catch (Exception exception) {
            // Callers get null here, not an empty list, and must check for it.
            alerts = null;
        }

        return alerts;
    }

    /**
     * Calling replace on a null argument throws NullPointerException, so the text must be
     * non-null.
     */
    static private String removeHTML(String s) {
        // The order matters. Since &amp; is decoded last, "&amp;lt;" becomes "&lt;" and not "<".
        // Only these three entities are handled.
        return s.replace("&gt;", ">").replace("&lt;", "<").replace("&amp;", "&");
    }
}
