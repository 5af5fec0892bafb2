/*
 * Turns downloaded weather-observation text into a list of Wind records. decodeResult picks a
 * decoder from the request URL: a URL containing "bom" goes to decodeBOM, which scrapes an HTML
 * observations table. Any other URL goes to decodeMyData, which reads comma-separated lines and
 * passes each line's fields to decodeMyUKWinds or decodeMyBom. The choice between those two rests
 * on the static scWinds flag, which decodeResult sets first and which stays set until the next
 * call. Both paths fill in a station's location from WeatherGlobalData's site list, looked up by
 * identifier.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.util.Log;

import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class BOM {

    static final SimpleDateFormat dateTimeFormat=new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Pattern for the first CSV column; decodeMyData resets this shared instance to UTC before
     * every parse.
     */
    static final SimpleDateFormat auswindsDateFormat=new SimpleDateFormat("yyyy/MM/dd HH:mm");
    /**
     * Written on every decodeResult call and read by decodeMyData, so it reflects only the most
     * recent URL.
     */
    static boolean scWinds=false;

    public static ArrayList<Wind> decodeResult(String url,String result){

        // Needs an exact match with GetWindData.SCWINDSURL; it is set before the "bom" test, so
        // both decoders see the current value.
        scWinds=url.contentEquals(GetWindData.SCWINDSURL);

        if(url.contains("bom")) return decodeBOM(result);
        else return decodeMyData(result);

    }
    /**
     * Splits the page on the section header (tag2), then each section on the row marker (tag1);
     * piece 0 of each row split is text before the first row, hence j starts at 1. Any exception
     * escaping the per-field handlers makes the whole call return null rather than a partial list.
     */
    private static ArrayList<Wind> decodeBOM(String result) {

        try {String tag1=" class=rowleftcolumn><a href=/products/";
            ArrayList<Wind> theseWinds = new ArrayList<>();
            String tag;
            String tag2= "<td class=rowlevel1 colspan=16><a name=";
            // The page may use unquoted or quoted attributes; when the unquoted row marker is
            // absent, both markers switch to their quoted forms together.
            if (!result.contains(" class=rowleftcolumn><a href=/products/")) {
                tag2= "<td class=\"rowlevel1\" colspan=\"16\"><a name=";
                tag1=" class=\"rowleftcolumn\"><a href=\"/products/";
            }
            int index;
            // Kept as "EDT" unless a zone label is found after "Date/Time"; e.g. worker text
            // `Time">AEST</acronym>` yields "AEST", because index+6 is evaluated before the second
            // argument reassigns index.
            String timeZone="EDT";
            if((index=result.indexOf("Date/Time"))>=0) {
                String worker=result.substring(index);
                if((index=worker.indexOf("</acronym>"))>=0){
                    if((index=worker.indexOf("Time\">"))>=0){
                        timeZone=worker.substring(index+6,index=worker.indexOf("</acronym>"));
                    }
                }
            }
            String[] magicWords=result.split(tag2);
            Context applicationContext = WeatherGlobalData.getAppContext();
            for (String s : magicWords){

                String[] summary=s.split(tag1);
                for (int j = 1; j < summary.length; j++) {
                    String row = summary[j];
                    // Every row gets a fresh Wind tagged "VIC", whatever section it came from.
                    Wind thisWind = new Wind(applicationContext);
                    thisWind.setState("VIC");
                    // rows without a station header are skipped
                    if (row.indexOf("<th id") < 0) continue;
                    // The identifier is the five characters just before ".shtml\">", e.g. a link
                    // ending "X.12345.shtml\">" gives "12345".
                    if ((index = row.indexOf(".shtml\">")) >= 0) {
                        tag = row.substring(index - 5, index);
                        thisWind.setIdentifier(tag);
                        ArrayList<Site> sites = WeatherGlobalData.getInstance().getSites();
                        Site thisSite = new Site();
                        thisSite.identifier = thisWind.getIdentifier();
                        int index2;
                        // Looks up the stored site with List.indexOf, using a probe Site whose
                        // only set field is identifier; on a hit, location and reference come from
                        // the stored entry.
                        if ((index2 = sites.indexOf(thisSite)) >= 0) {
                            thisWind.setLocation(sites.get(index2));
                            thisWind.setReference(sites.get(index2).reference);
                        }

                        // index+8 skips the eight characters of ".shtml\">", so the name is the
                        // link text up to "</a></th>", taken only when that end lies after the
                        // link.
                        if((index2 = row.indexOf("</a></th>")) > index){
                            thisWind.setName(row.substring(index+8,index2));
                        }
                    }
                    // Each piece is one cell; its headers attribute carries a marker such as
                    // "-datetime" naming the column. The first matching branch wins, so the order
                    // of the tests below decides how a cell is classified.
                    String[] values = row.split("<td headers");
                    for (String value : values) {
                        String thisValue = value;
                        // Cuts off "</tr>" and anything after it, so the last cell of a row
                        // carries no trailing markup into getValue.
                        if ((index = value.indexOf("</tr>")) >= 0) thisValue = value.substring(0, index);
                        if (thisValue.indexOf("-datetime") >= 0)

                            thisWind.setTime(getValue(thisValue),timeZone);

                        else if ((thisValue.indexOf("-temp") >= 0)||(thisValue.indexOf("-tmp") >= 0)) {
                            try {
                                // Blank or non-numeric cells make Float.valueOf throw, which
                                // leaves the field unset rather than failing the row.
                                thisWind.setTemperature(Float.valueOf(getValue(thisValue)));
                            } catch (Exception e) {
                            }
                        } else if (thisValue.indexOf("-wind-dir") >= 0){
                            try {
                                thisWind.setOrdinalDirection(getValue(thisValue));
                            }catch (Exception e) {
                            }
                        } else if ((thisValue.indexOf("-wind-spd-kts") >= 0)||(thisValue.indexOf("-wind-spd_kts") >= 0)) {
                            try {
                                thisWind.setWindKn(Float.valueOf(getValue(thisValue)));
                            }catch (Exception e) {
                            }
                        } else if ((thisValue.indexOf("-wind-gust-kts") >= 0)||(thisValue.indexOf("-wind-gust_kts") >= 0)){

                            try{
                                thisWind.setGustKn(Float.valueOf(getValue(thisValue)));
                            }catch (Exception e){

                            }
                        } else if (thisValue.indexOf("-rainsince9am") >= 0) {
                            try {
                                thisWind.setRain(getValue(thisValue));
                            }catch (Exception e){


                            }
                        } else if (thisValue.indexOf("-highwind-dir") >= 0) {
                            try {
                                thisWind.setHighGustOrdinalDirection(getValue(thisValue));
                            }catch (Exception e){
                                // Unlike the other fields, a failure here clears the value
                                // explicitly.
                                thisWind.setHighGustOrdinalDirection(null);
                            }
                        } else if (thisValue.indexOf("-highwind-gust-kts") >= 0) {
                            try {
                                String theResult = getValue(thisValue);
                                try {
                                    // The cell holds the gust and its time together; e.g. after
                                    // getValue, "31<br/><small>1:15pm</small>" gives 31.0 from the
                                    // text before the first "<" and "1:15pm" from highValueTime.
                                    // If the small tags are missing, the substring throws and both
                                    // values are cleared.
                                    String[] problemResult = theResult.split("<");
                                    if (problemResult.length > 0){
                                        thisWind.setHighestGust(Float.parseFloat(problemResult[0]));
                                        thisWind.setHighestGustTimeString(highValueTime(getValue(thisValue)),timeZone);
                                    }
                                } catch (Exception e) {
                                    thisWind.setHighestGust(null);
                                    thisWind.setHighestGustTimeString(null, null);
                                }

                            } catch (Exception e) {
                                thisWind.setHighestGust(null);
                                thisWind.setHighestGustTimeString(null, null);
                            }
                        }
                        else if (thisValue.indexOf("-hightmp") < 0 && thisValue.indexOf("-hightemp") < 0
                                && thisValue.indexOf("-lowtmp") < 0 && thisValue.indexOf("-lowtemp") < 0
                                && thisValue.indexOf("-press") >= 0) {
                            // Reached only for a cell carrying "-press" and none of the high/low
                            // temperature markers.
                            try{
                                thisWind.setPressure(Float.valueOf(getValue(thisValue)));
                            }catch (Exception e){
                            }
                        }
                    }
                    theseWinds.add(thisWind);
                }
            }
            return theseWinds;


        }
        catch (Exception e){
            return null;
        }
    }
    private static String highValue(String theValue){
        int index;
        if((index=theValue.indexOf("<br"))>0){
            return(theValue.substring(0,index));
        }else return( theValue);
    }

    /**
     * Assumes both small tags are present; otherwise substring throws, and callers catch that.
     */
    private static String highValueTime(String theValue){
        return theValue.substring(theValue.indexOf("<small>")+7,theValue.indexOf("</small>"));
    }
    /**
     * Removes every space, then returns the text between the first "\">" and the first "</td>",
     * e.g. `x-temp">21.3</td>` gives "21.3". It returns "" when either marker is missing. The
     * non-short-circuit & still runs both indexOf assignments.
     */
    private static String getValue(String result){

        int index,index2;
        String thisValue= result.replaceAll(" ","");
        boolean filter1=((index=thisValue.indexOf("\">"))>=0);
        boolean filter2=((index2=thisValue.indexOf("</td>"))>=0);

        if (filter1&filter2){
            return  thisValue.substring(index+2,index2);
        }

        else return "";
    }

    /**
     * Each newline-separated line is one record, and column 0 is a UTC timestamp. In the scWinds
     * layout, column 1 is the identifier and the name comes from the matching site. Otherwise
     * column 1 is the name and column 2 the identifier. A line with fewer than three fields still
     * adds a Wind, filled only by whatever the column decoder accepts.
     */
    private static ArrayList<Wind> decodeMyData(String result){
        ArrayList<Wind> theseWinds=new ArrayList<>();
        String[] lines = result.split("\n");
        for(int i=0; i<lines.length; i++){

            String[] words = lines[i].split(",");
            Wind thisWind=new Wind(WeatherGlobalData.getAppContext());
            if(words.length>=3) {
                if(scWinds){
                    thisWind.setIdentifier(words[1]);

                }
                else {
                    thisWind.setIdentifier(words[2]);
                    thisWind.setName(words[1]);
                }
                ArrayList<Site> sites = WeatherGlobalData.getInstance().getSites();
                Site thisSite = new Site();
                thisSite.identifier = thisWind.getIdentifier();
                int index2;
                if ((index2 = sites.indexOf(thisSite)) >= 0) {
                    thisWind.setLocation(sites.get(index2));
                    if(BOM.scWinds)thisWind.setName(sites.get(index2).name);
                    else thisWind.setReference(sites.get(index2).reference);
                }
                try {
                    // Reset before each parse because the format is a shared static.
                    BOM.auswindsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    thisWind.setGMTTime(BOM.auswindsDateFormat.parse(words[0]));

                } catch (Exception e) {
                    // A bad timestamp is only logged; the Wind is still added without a time.
                    Log.d("DEBUG", "error in parsing date");
                }


            }
            // The column decoder mutates and returns the same Wind.
            if (scWinds)  thisWind = decodeMyUKWinds(thisWind,words);
            else thisWind = decodeMyBom(thisWind, words);
            theseWinds.add(thisWind);
        }
        return theseWinds;
    }

    /**
     * Column map: 3 wind knots, 4 gust knots, 5 direction, 6 temperature, 7 pressure, 8 sea
     * temperature, 9 tide height, 10 humidity, 11 rain (kept as text), 12 and 13 a location pair.
     * Empty fields are skipped and unparsable numbers ignored, so each value is optional.
     */
    private static Wind decodeMyBom(Wind thisWind, String[] words) {
        if(words.length>=7) {
            String word = words[3];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setWindKn(Float.valueOf(words[3]));
                } catch (Exception e) {

                }
            }

            word = words[4];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setGustKn(Float.valueOf(words[4]));
                } catch (Exception e) {

                }
            }

            word = words[5];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setDirection(Float.valueOf(words[5]));
                } catch (Exception e) {

                }
            }

            word = words[6];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setTemperature(Float.valueOf(words[6]));

                } catch (Exception e) {

                }
            }
            // Pressure alone needs only eight fields; with nine or more, the block below writes
            // column 7 again with the same value.
            if (words.length >= 8) {
                word = words[7];
                if (word != null && !word.contentEquals("")) {
                    try {
                        thisWind.setPressure(Float.valueOf(words[7]));
                    } catch (Exception e) {

                    }
                }
            }
        }
        if(words.length>=9) {
            String word = words[7];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setPressure(Float.valueOf(words[7]));
                } catch (Exception e) {

                }
            }


            word = words[8];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setSeaTemperature(Float.valueOf(words[8]));

                } catch (Exception e) {

                }
            }
        }
        if(words.length>=10) {

            String word = words[9];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setTideHeight(Float.valueOf(words[9]));

                } catch (Exception e) {

                }
            }
        }

        if(words.length>=11) {

            String word = words[10];
            if (word != null && !word.contentEquals("")) {
                try {
                    thisWind.setHumidity(Float.valueOf(words[10]));

                } catch (Exception e) {

                }
            }
        }
        if(words.length>=12) {
            String word = words[11];
            if (word != null && !word.contentEquals("")) {
                thisWind.setRain(words[11]);
            }
        }

        // Both columns must be non-empty; this replaces any location already taken from the site
        // list in decodeMyData.
        if (words.length>=14) {
            String word=words[12];
            if (word!= null && !word.contentEquals("")){
                word=words[13];
                if(word!= null && !word.contentEquals("")) {
                    thisWind.setLocation(words[12], words[13]);

                }
            }
        }
        return thisWind;
    }

    /**
     * Same fields as decodeMyBom shifted one column left, because this layout has no separate name
     * column: 2 wind, 3 gust, 4 direction, 5 temperature, 6 pressure, 7 sea temperature, 8 tide, 9
     * humidity, 10 rain. There is no try/catch here, so a non-empty, non-numeric field throws
     * NumberFormatException out through decodeMyData and decodeResult.
     */
    private static Wind decodeMyUKWinds(Wind thisWind, String[] words) {


        if(words.length>=3) {
            String word = words[2];
            if (word != null && !word.contentEquals("")) {
                thisWind.setWindKn(Float.valueOf(words[2]));

            }
        }

        if(words.length>=4) {
            String word = words[3];
            if (word != null && !word.contentEquals("")) {
                thisWind.setGustKn(Float.valueOf(words[3]));

            }
        }

        if(words.length>=5) {
            String word = words[4];
            if (word != null && !word.contentEquals("")) {
                thisWind.setDirection(Float.valueOf(words[4]));

            }
        }

        if(words.length>=6) {
            String word = words[5];
            if (word != null && !word.contentEquals("")) {
                thisWind.setTemperature(Float.valueOf(words[5]));

            }
        }

        if(words.length>=7) {
            String word = words[6];
            if (word != null && !word.contentEquals("")) {
                thisWind.setPressure(Float.valueOf(words[6]));

            }
        }
        if(words.length>=8) {
            String word = words[7];
            if (word != null && !word.contentEquals("")) {
                thisWind.setSeaTemperature(Float.valueOf(words[7]));

            }
        }

        if(words.length>=9) {
            String word = words[8];
            if (word != null && !word.contentEquals("")) {
                thisWind.setTideHeight(Float.valueOf(words[8]));

            }
        }

        if(words.length>=10) {
            String word = words[9];
            if (word != null && !word.contentEquals("")) {
                thisWind.setHumidity(Float.valueOf(words[9]));

            }
        }

        if(words.length>=11) {
            String word = words[10];
            if (word != null && !word.contentEquals("")) {
                thisWind.setRain(words[10]);

            }
        }



        // Returns the same instance it was given, after filling it in.
        return thisWind;
    }
}
