/*
 * Fetches XML from a URL with TBXML and turns each "zone" child of the root into a WatchZone. Each
 * field is read through findData or findBooleandData, so a missing element leaves the field at its
 * default: null, 0 for coordinates, or true for alert kinds. Any exception while fetching or
 * parsing ends the walk, and the zones built up to that point are returned. Times are parsed with
 * the shared inFormat pattern.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Downloads watch zone XML data from a URL and parses it into watch zone items.
 */

public class WatchZoneParser {

    private String urlStr;

    /**
     * The constructor does nothing. Call one of its methods to perform a parse.
     * @param url the URL of the data to be parsed
     */
    public WatchZoneParser(String url) {
        // The URL is stored here and opened only when decodeWatchZoneData runs.
        urlStr = url;
    }

    /**
     * Downloads and decodes the watch zone data.
     * @return the decoded watch zones; empty if the download or parse fails
     */
    public ArrayList<WatchZone> decodeWatchZoneData() {

        ArrayList<WatchZone> zones = new ArrayList<WatchZone>();

        try {

                URL url = new URL(urlStr);

                Log.d("DEBUG", "start");

                TBXML xml = new TBXML(url);

                TBXML.TBXMLElement root = xml.rootXMLElement();

                Log.d("DEBUG", "downloaded");

                if (root != null) {
                    // Takes the first zone child; nextSibling at the end of the loop walks the
                    // rest.
                    TBXML.TBXMLElement zone = xml.childElement("zone", root);

                    while (zone != null) {
                        WatchZone zoneItem = new WatchZone();

                        TBXML.TBXMLElement child = null;

                        child = xml.childElement("identifier", zone);
                        if(child != null)
                            zoneItem.identifier = xml.textForElement(child);

                        String data = findData(xml, "androidDeviceId", zone);
                        if (data != null)
                            zoneItem.androidDeviceId = data;

                        data = findData(xml, "deviceId", zone);
                        if (data != null)
                            zoneItem.deviceId = data;

                        data = findData(xml, "name", zone);
                        if (data != null)
                            zoneItem.name = data;

                        // A missing latitude or longitude leaves that coordinate at 0.
                        double lat = 0;
                        double lng = 0;
                        TBXML.TBXMLElement latlngElem = xml.childElement("latitude", zone);
                        if (latlngElem != null)
                            lat = Double.parseDouble(xml.textForElement(latlngElem));

                        latlngElem = xml.childElement("longitude", zone);
                        if (latlngElem != null)
                            lng = Double.parseDouble(xml.textForElement(latlngElem));

                        zoneItem.location = new LatLng(lat, lng);

                        data = findData(xml, "distance", zone);
                        // Distance stays null when the element is missing.
                        if (data != null)
                            zoneItem.distance = Integer.parseInt(data);

                        // XML names differ from the field names: nonStructureFire feeds bushFire,
                        // structureFire feeds buildingFire, and otherFire feeds hazardous.
                        zoneItem.bushFire = findBooleandData(xml, "nonStructureFire", zone);
                        zoneItem.buildingFire = findBooleandData(xml, "structureFire", zone);
                        zoneItem.hazardous = findBooleandData(xml, "otherFire", zone);
                        zoneItem.plannedBurns = findBooleandData(xml, "plannedBurns", zone);

                        data = findData(xml, "lastSent", zone);
                        if (data != null) {

                            try {

                                // Text that does not match "yyyy/MM/dd HH:mm:ss" leaves lastSent
                                // null rather than stopping the parse.
                                zoneItem.lastSent = inFormat.parse(data);
                            } catch (Exception e) {
                                zoneItem.lastSent = null;
                            }
                        }

                        data = findData(xml, "alertLastSent", zone);
                        if (data != null) {

                            try {
                                zoneItem.alertLastSent = inFormat.parse(data);
                            } catch (Exception e) {
                                zoneItem.alertLastSent = null;
                            }
                        }

                        if (zoneItem.location != null)
                            zones.add(zoneItem);

                        // Null after the last zone sibling, which ends the loop.
                        zone = xml.nextSibling("zone", zone);

                    }
                }


        } catch (Exception e) {
            // The stack trace is printed and the zones list keeps the items added before the
            // failure.
            e.printStackTrace();

        }

        Log.d("DEBUG", "finished");
        return zones;
    }

    /**
     * Returns the text of the named child of element, or null when that child or its text is
     * missing.
     */
    static String findData(TBXML xml, String name, TBXML.TBXMLElement element) {
        TBXML.TBXMLElement el = xml.childElement(name, element);

        if (el != null) {
            String data = xml.textForElement(el);
            if (data != null)
                return data;
            }

        return null;

    }

    // A missing element or any value other than "false" counts as true.
    static Boolean findBooleandData(TBXML xml, String name, TBXML.TBXMLElement element) {
        TBXML.TBXMLElement el = xml.childElement(name, element);

        if (el != null) {
                String data = xml.textForElement(el);
                // The match ignores case, so "FALSE" gives false, while "no" or an empty value
                // gives true.
                if (data != null && data.toLowerCase().contentEquals("false"))
                    return false;
            }

        return true;

    }
    
    /**
     * Parses times in the device's default time zone; static, so all parser instances share one
     * formatter.
     */
    final static SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

}
