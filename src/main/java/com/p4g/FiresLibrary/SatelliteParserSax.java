/*
 * Parses a hotspot feed in two ways. parse, the SatelliteFeedParser entry point, streams input
 * from BaseFeedParser's getInputStream through android.sax listeners. The start of each hotspots
 * element puts a new SatFire in the satFire field, child listeners parse text into it, and the end
 * keeps a copy when frp is above 50. The static decodeSatData walks a TBXML tree instead, with
 * findData fetching child text, and keeps every hotspot_historic whose frp parses. Both catch all
 * exceptions and return whatever they had collected.
 */
package com.p4g.FiresLibrary;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Log;
import android.util.Xml;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public class SatelliteParserSax extends BaseFeedParser implements SatelliteFeedParser{
	static final SimpleDateFormat inFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
	static final SimpleDateFormat inFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	static final SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// The 'Z' is a literal, so the times are read as UTC here.
		inDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	// Collects the fields of the hotspot being read, as its child elements end.
	private SatFire satFire;
	
    /**
     * feedUrl goes to BaseFeedParser, which parse relies on for its input stream.
     */
    public SatelliteParserSax(String feedUrl) {
		
		super(feedUrl);
	}

	@Override
	public ArrayList<SatFire> parse() {
		// Local and never reassigned, so the end listener below can capture it.
		ArrayList<SatFire> satFires = new ArrayList<SatFire>();
		// A new record is made when each hotspot starts, filled by the child listeners and copied
		// when it ends, so a field the hotspot lacks is not left over from the one before.
		
        RootElement root = new RootElement("http://www.opengis.net/wfs", "FeatureCollection");
        root.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				Log.d("DEBUG","found root");
			}
        });

        // Children are matched by namespace URI and local name, not by prefix; elements in other
        // namespaces are passed over.
        Element feats = root.getChild("http://www.opengis.net/gml", "featureMembers");
        feats.setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				Log.d("DEBUG","start");
			}
        });

        // Only hotspots elements directly under featureMembers are read.
        Element fire = feats.getChild("http://sentinel.ga.gov.au/geoserver/public", "hotspots");
        
        // Called when a new hotspot element starts
        fire.setStartElementListener(new StartElementListener() {
            public void start(Attributes attrs) {
            	// satFire is a field rather than a local because the listeners must replace it for
            	// each hotspot, and a local captured by an anonymous class cannot be reassigned.
            	satFire = new SatFire();
            }
        });

        // Called when a hotspot element has been read; the shared record is copied into the list
        fire.setEndElementListener(new EndElementListener() {
            public void end() {
            	// The bound is strict: frp 50 is dropped and 50.5 kept; a hotspot with no parsable
            	// power keeps frp null and is dropped.
            	if (satFire.frp != null && satFire.frp > 50){
	            	satFire.source = "Geoscience Australia - Sentinel";
					satFire.dataFromURL = "https://hotspots.dea.ga.gov.au";
	                // The copy constructor takes both the Fire and the SatFire fields, so the list
	                // holds its own object.
	                satFires.add(new SatFire(satFire));
            	}
            }
        });

        Element satellite = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "satellite");
        // End-text listeners run when the child element closes, with its text as str.
        satellite.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
            	satFire.satellite = str;
            }
        });
        
        Element sensor = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "sensor");
        sensor.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
            	satFire.sensor = str;
            }
        });
        
        Element dateTime = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "datetime");
    	dateTime.setEndTextElementListener(new EndTextElementListener() {
    		public void end(String str){
    			try {
    		    	// The 'Z' is a literal; inDateFormat reads the time as UTC.
    		    	satFire.dateTime = inDateFormat.parse(str);
    				satFire.originDate = satFire.dateTime;
    			} catch (Exception e) {
    				// satFire is new for each hotspot, so after a failed parse originDate stays
    				// null as well.
    				satFire.dateTime = null;
    			}
    		}
    	});
        
        Element lat = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "latitude");
        lat.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
				try {
	            	// Each coordinate is parsed and cleared on its own here, whereas decodeSatData
	            	// clears both when either fails.
	            	satFire.latitude = Double.parseDouble(str);
				} catch (Exception e) {
					satFire.latitude = null;
				}
            }
        });
        
        Element lng = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "longitude");
        lng.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
				try {
	            	satFire.longitude = Double.parseDouble(str);
				} catch (Exception e) {
					satFire.longitude = null;
				}
            }
        });

        Element temp_kelvin = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "temp_kelvin");
        temp_kelvin.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
				try {
	            	satFire.temperatureKelvin = Float.parseFloat(str);
	            	// 300 K gives about 26.85 Celsius; a bad value clears both temperatures.
	            	satFire.temperatureCelcius = satFire.temperatureKelvin - 273.15F;
				} catch (Exception e) {
					satFire.temperatureCelcius = null;
					satFire.temperatureKelvin = null;
				}
            }
        });
        
        Element power = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "power");  
        power.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
				try {
	            	// Stored before parsing, so the raw text survives when frp is cleared.
	            	satFire.frpString = str;
	            	satFire.frp = Float.parseFloat(str);
				} catch (Exception e) {
					satFire.frp = null;
				}
            }
        });
        
        Element confidence = fire.getChild("http://sentinel.ga.gov.au/geoserver/public", "confidence");  
        confidence.setEndTextElementListener(new EndTextElementListener() {
            public void end(String str) {
				try {
	            	satFire.confidence= Float.parseFloat(str);
				} catch (Exception e) {
					satFire.confidence = null;
				}
            }
        });
		
        try {
        	// Every listener must be registered before this call, since it drives them as the
        	// stream is read.
        	Xml.parse(
        			this.getInputStream(),
                    Xml.Encoding.UTF_8,
                    root.getContentHandler());
        } catch (Exception e) {
            // A malformed document or a stream error ends parsing here; hotspots already completed
            // stay in satFires.
            FirebaseCrashlytics.getInstance().log(e.getMessage());
        }
	    return satFires;
	}

	    /**
	     * Walks a TBXML tree of sentinel:hotspot_historic elements like
	     * SatelliteParser.decodeSatData, differing only in the rule for keeping a record at the
	     * end of the loop.
	     */
	    public static ArrayList<SatFire> decodeSatData(String url){
	        ArrayList<SatFire> fires = new ArrayList<SatFire>();
	        try { 
	        	URL myURL = new URL(url);
	        	// download the file
	        	Log.d("DEBUG", "start");
	        	TBXML xml = new TBXML(myURL);
	        	Log.d("DEBUG", "downloaded");
	        	
	        	TBXML.TBXMLElement root = xml.rootXMLElement();
	        	 
	        	// if root element is valid
	        	if (root != null) {
	        	 
	        		TBXML.TBXMLElement feats = xml.childElement("gml:featureMembers", root);
	        		if (feats != null) {
	        		TBXML.TBXMLElement hot = xml.childElement("sentinel:hotspot_historic", feats);
	        		
	        	    // if an element was found
	        	    while (hot != null) {
	    	            SatFire fire = new SatFire();
	    	            String buffer;
	    	            
	                    buffer = findData(xml, "sentinel:satellite", hot);
	                    if (buffer != null){
	                        fire.satellite = buffer;
	                    }
	                    buffer = findData(xml, "sentinel:sensor", hot);
	    	            if (buffer != null){
	                        fire.sensor = buffer;
	                    }
	    	            buffer = findData(xml, "sentinel:datetime", hot);
	                    if (buffer != null){
	    	                try {
	    	                    fire.dateTime = inDateFormat.parse(buffer);
	    						fire.originDate = fire.dateTime;
	    					} catch (Exception e2) {
	    						fire.dateTime = null;
	        	            }
	                    }
	                    String lat_buffer;
	                    lat_buffer = findData(xml, "sentinel:latitude", hot);
	                    buffer = findData(xml, "sentinel:longitude", hot);
	                    // A parse error in either coordinate clears both.
	                    if (lat_buffer != null && buffer!= null){
	    					try{
	    						fire.latitude = Double.parseDouble(lat_buffer);
	    						fire.longitude = Double.parseDouble(buffer);
	    					} catch (Exception e){
	    						fire.latitude = null;
	    						fire.longitude = null;
	    					}
	                    }
	                    buffer = findData(xml, "sentinel:temp_kelvin", hot);
	                    if (buffer != null){
	    					try{
	    						fire.temperatureKelvin = Float.parseFloat(buffer);
	    						fire.temperatureCelcius = fire.temperatureKelvin - 273.15F;
	    					} catch (Exception e){
	    						fire.temperatureCelcius = null;
	    						fire.temperatureKelvin = null;
	    					}
	                    }
	                    buffer = findData(xml, "sentinel:power", hot);
	                    if (buffer != null){
	    					try{
	    						fire.frpString = buffer;
	    						fire.frp = Float.parseFloat(buffer);
	    					} catch (Exception e){
	    						fire.frp = null;
	    					}
	                    }
	                    buffer = findData(xml, "sentinel:confidence", hot);
	                    if (buffer != null){
	    					try{
	    						fire.confidence = Float.parseFloat(buffer);
	    					} catch (Exception e){
	    						fire.confidence = null;
	    					}
	                    }
	                    // Any parsed frp is kept, including 0 or negative values; only a missing
	                    // or unparsable one drops the hotspot.
	                    if (fire.frp != null){
	            			fire.source = "Geoscience Australia - Sentinel";
	            			fire.dataFromURL = "http://sentinel.ga.gov.au";
	            			fires.add(fire);
	                    }
	                    // Advances to the next sibling with the same name; null ends the loop.
	                    hot = xml.nextSibling("sentinel:hotspot_historic", hot);
	        	    } // end of while
	        		}
	        	} // end of root element
	        	} catch (Exception e) {
				e.printStackTrace();
	        }
	        
	        Log.d("DEBUG", "finished");
	        return(fires);
	    }
	    
	    /**
	     * Returns the first matching child's text, or null when the child or its text is absent.
	     */
	    static String findData(TBXML xml, String tag, TBXML.TBXMLElement parent) {
	        TBXML.TBXMLElement current;
	        String buffer;
	        
	        current = xml.childElement(tag, parent);
	        if (current != null){
	            buffer = xml.textForElement(current);
	            if (buffer != null){
	            	return(buffer);
	            }
	        }	
	
	        return(null);
	    }
 }
