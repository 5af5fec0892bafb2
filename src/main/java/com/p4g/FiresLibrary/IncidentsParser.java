/*
 * Turns an RSS incident feed into a list of Fire objects using Android's SAX element listeners.
 * parse() registers callbacks on rss/channel/item and its children, then makes one streaming pass
 * over getInputStream. A start listener makes a fresh currentMessage, the child end listeners fill
 * its fields, and the item end listener appends a copy. The description text is split into "KEY:
 * value" lines that set the alert, location, region, status, type, fire flag, size and agency. Any
 * failure during the pass is rethrown as a RuntimeException.
 */
package com.p4g.FiresLibrary;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class IncidentsParser extends BaseFeedParser implements IncidentFeedParser  {
	
	public IncidentsParser(String feedUrl) {
		super(feedUrl);
	}
	
	/**
	 * Upper-case names are keys inside the description text. They are compared with contentEquals,
	 * so the case must match exactly.
	 */
	static final String status = "STATUS";

    /**
     * Element names in the feed; publish is the tag of each incident item.
     */
    static final String publish = "item";
    static final String incidentNo = "incidentNo";
    static final String description = "description";
    static final String category = "category";
    static final String incidentOriginDate = "incidentOriginDate";
    static final String incidentStatus = "incidentStatus";
    static final String lastPirDate = "lastPirDate";
    static final String incidentLocation = "LOCATION";
    static final String incidentType = "TYPE";
    static final String region = "COUNCIL AREA";
    static final String updated = "UPDATED";
    static final String fireYN = "FIRE";
    static final String size = "SIZE";
    static final String responsible = "RESPONSIBLE AGENCY";
    static final String level = "ALERT LEVEL";
    static final String resourceCount = "resourceCount";
    // The feed's day and month names are English, whatever the device's language.
    static final SimpleDateFormat inFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
    static final SimpleDateFormat inFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");


	// Collects the fields of the item being read, as its elements end.
	private Fire currentMessage;

	@Override
	public ArrayList<Fire> parse() {
		// Each item starts from a new Fire, so a field the item lacks is not left over from the
		// item before. A copy is added at each item's end.
		RootElement root = new RootElement("rss");

		final Element channel = root.getChild("channel");
		final ArrayList<Fire> fires = new ArrayList<Fire>();
		Element item = channel.getChild(publish);
		item.setStartElementListener(new StartElementListener(){
			public void start(Attributes attributes) {
				currentMessage = new Fire();
			}
		});
		item.setEndElementListener(new EndElementListener(){
			public void end() {
				fires.add(currentMessage.copy());
			}
		});
		item.getChild("title").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.name = body;
			}
		});

        // Both this element and the STATUS key in description call setStatus, so whichever ends
        // later in the item sets the final value.
        item.getChild(incidentStatus).setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String body) {
                currentMessage.setStatus(body);
            }
        });

		item.getChild("link").setEndTextElementListener(new EndTextElementListener(){
			public void end(String body) {
				currentMessage.href = body;
			}
		});

		item.getChild("pubDate").setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
                // UTC is set on the shared formatter before each parse; an unparsable pubDate
                // leaves reportDate null instead of failing the whole feed.
                TimeZone tz = TimeZone.getTimeZone("UTC");
                inFormat1.setTimeZone(tz);
				try {
					currentMessage.reportDate = inFormat1.parse(body);
				} catch (ParseException e) {
					currentMessage.reportDate = null;
				}
			}});
		
		item.getChild("category").setEndTextElementListener(new EndTextElementListener(){
			@Override
			public void end(String body) {
				currentMessage.category = body;
				
			}});
		
		item.getChild(description).setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				// Splits on the literal "<br />" and then on ": ". For example, "SIZE: 10 ha"
				// gives ["SIZE", "10 ha"]. Only parts[1] is kept, so "LOCATION: A: B" stores "A".
				// Lines without ": " give one part and are skipped.
				String[] elements = body.split("<br />");
				for (String element : elements) {
					String[] parts = element.split(": ");
					if (parts.length >= 2) {
						if (parts[0].contentEquals(level)) {
							currentMessage.setAlert(parts[1]);
                            continue;
						}
						
						if (parts[0].contentEquals(incidentLocation)) {
							currentMessage.fireLocation =  parts[1];
                            continue;
						}
						
						if (parts[0].contentEquals(region)) {
							currentMessage.region = parts[1];
                            continue;
						}

                        if (parts[0].contentEquals(status)) {
                            currentMessage.setStatus(parts[1]);
                            continue;
                        }
						
						if (parts[0].contentEquals(incidentType)) {
							currentMessage.type = parts[1];
                            continue;
						}
						
						if (parts[0].contentEquals(fireYN)) {
							currentMessage.fire = parts[1];
                            continue;
						}
						
						if (parts[0].contentEquals(size))  {
							currentMessage.size = parts[1];
                            continue;
						}

                        if (parts[0].contentEquals(responsible)) {
                            currentMessage.agency = parts[1];
                            continue;
                        }

                        if (parts[0].contentEquals(updated)) {
                        }
					}
				}		
				// The whole description text, as received, is stored as the fire's id.
				currentMessage.fireId = body;
			}});
	
		// Matched in the georss namespace; the body is "lat lon" separated by one space, so "-33.8
		// 151.2" gives latitude -33.8 and longitude 151.2. With fewer than two parts, setLocation
		// still runs with the fields unchanged. A non-numeric value throws and ends the parse.
		item.getChild("http://www.georss.org/georss", "point").setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				String[] parts = body.split(" ");
				if (parts.length >= 2) {
					currentMessage.latitude = Double.valueOf(parts[0]);
					currentMessage.longitude = Double.valueOf(parts[1]);
				} 
	            currentMessage.setLocation(currentMessage.latitude, currentMessage.longitude);
			}});
		
		item.getChild("http://www.georss.org/georss", "polygon").setEndTextElementListener(new EndTextElementListener(){

			@Override
			public void end(String body) {
				String[] parts = body.split(" ");
				ArrayList<LatLng> points = new ArrayList();
				 // Takes values in pairs; an odd trailing value is ignored, so 5 numbers give 2
				 // points.
				 for (int i = 0; i < (parts.length - 1); i = i + 2) {
					 double latitude = Double.parseDouble(parts[i]);
					 double longitude = Double.parseDouble(parts[i + 1]);
					 LatLng point = new LatLng(latitude, longitude);
					 points.add(point);
				 }
			}});

        item.getChild(resourceCount).setEndTextElementListener(new EndTextElementListener(){
            @Override
            public void end(String body) {
                currentMessage.vehicles= body;
            }});

        try {
			// Runs synchronously; any exception, including a number error thrown inside a
			// listener, is wrapped in a RuntimeException.
			Xml.parse(this.getInputStream(), Xml.Encoding.UTF_8, root.getContentHandler());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// A feed with no item elements yields an empty list.
		return fires;
	}
	}
