/*
 * Holds one weather observation, mostly as strings plus a numeric distance, and turns the
 * observation's short day and time stamp into a full Date. setPopTime maps a time zone
 * abbreviation to an Australian zone and reads the day, hour, minute and am/pm from the stamp. It
 * takes the month and year from the current date in that zone and stores the result in popGMTTime.
 * isOlderThanHour compares that Date with the current time, and copy makes a field-by-field
 * duplicate.
 */
package com.p4g.FiresLibrary;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Pop {
    private String popName;
    private String popBase;
    private String popGust;
    private String popTime;
    private Date popGMTTime;
    private String popDirection;
    private double popDistance;
    private String popMaxGust;
    private String popLatitude;
    private String popLongitude;
    private String popLocId;
    private String popGraphId;
    private String popMaxGustDirection;
    private String popMaxGustTime;
    private String popTemperature;
    private String popMaxTemp;
    private String popMaxTempTime;
    private String popMinTemp;
    private String popMinTempTime;
    private String popPressure;
    private String popRain;

    /**
     * Copies every field. The Date in popGMTTime ends up as the same object in both instances, so
     * changing it in place affects both.
     */
    public Pop copy() {
        Pop result = new Pop();

        result.popName = popName;
        result.popBase = popBase;
        result.popGust = popGust;
        result.popTime = popTime;
        result.popDirection = popDirection ;
        result.popDistance = popDistance;
        result.popMaxGust = popMaxGust;
        result.popMaxGustDirection = popMaxGustDirection;
        result.popMaxGustTime = popMaxGustTime;
        result.popLocId = popLocId;
        result.popGraphId = popGraphId;
        result.popLatitude = popLatitude;
        result.popLongitude = popLongitude;
        result.popTemperature = popTemperature;
        result.popMaxTemp = popMaxTemp;
        result.popMaxTempTime = popMaxTempTime;
        result.popMinTemp = popMinTemp;
        result.popMinTempTime = popMinTempTime;
        result.popPressure = popPressure;
        result.popRain = popRain;
        result.popGMTTime = popGMTTime;

        return result;
    }

    public String getPopLocId() {
        return popLocId;
    }

    public void setPopLocId(String popLocId) {
        this.popLocId = popLocId;
    }

    public String getPopGraphId() {
        return popGraphId;
    }

    public void setPopGraphId(String popGraphId) {
        this.popGraphId = popGraphId;
    }

    public String getPopName() {
        return popName;
    }

    public void setPopName(String popName) {
        this.popName = popName;
    }
    public String getPopBase() {
        return popBase;
    }

    public void setPopBase(String popBase) {
        this.popBase = popBase;
    }

    public String getPopGust() {
        return popGust;
    }

    public void setPopGust(String popGust) {
        this.popGust = popGust;
    }

    public String getPopTime() {
        return popTime;
    }
    public Date getPopGMTTime() {
        return popGMTTime;
    }
    /**
     * Returns true when the observation is at or before the current time minus the given hours.
     * With hours 1, a time 90 minutes old gives true, one 30 minutes old gives false, and exactly
     * one hour old also gives true. Expects popGMTTime to have been set by a successful
     * setPopTime.
     */
    public Boolean isOlderThanHour(int hours) {
        Boolean ret = false;

        Calendar c = new GregorianCalendar();
        c.setTime(popGMTTime);

        Calendar cO = Calendar.getInstance();
        cO.add(Calendar.HOUR,-hours);
        if (cO.before(c)) {
            ret= false;
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * The timezone code picks the zone used both to read today's date and to place the stamp.
     * Unrecognised codes fall back to UTC, and so does a null code, through the caught exception.
     */
    public void setPopTime(String popTime, String timezone) {

        TimeZone tz = null;
        try {
            if (timezone.contentEquals("EDT")) {
                tz = TimeZone.getTimeZone("Australia/Melbourne");
            } else if (timezone.contentEquals("EST")) {
                tz = TimeZone.getTimeZone("Australia/Brisbane");
            } else if (timezone.contentEquals("WST")) {
                tz = TimeZone.getTimeZone("Australia/Perth");
            } else if (timezone.contentEquals("CDT")) {
                tz = TimeZone.getTimeZone("Australia/Adelaide");
            } else if (timezone.contentEquals("CST")) {
                tz = TimeZone.getTimeZone("Australia/Darwin");
            } else {
                tz = TimeZone.getTimeZone("UTC");
            }
        } catch (Exception e) {
            tz = TimeZone.getTimeZone("UTC");
        }

        Calendar c = Calendar.getInstance(tz);
        int obsDay,obsHour,obsMinute,day,month,year;
        boolean pm;

        try {
            // Format: day/hour:minute followed by am or pm.
            obsDay = Integer.valueOf(popTime.substring(0, 2));
            obsHour = Integer.valueOf(popTime.substring(3, 5));
            obsMinute = Integer.valueOf(popTime.substring(6, 8));
            // For "14/03:25pm" this reads day 14, hour 3 and minute 25, and the pm suffix at
            // characters 8 and 9 makes the hour 15. A 12 with am becomes 0, and a 12 with pm stays
            // 12.
            pm = popTime.substring(8, 10).contentEquals("pm");
            if (pm && (obsHour < 12))
                obsHour += 12;
            else if (popTime.substring(8, 10).contentEquals("am") && (obsHour == 12))
                obsHour = 0;
            // Month and year come from the current date in the chosen zone, since the stamp only
            // carries a day of the month.
            day = c.get(Calendar.DAY_OF_MONTH);
            month = c.get(Calendar.MONTH);
            year = c.get(Calendar.YEAR);
            // Starts at the current instant, so set leaves the seconds and milliseconds at their
            // current values.
            Calendar observation = new GregorianCalendar(tz);
            // Equivalent to day >= obsDay: a stamp dated today or earlier in the month belongs to
            // the current month.
            if ((day == obsDay) || (day >= obsDay)) {
                observation.set(year, month, obsDay, obsHour, obsMinute);
            } else {
                // Observation day is later than today, so it belongs to the previous month.
                int prevMonth = month;
                int prevYear = year;
                // Calendar months run from 0 to 11, so January rolls back to December of the
                // previous year. If today is the 2nd and the stamp says 30, the observation is
                // placed on the 30th of the previous month.
                if (prevMonth < 1) {
                    prevMonth = 11;
                    prevYear--;
                } else {
                    prevMonth--;
                }
                observation.set(prevYear, prevMonth, obsDay, obsHour, obsMinute);
            }
            // Converts the zone-local fields into an absolute instant.
            popGMTTime = observation.getTime();
        } catch (Exception e) {
            popGMTTime = null;
        }

        this.popTime = popTime;
    }

    public String getPopDirection() {
        return popDirection;
    }

    public void setPopDirection(String popDirection) {
        this.popDirection = popDirection;
    }

    public String getPopLatitude() {
        return popLatitude;
    }

    public void setPopLatitude(String popLatitude) {
        this.popLatitude = popLatitude;
    }

    public String getPopLongitude() {
        return popLongitude;
    }

    public void setPopLongitude(String popLongitude) {
        this.popLongitude = popLongitude;
    }

    public double getPopDistance() {
        return popDistance;
    }

    public void setPopDistance(double popDistance) {
        this.popDistance = popDistance;
    }

    public String getPopMaxGust() {
        return popMaxGust;
    }

    public void setPopMaxGust(String popMaxGust) {
        this.popMaxGust = popMaxGust;
    }

    public String getPopTemperature() {
        return popTemperature;
    }

    public void setPopTemperature(String popTemperature) {
        this.popTemperature = popTemperature;
    }

    public String getPopMaxTemp() {
        return popMaxTemp;
    }

    public void setPopMaxTemp(String popMaxTemp) {
        this.popMaxTemp = popMaxTemp;
    }

    public String getPopMaxTempTime() {
        return popMaxTempTime;
    }

    public void setPopMaxTempTime(String popMaxTempTime) {
        this.popMaxTempTime = popMaxTempTime;
    }

    public String getPopMinTemp() {
        return popMinTemp;
    }

    public void setPopMinTemp(String popMinTemp) {
        this.popMinTemp = popMinTemp;
    }

    public String getPopMinTempTime() {
        return popMinTempTime;
    }

    public void setPopMinTempTime(String popMinTempTime) {
        this.popMinTempTime = popMinTempTime;
    }

    public String getPopPressure() {
        return popPressure;
    }

    public void setPopPressure(String popPressure) {
        this.popPressure = popPressure;
    }

    public String getPopRain() {
        return popRain;
    }

    public void setPopRain(String popRain) {
        this.popRain = popRain;
    }

    public String getPopMaxGustDirection() {
        return popMaxGustDirection;
    }

    public void setPopMaxGustDirection(String popMaxGustDirection) {
        this.popMaxGustDirection = popMaxGustDirection;
    }

    public String getPopMaxGustTime() {
        return popMaxGustTime;
    }

    public void setPopMaxGustTime(String popMaxGustTime) {
        this.popMaxGustTime = popMaxGustTime;
    }
}
