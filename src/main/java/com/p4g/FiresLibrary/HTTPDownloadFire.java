/*
 * Turns a downloaded JSON array of incident records into a list of Fire objects. readFire fetches
 * the text with ReadFile and hands it to decodeFire, which fills one Fire per array element. Each
 * optional field is read in its own try, because org.json's get throws for absent keys; a missing
 * or malformed key leaves just that field unset. A failure outside those blocks, such as a missing
 * Date, drops the whole record after logging. A JSON syntax error in the array itself yields null
 * instead of a list.
 */
package com.p4g.FiresLibrary;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPDownloadFire extends HTTPDownload
{
    /**
     * Shared by every call, this parses day/month/year followed by 24-hour hours and minutes, and
     * its time zone is set before each parse.
     */
    static SimpleDateFormat inDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    static String TAG = "HTTPDownloadFire";

    /**
     * Returns null when decoding throws or finds the array malformed.
     */
    public static ArrayList<Fire> readFire(String url)
    {
        String xml = ReadFile(url);
        try
        {
            return decodeFire(xml);
        }catch (Exception ex){ex.printStackTrace();}
        return null;
    }

    private static ArrayList<Fire> decodeFire(String jsonString)
    {
        Log.d(TAG, jsonString);
        ArrayList<Fire> outFires = new ArrayList<Fire>();


        JSONArray jsonArray;
        try
        {
            jsonArray = new JSONArray(jsonString);

            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    JSONObject jsonData = jsonArray.getJSONObject(i);

                    Fire fire = new Fire();

                    // Date and Time have no try of their own. If either key is absent, get throws
                    // and the whole record is dropped, and the same happens to a record whose
                    // combined text fails to parse. The zone is fixed to Australia/Adelaide, so
                    // the text is read as that zone's local time.
                    if (jsonData.get("Date") != null)
                    {
                        String date = jsonData.getString("Date");
                        if (jsonData.get("Time") != null)
                        {
                            java.util.TimeZone tz = java.util.TimeZone.getTimeZone("Australia/Adelaide");
                            inDateFormat.setTimeZone(tz);

                            String compDate = jsonData.getString("Date") + " " + jsonData.getString("Time");
                            Date reportDate = inDateFormat.parse(compDate);
                            if (reportDate != null)
                            {
                                fire.reportDate = reportDate;
                            }
                        }
                    }
                    try
                    {
                        if (jsonData.get("IncidentNo") != null)
                        {
                            fire.fireId = jsonData.getString("IncidentNo");
                            // The incident number also serves as the source id.
                            fire.sourceId = fire.fireId;
                        }
                    }
                    catch (Exception ex)
                    {
                    }
                    try{
                        if (jsonData.get("Resources") != null)
                        {
                            fire.vehicles = jsonData.getString("Resources");
                        }
                    }catch (Exception ex){
                        //no vehicles reported!
                    }
                    try{
                        if(jsonData.get("Aircraft") != null){
                            fire.aircraft = jsonData.getString("Aircraft");
                        }
                    }catch (Exception ex){
                        //no air craft reported!
                    }

                    try{
                        if(jsonData.get("Status") != null){
                            fire.setStatus(jsonData.getString("Status"));
                        }
                    }catch (Exception ex){
                        //no status reported!
                    }

                    try
                    {
                        // A missing Location_name throws here and also skips the alert handling
                        // below.
                        fire.name = jsonData.getString("Location_name");
                        if(jsonData.get("Message") != null && !jsonData.getString("Message").contentEquals("")){
                            fire.setAlert(jsonData.getString("Message") );
                            // When the message contains a link, the URL and the link text are cut
                            // out of Message_link. For <a href='P'>Text</a>, splitting on href='
                            // leaves P'>Text</a>, splitting that on '> gives P as the href, and
                            // splitting Text</a> on < gives Text as the alert.
                            if(fire.alert != null && fire.alert.toLowerCase().contains("href")){
                                String message_link = jsonData.getString("Message_link");
                                if(message_link != null){
                                    String[] bit1 = message_link.split("href='");
                                    if(bit1 != null && bit1.length > 1){
                                        String[] bit2 = bit1[1].split("'>");
                                        if(bit2 != null && bit2.length >= 1){
                                            fire.href = bit2[0];
                                            if(bit2.length > 1){
                                                bit2 = bit2[1].split("<");
                                                if(bit2 != null && bit2.length >= 1){
                                                    fire.setAlert(bit2[0]);
                                                }

                                            }
                                        }

                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex){}
                    try
                    {
                        // An explicit href key, when present, replaces any link taken from the
                        // message.
                        if (jsonData.get("href") != null){
                            fire.href = jsonData.getString("href");
                        }
                    }
                    catch (Exception ex)
                    {}
                    try
                    {
                        jsonData.get("FBD");
                    }
                    catch (Exception ex)
                    {
                    }
                    try
                    {
                        if (jsonData.get("Region") != null)
                        {
                            fire.region = jsonData.getString("Region");
                        }
                    }
                    catch (Exception ex){}
                    try
                    {
                        // Type is read first, and if it is missing, Level is not read either.
                        fire.type = jsonData.getString("Type");
                        if (jsonData.get("Level") != null)
                        {
                            fire.level = jsonData.getString("Level");
                        }


                    }
                    catch (Exception ex){}
                    try{
                        // Location is a latitude,longitude string, so 12.5,34.0 gives latitude
                        // 12.5 and longitude 34.0. Fewer than two parts leaves the position unset,
                        // and a non-numeric part throws before setLocation is reached.
                        String location = jsonData.getString("Location");
                        if(location != null){
                            String[] items = location.split(",");
                            if (items != null && items.length > 1)
                            {
                                fire.latitude = Double.valueOf(items[0]);
                                fire.longitude = Double.valueOf(items[1]);
                                fire.setLocation(fire.latitude, fire.longitude);
                            }
                        }

                    }catch (Exception ex)
                    {
                    }
                    try
                    {
                        outFires.add(fire);
                    }
                    catch (Exception ex){Log.e(TAG, "error parsing json " + ex.getLocalizedMessage());}

                } catch (Exception ex)
                {
                    Log.e(TAG, "error parsing json " + ex.getLocalizedMessage());
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
            return null;
        }
        return outFires;
    }

    /**
     * Looks up a key regardless of case and returns the first match found while iterating the
     * keys, or null when none matches.
     */
    private static Object getIgnoreCase(JSONObject jo, String key) {
        Iterator<String> iter = jo.keys();
        while (iter.hasNext()) {
            String key1 = iter.next();
            if (key1.equalsIgnoreCase(key)) {
                try {
                    return jo.get(key1);
                } catch (JSONException e) {
                    return null;
                }
            }
        }
        return null;
    }

}
