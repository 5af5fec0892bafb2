/*
 * Holds one location's weather readings, mostly as unparsed strings. setPopTime also turns a
 * day-and-time string plus an Australian zone abbreviation into an absolute Date in popGMTTime.
 * isOlderThanHour compares that Date with the current time. copy duplicates the object field by
 * field.
 */
package com.p4g.WeatherLibrary;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Pop {
    private String popLocId;
    private String popGraphId;

    private String popName;
    private String popLatitude;
    private String popLongitude;

    private String popBase;
    private String popGust;
    private String popTime;
    /**
     * Set only by setPopTime, and null when that string could not be parsed. isOlderThanHour needs
     * it to be non-null.
     */
    private Date popGMTTime;

    private String popDirection;
    /**
     * The only numeric reading here; every other reading is kept as the raw string.
     */
    private double popDistance;

    private String popTemperature;
    private String popMaxTemp;
    private String popMaxTempTime;
    private String popMinTemp;
    private String popMinTempTime;

    private String popPressure;

    private String popRain;

    private String popMaxGust;
    private String popMaxGustDirection;
    private String popMaxGustTime;
    /**
     * Assigns every field to a new Pop. popGMTTime refers to the same Date instance, so changing
     * that Date through one object shows in both.
     */
    public Pop copy() {
        Pop tmp = new Pop();
        tmp.popName = this.popName;
        tmp.popBase = this.popBase;
        tmp.popGust = this.popGust;
        tmp.popTime = this.popTime;
        tmp.popDirection = this.popDirection;
        tmp.popDistance = this.popDistance;
        tmp.popMaxGust = this.popMaxGust;
        tmp.popMaxGustDirection = this.popMaxGustDirection;
        tmp.popMaxGustTime = this.popMaxGustTime;
        tmp.popLocId = this.popLocId;
        tmp.popGraphId = this.popGraphId;
        tmp.popLatitude = this.popLatitude;
        tmp.popLongitude = this.popLongitude;
        tmp.popTemperature = this.popTemperature;
        tmp.popMaxTemp = this.popMaxTemp;
        tmp.popMaxTempTime = this.popMaxTempTime;
        tmp.popMinTemp = this.popMinTemp;
        tmp.popMinTempTime = this.popMinTempTime;
        tmp.popPressure = this.popPressure;
        tmp.popRain = this.popRain;
        tmp.popGMTTime = this.popGMTTime;
        return tmp;
    }
    public Pop() {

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
    public Date getPopGMTTime() { return popGMTTime;}

    /**
     * Returns true when popGMTTime is at or before now minus lastHours hours. With lastHours 1, a
     * reading from 90 minutes ago gives true and one from 30 minutes ago gives false.
     */
    public Boolean isOlderThanHour(int lastHours) {
        Calendar lastRefreshCalendar = new GregorianCalendar();
        lastRefreshCalendar.setTime(popGMTTime);
        Calendar hour_ago = Calendar.getInstance();
        hour_ago.add(Calendar.HOUR, -lastHours);
        if (hour_ago.before(lastRefreshCalendar)) {

            return false;
        }
        return true;
    }
    /**
     * Takes a time such as "05/02:30pm" and a zone abbreviation. An unknown abbreviation maps to
     * UTC. A null abbreviation makes contentEquals throw, and the catch below also picks UTC.
     */
    public void setPopTime(String popTime, String popTimeZone) {
        TimeZone localTimeZone;
        try {
            if (popTimeZone.contentEquals("EDT")) {
                localTimeZone = TimeZone.getTimeZone("Australia/Melbourne");
            }
            else if (popTimeZone.contentEquals("EST")) {
                localTimeZone = TimeZone.getTimeZone("Australia/Brisbane");

            }
            else if (popTimeZone.contentEquals("WST")) {
                localTimeZone = TimeZone.getTimeZone("Australia/Perth");

            }
            else if (popTimeZone.contentEquals("CDT")) {
                localTimeZone = TimeZone.getTimeZone("Australia/Adelaide");

            }
            else if (popTimeZone.contentEquals("CST")) {
                localTimeZone = TimeZone.getTimeZone("Australia/Darwin");

            }
            else {
                localTimeZone = TimeZone.getTimeZone("UTC");
            }
        }
        catch(Exception e) {
            localTimeZone = TimeZone.getTimeZone("UTC");
        }

        // Supplies today's day, month and year in the chosen zone, which decide the month of the
        // reading.
        Calendar cal =  Calendar.getInstance(localTimeZone);

        try
        {
            // Fixed positions: day in characters 0–1, hour in 3–4, minute in 6–7 and am/pm in 8–9.
            // A shorter or non-numeric string throws and sets popGMTTime to null.
            int rainDay = Integer.valueOf(popTime.substring(0, 2));
            int rainHour = Integer.valueOf(popTime.substring(3, 5));
            int rainMinute = Integer.valueOf(popTime.substring(6, 8));
            // For example, "05/02:30pm" gives day 5, hour 14, minute 30, "12pm" stays 12 and
            // "12am" becomes 0.
            if (popTime.substring(8, 10).contentEquals("pm")  && (rainHour < 12))
                rainHour += 12;
            else if (popTime.substring(8, 10).contentEquals("am") && (rainHour == 12))
                rainHour = 0;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int month = cal.get(Calendar.MONTH);
            int year= cal.get(Calendar.YEAR);
            // Starts at the current instant. The set calls below leave its seconds and
            // milliseconds unchanged.
            Calendar rainDate =  new GregorianCalendar(localTimeZone);
            // A day later than today belongs to the previous month
            if ((day == rainDay) || (day >= rainDay)) {
                // Example: today is the 20th and rainDay is 5, so the reading is the 5th of this
                // month.
                rainDate.set(year, month, rainDay, rainHour, rainMinute);
            }
            else if (month >= 1) {
                // Calendar months are zero-based, so month-1 is the previous month. Example: on 3
                // March, day 28 gives 28 February.
                rainDate.set(year, month-1,  rainDay, rainHour, rainMinute);
            }
            else {
                // In January the previous month is December (11) of the year before. Example: on 2
                // January, day 30 gives 30 December.
                rainDate.set(year-1,11,  rainDay, rainHour, rainMinute);
            }
            this.popGMTTime = rainDate.getTime();
        }
        catch(Exception e)
        {
            // Any parse failure clears the Date instead of keeping a stale one.
            this. popGMTTime = null;
        }
        // The raw string is stored whether or not parsing succeeded.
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
