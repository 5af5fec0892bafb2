/*
 * Reads an XML feed through TBXML and turns each sentinel:hotspot_historic element under
 * gml:featureMembers into a SatFire, keeping only those whose frp parses to more than 100.
 * findData supplies each child's text or null. Each field is parsed on its own, so a bad value
 * clears only that field, or both coordinates. Any exception ends the walk and is printed, and the
 * records gathered so far are returned, so the result may be partial or empty but is never null.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

public class SatelliteParser {
	static final SimpleDateFormat inFormat1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
	static final SimpleDateFormat inFormat2 = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
	static final SimpleDateFormat inDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	static {
		// The 'Z' is a literal, so the times are read as UTC here.
		inDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

    public static ArrayList<SatFire> decodeSatData(String url){
        ArrayList<SatFire> fires = new ArrayList<SatFire>();
        try { 
        	URL myURL = new URL(url);
        	// download the file
        	TBXML xml = new TBXML(myURL);
        	
        	TBXML.TBXMLElement root = xml.rootXMLElement();
        	 
        	// if root element is valid
        	if (root != null) {
        	 
        		// Only the first featureMembers child of the root is searched; without one the
        		// list comes back empty.
        		TBXML.TBXMLElement feats = xml.childElement("gml:featureMembers", root);
        		if (feats != null) {
        		TBXML.TBXMLElement hot = xml.childElement("sentinel:hotspot_historic", feats);
        		
        	    // if an element was found
        	    while (hot != null) {
    	            SatFire fire = new SatFire();
    	            String buffer;
    	            
                    buffer = findData(xml, "sentinel:satellite", hot);
                    // An absent or textless tag leaves the field null; the same holds for every
                    // field below.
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
    	                    // The 'Z' in the pattern is a literal; inDateFormat reads the time as
    	                    // UTC. If parsing fails, originDate stays unset.
    	                    fire.dateTime = inDateFormat.parse(buffer);
    						fire.originDate = fire.dateTime;
    					} catch (Exception e2) {
    						fire.dateTime = null;
        	            }
                    }
                    String lat_buffer;
                    lat_buffer = findData(xml, "sentinel:latitude", hot);
                    buffer = findData(xml, "sentinel:longitude", hot);
                    // Both coordinates are set only when both are present, and a parse error in
                    // either clears both.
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
    						// Celsius is derived only from a parsed Kelvin value: 300 K gives
    						// about 26.85.
    						fire.temperatureCelcius = fire.temperatureKelvin - 273.15F;
    					} catch (Exception e){
    						fire.temperatureCelcius = null;
    						fire.temperatureKelvin = null;
    					}
                    }
                    buffer = findData(xml, "sentinel:power", hot);
                    if (buffer != null){
    					try{
    						// frpString is set before parsing, so the raw text is kept even when
    						// frp is cleared.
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
                    // The bound is strict: frp 100 is dropped and 100.5 kept; a missing or
                    // unparsable power tag leaves frp null and drops the hotspot.
                    if (fire.frp != null && fire.frp > 100){
            			fire.source = "Geoscience Australia - Sentinel";
            			fire.dataFromURL = "http://sentinel.ga.gov.au";
            			fires.add(fire);
                    }
                    // Moves to the next sibling of the same name, skipping other elements; null
                    // ends the loop.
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
     * Returns the text of the first child of parent named tag, or null when there is no such child
     * or it has no text.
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
