/*
 * Parses an XML publishing feed into a list of Fire objects, one per publish element. Each child
 * element's end listener writes its text into a single shared Fire, and at the end of each publish
 * the location is set from the collected coordinates and a copy is stored. The shared Fire is
 * never reset between publish elements, so a field absent from one element keeps the value from
 * the element before. Unlike the alerts parser, a failure during the parse is rethrown as a
 * RuntimeException, and no partial list is returned.
 */
package com.p4g.VICFires;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.IncidentFeedParser;
import com.p4g.FiresLibrary.BaseFeedParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class CFAIncidentsParserold extends BaseFeedParser implements IncidentFeedParser {

    static final String publish = "publish";
    static final String publishing = "publishing";
    static final String incidentNo = "incidentNo";
    static final String territory = "territory";
    static final String region = "region";
    static final String incidentStatus = "incidentStatus";
    static final String incidentType = "incidentType";
    static final String incidentSize = "incidentSize";
    static final String incidentLocation = "incidentLocation";
    static final String incidentOriginDate = "incidentOriginDate";
    static final String lastPirDate = "lastPirDate";
    static final String latitude = "latitude";
    static final String longitude = "longitude";
    static final String resourceCount = "resourceCount";

    static final String name = "name";
    static final String latitudeSM = "latitudeSM";
    static final String longitudeSM = "longitudeSM";

    /**
     * A static format of this class, shared by both date listeners, which set the Melbourne zone
     * on it before each use.
     */
    static final SimpleDateFormat inFormat = new SimpleDateFormat("dd/MM/yy hh:mm:ss a");

    public CFAIncidentsParserold(String feedUrl) {
        super(feedUrl);
    }

    @Override
    public ArrayList<Fire> parse() {

        // Reused for the whole document and never cleared, so a publish lacking, for example,
        // resourceCount inherits the previous one's vehicles value.
        final Fire currentMessage = new Fire();
        RootElement root = new RootElement(publishing);
        final ArrayList<Fire> messages = new ArrayList<>();
        Element item = root.getChild(publish);

        // complete the information of the current message
        item.setEndElementListener(new EndElementListener(){
            public void end() {
                // The location is set at the end of the element so that latitude and longitude
                // have both been read, whatever order they appear in.
                currentMessage.setLocation(currentMessage.latitude, currentMessage.longitude);
                messages.add(currentMessage.copy());
            }
        });

        item.getChild(name).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String s) {
                currentMessage.name = s;
            }
        });

        item.getChild(incidentStatus).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.setStatus(body);
            }
        });

        item.getChild(incidentSize).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.size = body;
            }
        });

        item.getChild(incidentOriginDate).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                TimeZone melbourneTimeZone = TimeZone.getTimeZone("Australia/Melbourne");
                inFormat.setTimeZone(melbourneTimeZone);
                try {
                    // Text that does not match the day/month/two-digit-year 12-hour pattern leaves
                    // originDate null and the parse continues.
                    currentMessage.originDate = inFormat.parse(body);
                } catch (ParseException e) {
                    currentMessage.originDate = null;;
                }
            }
        });

        item.getChild(lastPirDate).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                TimeZone melbourneTimeZone = TimeZone.getTimeZone("Australia/Melbourne");
                inFormat.setTimeZone(melbourneTimeZone);
                try {
                    currentMessage.reportDate = inFormat.parse(body);
                } catch (ParseException e) {
                    currentMessage.reportDate = null;;
                }
            }
        });

        item.getChild(incidentLocation).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.fireLocation = body;
            }
        });

        item.getChild(region).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // The region text is stored in the agency field.
                currentMessage.agency = body;
            }
        });

        item.getChild(territory).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.territory = body;
            }
        });

        item.getChild(incidentType).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.type = body;
            }
        });

        item.getChild(longitude).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // There is no catch here: non-numeric text throws NumberFormatException, which
                // ends the parse and is rethrown below.
                currentMessage.longitude = Double.valueOf(body);
            }
        });

        item.getChild(latitude).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.latitude = Double.valueOf(body);
            }
        });

        // TODO: how to check if this changes
        item.getChild(incidentNo).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                currentMessage.fireId = body;
            }
        });

        item.getChild(resourceCount).setEndTextElementListener(new EndTextElementListener() {
            public void end(String body) {
                // The resource count is kept as text, unconverted.
                currentMessage.vehicles = body;
            }
        });

        try {
            Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
        } catch (Exception e) {
            // Any failure, including a number-format error raised from a listener, is wrapped and
            // rethrown, so callers receive either the full list or an exception.
            throw new RuntimeException(e);
        }
        return messages;
    }
}
