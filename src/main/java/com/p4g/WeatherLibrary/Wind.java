/*
 * Holds one weather station reading: wind speed, gust and direction, temperature, pressure,
 * humidity, rain, sea and tide values, highest gust, position and observation time, and turns them
 * into map text and map images. Boxed Float fields stay null until set, and every display or image
 * method checks for null before formatting. Setters accept raw feed strings: compass ordinals
 * become degrees, and time strings with a zone abbreviation become Dates. The static context is
 * shared by all instances and is needed for speed conversion, preferences and resources. Parcel
 * writing and reading follow one fixed field order.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Wind implements Parcelable {

    /**
     * Sixteen compass points 22.5 degrees apart, with "N" repeated at index 16 so that rounding a
     * direction close to 360 still finds an entry. For example, 350 degrees gives 350/360*16 =
     * 15.56, which rounds to 16 and returns "N".
     */
    private static String[] ordinals = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW", "N"};
    /**
     * Static, so the last Context given to Wind(Context) is used by every instance, including
     * those built with the no-argument or Parcel constructors.
     */
    private static Context context;
    /**
     * Boxed so that null can mean no reading; windKn and gustKn are stored in knots as their names
     * say, and are passed through Convert for display.
     */
    private Float windKn;
    private Float gustKn;
    /**
     * Degrees; set directly or derived from an ordinal by setOrdinalDirection. Null when unknown.
     */
    private Float direction;
    /**
     * Ordinal exactly as the feed gave it; getDirectionOrdinal prefers it over one computed from
     * direction.
     */
    private String directionOrdinal;
    private String name;
    private String state;
    private Float humidity;
    private Float pressure;
    private Float temperature;
    private String rain;
    private Float seaTemperature;
    private Float tideHeight;
    private String identifier;
    private String reference;
    /**
     * Set by setTime from the feed's local time and zone, or directly; null when unknown or when
     * parsing failed.
     */
    private Date GMTTime;
    private Float    highestGust;
    private Float    highestGustDirection;
    private Date highestGustTime;
    /**
     * Plain doubles, so they read as 0,0 until a setLocation call.
     */
    public double latitude;
    public double longitude;


    /**
     * Replaces the shared static context for all instances, not only this one.
     */
    public Wind(Context context) {
        Wind.context = context;
    }

    public Wind(){

    }

    /**
     * Identity depends only on identifier: two readings are equal when both identifiers are
     * non-null and hold the same characters. A reading whose identifier is null is equal to no
     * object.
     */
    @Override
    public boolean equals(Object o) {
        // Matching the exact class keeps subclasses from ever comparing equal to a Wind.
        if(o != null && o.getClass().equals(Wind.class)){
            Wind other = (Wind) o;
            if(other!=null && other.identifier!=null) {
                return identifier != null && identifier.contentEquals(other.identifier);
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses identifier alone to match equals; a null identifier hashes to 0.
        return identifier == null ? 0 : identifier.hashCode();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setWindKn(float windKn) {
        this.windKn = windKn;
    }

    public void setGustKn(float gustKn) {
        this.gustKn = gustKn;
    }

    public void setDirection(float direction) {
        this.direction = direction;
    }


    public void setHighestGust(Float highestGust) {
        this.highestGust = highestGust;
    }

    public void setHighestGustDirection(Float highestGustDirection) {
        this.highestGustDirection = highestGustDirection;
    }

    /**
     * Turns a case-sensitive ordinal into degrees by its index in ordinals, e.g. "NE" at index 2
     * gives 45. An unknown name or null clears the value. The null check comes first because
     * contentEquals would throw on a null argument.
     */
    public void setHighGustOrdinalDirection(String direction) {
        if(direction ==null){
            this.highestGustDirection = null;
            return;
        }
        int index = 0;
        for (String ordinal : ordinals) {
            if (ordinal.contentEquals(direction)) {
                this.highestGustDirection = index * 22.5f;
                return;
            }
            index++;
        }
        this.highestGustDirection = null;
    }

    /**
     * Parses a gust time in the fixed form "hh:mmam", read at positions 0-2 for hour, 3-5 for
     * minute and 5-7 for am or pm, on today's date in the zone named by gmt. For example,
     * "06:30pm" with "WST" gives 18:30 today in Perth time. Unlike setTime, no day rollback is
     * applied.
     */
    public void setHighestGustTimeString(String highestGustTime, String gmt){
        if(highestGustTime==null||gmt==null){
            this.highestGustTime = null;
            return;
        }
        TimeZone tz;
        // Known abbreviations map to Australian zones; any other text falls back to UTC.
        try {
            if (gmt.contentEquals("EDT"))
                tz = TimeZone.getTimeZone("Australia/Melbourne");
            else if (gmt.contentEquals("EST"))
                tz = TimeZone.getTimeZone("Australia/Brisbane");
            else if (gmt.contentEquals("WST"))
                tz = TimeZone.getTimeZone("Australia/Perth");
            else if (gmt.contentEquals("CDT"))
                tz = TimeZone.getTimeZone("Australia/Adelaide");
            else if (gmt.contentEquals("CST"))
                tz = TimeZone.getTimeZone("Australia/Darwin");
            else
                tz = TimeZone.getTimeZone("UTC");


        }catch (Exception e){
            tz = TimeZone.getTimeZone("UTC");
        }
            // Used only to read today's day, month and year in the chosen zone.
            Calendar cal = Calendar.getInstance(tz);

        try {
            int hour = Integer.valueOf(highestGustTime.substring(0,2));
            int min = Integer.valueOf(highestGustTime.substring(3,5));
            // Converts 12-hour to 24-hour time: "pm" adds 12 except for 12pm, and 12am becomes
            // hour 0.
            if(highestGustTime.substring(5,7).equalsIgnoreCase("pm")){
                if(hour<12)
                    hour +=12;
            }else if(hour==12){
                hour = 0;
            }
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            // The new calendar starts at the current instant, and set does not touch milliseconds,
            // so the stored time keeps the current millisecond.
            Calendar calendar = new GregorianCalendar(tz);
            calendar.set(year,month,day,hour,min,0);

            this.highestGustTime = calendar.getTime();

        }catch(Exception e){
            this.highestGustTime = null;
        }

    }

    public void setHighestGustTime(Date highestGustTime) {
        this.highestGustTime = highestGustTime;
    }

    /**
     * Keeps the given text even when it is not a known ordinal, so getDirectionOrdinal can return
     * it while the numeric direction is null. A known name is converted by index, e.g. "SSW" at
     * index 9 gives 202.5 degrees.
     */
    public void setOrdinalDirection(String direction){
        this.directionOrdinal = direction;
        if(direction ==null){
            this.direction = null;
            return;
        }
        int index = 0;
        for (String ordinal : ordinals) {
            if (ordinal.contentEquals(direction)) {
                this.direction = index * 22.5f;
                return;
            }
            index++;
        }
        this.direction = null;
    }


    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setSeaTemperature(float seaTemperature) {
        this.seaTemperature = seaTemperature;
    }

    public void setTideHeight(float tideHeight) {
        this.tideHeight = tideHeight;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }

    public void setPressure(float pressure){
        this.pressure = pressure;
    }

    /**
     * Expects a non-null string; the feed's "-" placeholder is stored as null, meaning no rain
     * reading.
     */
    public void setRain(String rain) {
        if(rain.contentEquals("-")){
            this.rain = null;
        }else
            this.rain = rain;
    }

    public void setGMTTime(java.util.Date GMTTime) {
        this.GMTTime = GMTTime;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public Float getWindKn() {
        return windKn;
    }

    public Float getGustKn() {
        return gustKn;
    }

    public Float getDirection() {
        return direction;
    }

    /**
     * Returns the stored ordinal when there is one, or else rounds the direction to the nearest of
     * the sixteen points. For example, 100 degrees gives 100/360*16 = 4.44, which rounds to 4 and
     * returns "E".
     */
    public String getDirectionOrdinal(){
        if(directionOrdinal!=null)
            return directionOrdinal;
        else if(direction==null)
            return null;
        int index =(int) Math.round((direction / 360.) * (ordinals.length - 1));
        return ordinals[index];
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getRefrence() {
        return reference;
    }

    public Float getTemperature() {
        return temperature;
    }

    public Float getPressure() {
        return pressure;
    }

    public Float getHumidity() {
        return humidity;
    }

    public Float getSeaTemperature() {
        return seaTemperature;
    }

    public Float getTideHeight() {
        return tideHeight;
    }

    public String getRain() {
        return rain;
    }

    /**
     * Builds the ordinal, the converted speed, the gust after a dash when known, and the unit
     * label. Returns null when there is no speed or no direction of either kind.
     */
    public String getDisplayText(){
        if(windKn ==null)
            return null;
        String windString = Convert.convertSpeed(context, windKn,false);
        if(getDirectionOrdinal()==null){
            return null;
        }
        if(gustKn!=null){
            String gust = Convert.convertSpeed(context, gustKn,false);
            return getDirectionOrdinal()+" "+windString+"-"+gust+" "+Convert.getSpeedUnit(context).getOutputString();
        }else {
            return getDirectionOrdinal() + " " + windString + " " + Convert.getSpeedUnit(context).getOutputString();
        }
    }

    public String getTemperatureDisplayText(){
        if(temperature ==null)
            return null;
        // "%1.0f" rounds to a whole number, so 21.6 becomes "22" followed by the degree sign and
        // C.
        return String.format("%1.0f\u02daC",temperature);
    }

    public String getPressureDisplayText(){
        if(pressure ==null)
            return null;
        // Rounded to whole hectopascals, e.g. 1013.4 gives "1013hPa".
        return String.format("%1.0fhPa",pressure);
    }

    /**
     * Same as getDisplayText, plus the numeric direction in parentheses when known. For example,
     * 225 degrees with no gust gives "SW(225°) " followed by speed and unit. The unit is looked up
     * before the null checks, so the context is used even when the result is null.
     */
    public String getDetailDisplayText(){
        String unit = Convert.getSpeedUnit(context).getOutputString();
        if(windKn ==null)
            return null;
        String windString = Convert.convertSpeed(context, windKn,false);

        if(getDirectionOrdinal()==null){
            return null;
        }

        if(gustKn!=null){
            String gust = Convert.convertSpeed(context, gustKn,false);
            if(getDirection()!=null) {
                String deg = String.format("%1.0f", getDirection());
                return getDirectionOrdinal() + "(" + deg + "\u00B0)" + " " + windString + "-" + gust + " " + unit;
            }else{
                return getDirectionOrdinal() + " " + windString + "-" + gust + " " + unit;
            }
        }else {
            if(getDirection()!=null) {
                String deg = String.format("%1.0f", getDirection());
                return getDirectionOrdinal() + "(" + deg + "\u00B0)"+ " " + windString + " " + unit;
            }else{
                return getDirectionOrdinal() + " " + windString + " " + unit;
            }
        }
    }



    /**
     * Chooses the label by the weatherType preference, which defaults to WIND's value 0. It
     * returns null when the chosen value is missing, and gives wind text when there is no shared
     * context to read preferences from.
     */
    public String getMapText(){
        if(Wind.context !=null) {
            WeatherType type = WeatherType.fromInt(PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.weatherType), WeatherType.WIND.value));

            switch (type) {
                case WIND:
                    return getDisplayText();
                case TEMPERATURE:

                    if (temperature != null) {
                        return getTemperatureDisplayText();
                    }
                    return null;
                case PRESSURE:
                    if (pressure != null) {
                        return getPressureDisplayText();
                    }
                    return null;
                case RAIN:
                    if(rain !=null)
                        return getRain() + " mm";
                    return null;
                default:
                    return getDisplayText();
            }
        }else
            return getDisplayText();
    }

    /**
     * Needs gust, direction and time all set, though the time is not shown. The raw degree value
     * is printed, e.g. 45 degrees and 30 give "NE(45.0) 30" followed by the unit.
     */
    public String getHighestGustDisplayText(){
        if(highestGust ==null)
            return null;

        String result = String.format("%1.0f", highestGust);
        if(highestGustDirection == null)
            return null;

        if(highestGustTime==null)
            return null;
        return getHighestGustDirectionOrdinal()+"("+highestGustDirection+") "+result+" "+Convert.getSpeedUnit(context).getOutputString();
    }

    public java.util.Date getGMTTime() {
        return GMTTime;
    }

    public Float getHighestGust() {
        return highestGust;
    }

    public Float getHighestGustDirection() {
        return highestGustDirection;
    }

    /**
     * Uses the same rounding as getDirectionOrdinal. highestGustDirection must be non-null here,
     * because it is unboxed for the division.
     */
    public String getHighestGustDirectionOrdinal() {
        int index =(int) Math.round((highestGustDirection / 360.) * (ordinals.length - 1));
        return ordinals[index];
    }

    public Date getHighestGustTime() {
        return highestGustTime;
    }

    /**
     * Age of the observation. Under 4500 s (75 min) it is shown in minutes, under 129600 s (36 h)
     * in hours, and otherwise in days, all truncated. For example, 5400 s gives "1h" and 130000 s
     * gives "1d". Null when the observation time is unknown.
     */
    public String calcTimeDiff() {
        if (this.GMTTime == null) return null;
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(this.GMTTime);
        // Integer seconds truncated toward zero; an observation time in the future gives a
        // negative count that falls into the minutes branch, e.g. -120 s gives "-2m".
        int diffInSeconds = (int) ((Calendar.getInstance().getTimeInMillis() - cal.getTimeInMillis()) / 1000);

        int diff;

        if (diffInSeconds < 4500) {
            diff = diffInSeconds / 60;
            return "" + diff + "m";
        } else if (diffInSeconds < 129600) {
            diff = diffInSeconds / 3600;
            return "" + diff + "h";
        } else {
            diff = diffInSeconds / 86400;
            return "" + diff + "d";
        }
    }


    /**
     * Built on each call from the public coordinates, so it gives 0,0 before any setLocation call.
     */
    public LatLng getLocation() {
        return new LatLng(latitude,longitude);
    }

    /**
     *
     * @param other - the other location
     * @return - the distance in metres
     */
    public float getDistance(Location other){
      return getDistance(other.getLatitude(),other.getLongitude());
    }

    /**
     *
     * @param otherLatitude - the latitude of the other location
     * @param otherLongitude - the longitude of the other location
     * @return - the distance in metres
     */
    public float getDistance(double otherLatitude,double otherLongitude){
        try {
            // distanceBetween puts the distance in metres into element 0 and, when there is room,
            // the initial bearing into element 1; only the distance is returned.
            float dis[] = new float[2];
            Location.distanceBetween(latitude,longitude,otherLatitude,otherLongitude,dis);
            return dis[0];
        }catch(Exception e){
            // Any failure is reported as 0, which looks the same as a zero distance.
            return 0;
        }
    }


    /**
     * Store the time, this uses a custom string format
     *
     * @param eventTime  - The time of the wind observation as day of month, hour, minute and am/pm, e.g. "18/06:30pm"
     * @param eventGDMT - The GDMT time as either EST, EDT, CDT, CST, WST
     */
    public void setTime(String eventTime, String eventGDMT) {

        TimeZone tz;
        // Same abbreviation-to-zone mapping as setHighestGustTimeString; unknown text gives UTC,
        // and a null eventGDMT throws inside the try and also gives UTC.
        try {
            if (eventGDMT.contentEquals("EDT"))
                tz = TimeZone.getTimeZone("Australia/Melbourne");
            else if (eventGDMT.contentEquals("EST"))
                tz = TimeZone.getTimeZone("Australia/Brisbane");
            else if (eventGDMT.contentEquals("WST"))
                tz = TimeZone.getTimeZone("Australia/Perth");
            else if (eventGDMT.contentEquals("CDT"))
                tz = TimeZone.getTimeZone("Australia/Adelaide");
            else if (eventGDMT.contentEquals("CST"))
                tz = TimeZone.getTimeZone("Australia/Darwin");
            else
                tz = TimeZone.getTimeZone("UTC");


        }catch (Exception e){
            tz = TimeZone.getTimeZone("UTC");
        }
        // Supplies today's date in the observation zone, which is then used as the base date.
        Calendar cal = Calendar.getInstance(tz);

        try {
            // Fixed positions in "DD/hh:mmam". For "18/06:30pm", chars 0-2 give 18 (the day of
            // month), 3-5 give 06 (hour), 6-8 give 30 (minute) and 8-10 give "pm".
            int observedDay = Integer.valueOf(eventTime.substring(0,2));
            int hour = Integer.valueOf(eventTime.substring(3,5));
            int minute = Integer.valueOf(eventTime.substring(6,8));
            // 12-hour to 24-hour conversion: "06:30pm" gives 18, and "12:05am" gives 0.
            if(eventTime.substring(8,10).equalsIgnoreCase("pm")){
                if(hour<12)
                    hour +=12;
            }else if(hour==12){
                hour = 0;
            }
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            Calendar calendar = new GregorianCalendar(tz);
            // The year, month and day come from the current date in tz, and seconds are zeroed.
            calendar.set(year,month,day,hour,minute,0);

            // Moves back one day when the observed day of month is before today's, or when today
            // is the 1st and the observed day differs. For example, observed 31 on the 1st gives
            // the last day of the previous month. Only one day is subtracted in either case.
            if(observedDay<day ||(observedDay!=day) && (day==1)){
                calendar.add(Calendar.DATE,-1);
            }
            this.GMTTime = calendar.getTime();



        }catch(Exception e){
            // A malformed eventTime clears the observation time rather than keeping an older
            // value.
            this.GMTTime = null;
        }

    }

    /**
     * Tint for the arrow by wind speed: under 15 knots is green, 15 up to 25 is magenta, 25 or
     * more is red, and no reading is white. For example, 20 gives magenta.
     */
    private int colour(){
        if(windKn ==null) return Color.WHITE;
        else if(windKn >= 25) return Color.RED;
        else if(windKn <15) return Color.GREEN;
        else return Color.MAGENTA;
    }

    /**
     * Box colour by the chosen type, in bands. Temperature is white below 0, then light grey,
     * green, cyan and magenta in steps of 10, and red at 40 or more. Pressure is white below 990,
     * then light grey up to 1000, green, cyan and magenta in steps of 10 up to 1030, and white
     * from 1030 to 1050 since no branch matches there. Rain in mm is white up to 0.01, light grey
     * under 1, green under 5, cyan under 10, magenta under 20, white from 20 to 50, and red at 50
     * or more.
     */
    private int bgColour(WeatherType type){

        switch(type){
            case TEMPERATURE:
                if(temperature!=null && (temperature >=0)) {
                    if (temperature >= 40) return Color.RED;
                    else if (temperature < 10) return Color.LTGRAY;
                    else if (temperature < 20) return Color.GREEN;
                    else if (temperature < 30) return Color.CYAN;
                    else if (temperature < 40) return Color.MAGENTA;

                }
                return Color.WHITE;
            case PRESSURE:
                if(pressure!=null && pressure>=990) {
                    if (pressure >= 1050) return Color.RED;
                    else if (pressure < 1000) return Color.LTGRAY;
                    else if (pressure < 1010) return Color.GREEN;
                    else if (pressure < 1020) return Color.CYAN;
                    else if (pressure < 1030) return Color.MAGENTA;

                }
                return Color.WHITE;
            case RAIN:
                // Rain is kept as text; unparsable or missing text stays 0 and so gives white.
                double rain = 0;
                try {
                    if(this.rain!=null)
                        rain = Float.valueOf(this.rain);
                }catch (Exception e){}
                if(rain<=0.01d) return Color.WHITE;
                else if(rain>=50d) return Color.RED;
                else if(rain<1d) return Color.LTGRAY;
                else if(rain<5d) return Color.GREEN;
                else if(rain<10d) return Color.CYAN;
                else if(rain<20d) return Color.MAGENTA;
                return Color.WHITE;
            // The wind type also uses temperature bands for its background colour.
            case WIND:
            default:
                if(temperature!=null && temperature>=0) {
                    if (temperature >= 40) return Color.RED;
                    else if (temperature < 10) return Color.LTGRAY;
                    else if (temperature < 20) return Color.GREEN;
                    else if (temperature < 30) return Color.CYAN;
                    else if (temperature < 40) return Color.MAGENTA;

                }
                return Color.WHITE;
        }
    }

    /**
     * Map marker icon for the chosen type: the rotated arrow for wind, or a coloured text box for
     * the other types. It returns null when the chosen value is missing, and falls back to the
     * arrow without a shared context.
     */
    public BitmapDescriptor mapImage(){
        if(Wind.context !=null) {
            WeatherType type = WeatherType.fromInt(PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.weatherType), WeatherType.WIND.value));

            switch (type) {
                case WIND:
                    return windArrow();
                case TEMPERATURE:
                    if (temperature != null)
                        return temperatureBox(type, getTemperatureDisplayText());
                    return null;
                case PRESSURE:
                    if(pressure!=null)
                        return temperatureBox(type, getPressureDisplayText());
                    return null;
                case RAIN:
                    if(rain !=null)
                        return temperatureBox(type, getRain() + "mm");
                    return null;
                default:
                    return windArrow();
            }
        }else
            return windArrow();
    }

    /**
     * Same choice as mapImage, but as a Drawable. Without context it wraps whatever windArrowBMP
     * returns, which is null in that case.
     */
    public Drawable osmMapImage(){
        if(Wind.context !=null){
            WeatherType type = WeatherType.fromInt(PreferenceManager.getDefaultSharedPreferences(context).getInt(context.getString(R.string.weatherType), WeatherType.WIND.value));

            switch(type){
                case WIND:
                    return new BitmapDrawable(context.getResources(),windArrowBMP());
                case TEMPERATURE:

                    if (temperature != null) {
                        return new BitmapDrawable(context.getResources(),temperatureBoxBitmap(type, getTemperatureDisplayText()));
                    }
                    return null;
                case PRESSURE:

                    if (pressure != null) {
                        return new BitmapDrawable(context.getResources(),temperatureBoxBitmap(type, getPressureDisplayText()));
                    }
                    return null;
                case RAIN:
                    if(rain !=null)
                        return new BitmapDrawable(context.getResources(),temperatureBoxBitmap(type,getRain()+"mm"));
                    return null;
                default:
                    return new BitmapDrawable(context.getResources(),windArrowBMP());
            }
        }else
            return new BitmapDrawable(null,windArrowBMP());


    }



    /**
     * Null, as for a missing value, when there is no context to draw the arrow with.
     */
    public BitmapDescriptor windArrow() {
        Bitmap arrow = windArrowBMP();
        return arrow == null ? null : BitmapDescriptorFactory.fromBitmap(arrow);
    }

    public Bitmap windArrowBMP(){
        return windArrowForBMP(R.drawable.arrow5);
    }

    public Bitmap windForecastArrowBMP(){
        return windArrowForBMP(R.drawable.arrowforecast);
    }

    /**
     * Tints the drawable by wind speed, then draws it into a blank bitmap of the same size, scaled
     * to 67% and turned 180 degrees beyond the direction. Null direction is treated as 0.
     */
    private Bitmap windArrowForBMP(int drawable){
        Bitmap original = changeBitmapColor(drawable);
        if (original == null) return null;
        int w = original.getWidth();
        int h = original.getHeight();

        // Create a new image (bitmap) of the same size for drawing into
        Bitmap scaledBitmap = Bitmap.createBitmap(w, h , Bitmap.Config.ARGB_8888);

        Canvas cavas = new Canvas(scaledBitmap);
        cavas.save();
        float angle, scalingWidth, scalingHeight;

        if (direction != null) {
            angle = direction;
        } else {
            angle = 0f;
        }

        scalingHeight = scalingWidth = 0.67F;

        // Scale comes before rotate, so the pivot (w/2, h/2) is in the scaled space and the arrow
        // turns about its own centre while it sits in the top-left part of the output.
        cavas.scale(scalingWidth, scalingHeight);
        cavas.rotate(angle + 180, w / 2, h / 2);

        cavas.drawBitmap(original, 0, 0, null);
        return scaledBitmap;
    }

    /**
     * Same steps as windArrowForBMP, with the arrow5 drawable and a 0.95 scale.
     */
    public Bitmap bigWindArrowBMP() {
        Bitmap original = changeBitmapColor(R.drawable.arrow5);
        if (original == null) return null;
        int w = original.getWidth();
        int h = original.getHeight();

        // Create a new image (bitmap) of the same size for drawing into
        Bitmap scaledBitmap = Bitmap.createBitmap(w, h , Bitmap.Config.ARGB_8888);

        Canvas cavas = new Canvas(scaledBitmap);
        cavas.save();
        float angle, scalingWidth, scalingHeight;

        if (direction != null) {
            angle = direction;
        } else {
            angle = 0f;
        }

        scalingHeight = scalingWidth = 0.95F;

        cavas.scale(scalingWidth, scalingHeight);
        cavas.rotate(angle + 180, w / 2, h / 2);

        cavas.drawBitmap(original, 0, 0, null);
        return scaledBitmap;
    }

    /**
     * Inflates the mapimage layout, colours its background and fills in the text, then measures
     * and lays it out and draws it into a bitmap. This needs the shared context; the callers only
     * reach it when context is set.
     */
    private Bitmap temperatureBoxBitmap(WeatherType type,String text){
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.mapimage,null);
        Drawable background = view.getBackground();
        // mutate gives this view its own background state, so setting colour and alpha does not
        // change other drawables loaded from the same resource. The background must be a
        // GradientDrawable for the cast.
        Drawable bg = background.mutate();
        GradientDrawable gradientDrawable = (GradientDrawable) bg;
        gradientDrawable.setColor(bgColour(type));
        // Alpha 140 of 255 makes the box partly see-through over the map.
        gradientDrawable.setAlpha(140);

        TextView tv = view.findViewById(R.id.valueShown);
        tv.setText(text);
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
        return bitmap;
    }

    private BitmapDescriptor temperatureBox(WeatherType type, String text) {
        return BitmapDescriptorFactory.fromBitmap(temperatureBoxBitmap(type, text));
    }



    /**
     * Decodes the resource and copies it trimmed by one pixel on the right and bottom. It draws
     * that copy with a LightingColorFilter that multiplies each channel by colour() and adds 1, so
     * white leaves the image as it is and green keeps only the green channel. Returns null without
     * context.
     */
    private Bitmap changeBitmapColor(int resource){
        if(Wind.context!=null) {
            Bitmap sourceBitmap = BitmapFactory.decodeResource(Wind.context.getResources(), resource);

            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                    sourceBitmap.getWidth() - 1, sourceBitmap.getHeight() - 1);
            Paint p = new Paint();
            ColorFilter filter = new LightingColorFilter(colour(), 1);
            p.setColorFilter(filter);

            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawBitmap(resultBitmap, 0, 0, p);
            return resultBitmap;
        }else
            return null;
    }


    /**
     * Factory Android uses to rebuild Wind objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Wind> CREATOR
            = new Parcelable.Creator<Wind>() {
        public Wind createFromParcel(Parcel in) {
            return new Wind(in);
        }

        public Wind[] newArray(int size) {
            return new Wind[size];
        }
    };

    /**
     * Restores fields only; the static context is not part of the parcel.
     */
    public Wind(Parcel in) {
        readFromParcel(in);
    }

    public void setLocation(Site site) {
        this.latitude = site.latitude;
        this.longitude = site.longitude;
    }

    /**
     * Parses with Double.parseDouble, which throws on null or non-numeric text. Latitude is
     * assigned before longitude is parsed, so a bad longitude leaves the new latitude in place.
     */
    public void setLocation(String latitude, String longitude) {
        this.latitude = Double.parseDouble(latitude);
        this.longitude = Double.parseDouble(longitude);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Field order here must match readFromParcel exactly. The observation time travels as a
     * Date, null when unknown.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeString(name);
        dest.writeString(state);

        // Serializable writes keep null for boxed values, which writeFloat could not carry.
        dest.writeSerializable(windKn);

        dest.writeSerializable(gustKn);
        dest.writeSerializable(direction);

        dest.writeString(directionOrdinal);
        dest.writeSerializable(humidity);
        dest.writeString(identifier);
        dest.writeSerializable(temperature);

        dest.writeSerializable(pressure);

        dest.writeSerializable(tideHeight);

        dest.writeSerializable(seaTemperature);
        dest.writeString(rain);
        dest.writeSerializable(GMTTime);
        dest.writeSerializable(highestGust);
        dest.writeSerializable(highestGustDirection);
        dest.writeSerializable(highestGustTime);
        // Written raw, since these are primitives that always have a value.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(reference);
    }

    /**
     * Reads in exactly writeToParcel's order; the casts assume the serialized values have the same
     * types that were written.
     */
    private void readFromParcel(Parcel in) {
        name = in.readString();
        state = in.readString();
        windKn = (Float) in.readSerializable();
        gustKn = (Float) in.readSerializable();
        direction = (Float) in.readSerializable();
        directionOrdinal = in.readString();
        humidity = (Float) in.readSerializable();
        identifier = in.readString();
        temperature = (Float) in.readSerializable();
        pressure = (Float) in.readSerializable();
        tideHeight = (Float) in.readSerializable();

        seaTemperature = (Float) in.readSerializable();
        rain = in.readString();
        GMTTime = (Date) in.readSerializable();
        highestGust = (Float) in.readSerializable();
        highestGustDirection = (Float) in.readSerializable();
        highestGustTime = (Date) in.readSerializable();
        latitude = in.readDouble();
        longitude = in.readDouble();
        reference = in.readString();
    }


    /**
     * Map display modes whose value numbers match their declaration order, so fromInt can index
     * the values array; e.g. 2 gives PRESSURE.
     */
    public enum WeatherType {
        WIND(0),TEMPERATURE(1),PRESSURE(2),RAIN(3);
        public int value;
        /**
         * Cached once, because values() returns a new array copy on each call.
         */
        private static WeatherType[] allValues = values();
        WeatherType(int value){
            this.value = value;
        }

        /**
         * i must be between 0 and 3; any other value throws ArrayIndexOutOfBoundsException.
         */
        public static WeatherType fromInt(int i) {
            return allValues[i];
        }

        /**
         * Display label for each mode; WIND and anything unmatched give "Wind".
         */
        public String strValue(){
            switch(this){
                case TEMPERATURE:
                    return "Temperature";
                case RAIN:
                    return "Rain";
                case PRESSURE:
                    return "Pressure";
                case WIND:
                default:
                    return "Wind";
            }
        }
    }
}
