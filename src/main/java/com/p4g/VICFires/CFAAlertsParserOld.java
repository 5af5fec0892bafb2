/*
 * Parses an XML Messages feed into a list of Alert objects using android.sax listeners. parse
 * builds the element tree Message > placemarks > placemark > properties and registers end
 * listeners that write into one shared Alert, which is copied into the result list at each Message
 * end and then reset. The placemark type element sets polygonFound, and that flag decides how a
 * later coordinates text is read. A point needs an assetAddress, held in alertLocation, before its
 * coordinates arrive. A polygon's points are appended to the alert's coordinates areas. The three
 * date formats are static, so they are shared by every instance, and each listener sets a time
 * zone on its format before parsing.
 */
package com.p4g.VICFires;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.p4g.FiresLibrary.BaseFeedParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Builds one Alert per Message element of the Messages feed. The field polygonFound keeps its
 * value across placemarks, messages and repeated parse calls.
 */
public class CFAAlertsParserOld extends BaseFeedParser implements AlertFeedParser {

    /**
     * Element local names matched by the android.sax tree: Messages is the root, each Message
     * becomes one alert, and placemarks, placemark and properties are the nested path down to
     * point addresses.
     */
    static final String messages = "Messages";
    static final String message = "Message";
    static final String placemarks = "placemarks";
    static final String placemark = "placemark";
    static final String properties = "properties";

    static final String coordinates = "coordinates";

    static final String category = "category";
    static final String area = "attributeAreaDescription";
    static final String areaLocations = "attributeAreaLocation";
    static final String size = "attributeSize";
    static final String effectiveDate = "attributeEffectiveDate";
    static final String expiryDate = "attributeExpiryDate";
    static final String description = "attributeDescription";
    static final String instruction = "attributeInstruction";
    static final String placemarkType = "type";
    static final String polygon = "Polygon";
    static final String subject = "subject";
    static final String address = "assetAddress";
    static final String messageId = "messageId";
    static final String emailBody = "emailBody";
    static final String reportDate = "sentTime";
    static final String webBody = "webBody";
    static final String location = "attributeLocation";
    static final String speed = "attributeSpeed";                // TODO: not sure what this is

    /**
     * Two-digit day, month and year with a 12-hour clock and AM/PM marker, used for effective
     * dates after the Melbourne zone is set on it.
     */
    static final SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");
    /**
     * Day name, day, month name, four-digit year, 24-hour time and a zone name, used for sentTime
     * after UTC is set on it.
     */
    static final SimpleDateFormat reportDateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
    /**
     * Four-digit year and 24-hour time without seconds, used for expiry dates in the Melbourne
     * zone.
     */
    static final SimpleDateFormat expiryDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    /**
     * Pending point location, created when an assetAddress ends under a point placemark and
     * consumed by the next coordinates end; null means no address is waiting.
     */
    AlertLocation alertLocation;

    /**
     * True makes coordinates text read as whitespace-separated lon,lat pairs forming an area;
     * false makes it read as one lon,lat point.
     */
    boolean     polygonFound = true;    // assume polygon until informed otherwise

    /**
     * The feed URL goes to BaseFeedParser, whose getInputStream supplies the bytes that parse
     * reads.
     */
    public CFAAlertsParserOld(String feedUrl) {
        super(feedUrl);
    }

    /**
     * Registers all listeners and then runs one SAX pass over the stream. An exception from
     * opening or parsing is swallowed, so the list holds only the alerts whose Message had ended
     * before the failure, and it may be empty.
     */
    @Override
    public ArrayList<Alert> parse(final GetAlertData task) {

        // One Alert is reused for the whole document, and each Message end stores
        // currentMessage.copy(). Every field is then reset, so a field missing from a later
        // Message stays empty.
        final Alert currentMessage = new Alert();
        // The point branch of the coordinates listener adds to points, so the list must exist
        // before the first Message is read.
        currentMessage.points = new ArrayList<>();
        RootElement root = new RootElement(messages);
        // This local list shadows the static Messages name constant, which the line above has
        // already used for the root.
        final ArrayList<Alert> messages = new ArrayList<>();
        // Listeners fire only for elements at these exact paths, so a placemark anywhere other
        // than Message/placemarks/placemark is ignored.
        Element item = root.getChild(message);
        Element plcs = item.getChild(placemarks);
        Element plc = plcs.getChild(placemark);
        Element pts = plc.getChild(properties);

        // complete the information of the current message
        item.setEndElementListener(new EndElementListener(){
            public void end() {
                // The copy is stored before the reset below. The reset assigns new lists instead
                // of clearing the old ones, so the lists reachable from the stored copy are left
                // intact.
                messages.add(currentMessage.copy());

                // reinitialise
                currentMessage.coordinates = new ArrayList<>();
                currentMessage.points = new ArrayList<>();
                currentMessage.title = currentMessage.type = currentMessage.webBody = currentMessage.identifier = null;
                currentMessage.email = currentMessage.description = currentMessage.instruction = currentMessage.size = null;
                currentMessage.area = currentMessage.locationDescription = null;
                currentMessage.recordedDate = currentMessage.effectiveDate = currentMessage.expiryDate = null;
                currentMessage.sortType = null;
            }
        });

        item.getChild(subject).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.title = body;
            }
        });

        item.getChild(category).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // The category text goes through setType rather than a plain assignment, so
                // whatever setType derives from it is set here too.
                currentMessage.setType(body);
            }
        });

        item.getChild(webBody).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.webBody = body;
            }
        });

        item.getChild(messageId).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.identifier = body;
            }
        });

        item.getChild(emailBody).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.email = body;
            }
        });

        item.getChild(reportDate).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                TimeZone gmtTimeZone = TimeZone.getTimeZone("UTC");
                // The time zone is set on the shared static format each time before it is used.
                // Text that does not match the pattern leaves recordedDate null instead of
                // stopping the parse.
                reportDateFormat.setTimeZone(gmtTimeZone);
                try {
                    currentMessage.recordedDate = reportDateFormat.parse(body);
                } catch (ParseException e) {
                    currentMessage.recordedDate = null;;
                }
            }
        });

        item.getChild(effectiveDate).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                TimeZone melbourneTimeZone = TimeZone.getTimeZone("Australia/Melbourne");
                // Unlike sentTime, this pattern carries no zone, so the text is read as Melbourne
                // local time.
                inFormat.setTimeZone(melbourneTimeZone);
                try {
                    currentMessage.effectiveDate = inFormat.parse(body);
                } catch (ParseException e) {
                    currentMessage.effectiveDate = null;;
                }
            }
        });

        item.getChild(expiryDate).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                TimeZone melbourneTimeZone = TimeZone.getTimeZone("Australia/Melbourne");
                expiryDateFormat.setTimeZone(melbourneTimeZone);
                try {
                    currentMessage.expiryDate = expiryDateFormat.parse(body);
                } catch (ParseException e) {
                    // An unparseable expiry leaves the field null, which is the same state as a
                    // missing expiry.
                    currentMessage.expiryDate = null;
                }
            }
        });

        item.getChild(description).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.description = body;
            }
        });

        item.getChild(instruction).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.instruction = body;
            }
        });

        item.getChild(size).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.size =   body;
            }
        });

        item.getChild(area).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.area = body;
            }
        });

        item.getChild(location).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.locationDescription = body;
            }
        });

        // The body is comma-separated "lon lat" pairs, for example "144.9 -37.8, 145.0 -37.9",
        // which gives LatLng(-37.8, 144.9) and LatLng(-37.9, 145.0), one area of the alert's
        // coordinates. An entry that fails to parse is logged and skipped.
        item.getChild(areaLocations).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // parse out the points
                String[] tokens = body.split(",");
                ArrayList<LatLng> areapts = new ArrayList<>();
                for (String coord: tokens) {
                    // trim the first space
                    if (coord.startsWith(" "))
                        coord = coord.substring(1);
                    // Only one leading space is removed above. A token with more leading spaces
                    // yields an empty first piece here, Double.valueOf then fails, and the entry
                    // is skipped.
                    String[] lalo = coord.split("\\s");
                    double lat = 0.0;
                    double lon = 0.0;
                    try {
                        // Index 1 is latitude and index 0 longitude, so "144.9 -37.8" gives
                        // LatLng(-37.8, 144.9); a missing second value throws and is caught below.
                        lat = Double.valueOf(lalo[1]);
                        lon = Double.valueOf(lalo[0]);
                        LatLng pt = new LatLng(lat, lon);
                        areapts.add(pt);
                    } catch (Exception e) {
                        Log.d("DEBUG", "failed to parse alert");
                    }
                }
                // The area is added even when every entry failed and it is empty. These points are
                // not passed through GlobalData.inState, unlike the placemark polygons below.
                currentMessage.coordinates.add(areapts);
            }
        });

        plc.getChild(placemarkType).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // we need to know what type of location we have
                if (body.contentEquals(polygon)) {
                    polygonFound = true;
                } else {
                    polygonFound = false;
                }
            }
        });

        // An address only counts for point placemarks. alertLocation is cleared once a point
        // placemark's coordinates are read, so a point placemark with no assetAddress is dropped.
        pts.getChild(address).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // This relies on the placemark's type ending before its properties in document
                // order; otherwise the flag left by the previous placemark decides.
                if (!polygonFound) {
                    alertLocation = new AlertLocation();
                    alertLocation.name = body;
                }
            }
        });

        plc.getChild(coordinates).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // expect the coordinates to decide what we have ..
                // if we have a polygon then will have a list of lat longs, if not will be a lng lat, just a single point
                if (!polygonFound) {
                    // A point placemark whose coordinates arrive with no pending address is
                    // skipped entirely.
                    if (alertLocation != null) {
                        // A point is a single comma-separated lon,lat, so "144.96,-37.81" gives
                        // lat -37.81 and lon 144.96; any third value is ignored.
                        String[] latlong = body.split(",");
                        double lat = 0.0;
                        double lon = 0.0;
                        try {
                            lat = Double.valueOf(latlong[1]);
                            lon = Double.valueOf(latlong[0]);
                            // A point that fails GlobalData.inState is not added, but
                            // alertLocation is still cleared below.
                            if (GlobalData.inState(lat, lon)) {
                                alertLocation.point = new LatLng(lat, lon);
                                currentMessage.points.add(alertLocation);
                            }
                        } catch (Exception e) {
                            Log.d("DEBUG", "failed to parse location on alert point");
                        }
                        // The address is cleared whether the point was added, rejected or failed
                        // to parse, so each point placemark needs its own assetAddress.
                        alertLocation = null;
                    }
                } else {
                    // this could be a polygon break up each coordinate lo/la entry
                    String[] tokens = body.split("\\s");
                    ArrayList<LatLng> areapts = new ArrayList<>();
                    for (String coord: tokens) {
                        String[] lalo = coord.split(",");
                        double lat = 0.0;
                        double lon = 0.0;
                        try {
                            lat = Double.valueOf(lalo[1]);
                            lon = Double.valueOf(lalo[0]);
                            if (GlobalData.inState(lat, lon)) {
                                LatLng pt = new LatLng(lat, lon);
                                areapts.add(pt);
                            }
                        } catch (Exception e) {
                            Log.d("DEBUG", "failed to parse alert");
                        }
                    }
                    // The area is added even if every point was filtered out or failed, so an
                    // empty list can appear.
                    currentMessage.coordinates.add(areapts);
                }
            }
        });

        try {
            // UTF-8 is forced whatever encoding the document declares.
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
        }
        return messages;
    }

}
