/*
 * Orders Fire objects by a sort key: report time, status then alert, alert then status, distance,
 * vehicle count, or region. The key comes from the constructor or, when none is given, from
 * default shared preferences on the first comparison, defaulting to distance. The key is then
 * cached in the field. Keys are matched against string resources, so an unrecognised key makes
 * every pair compare equal.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Comparator;
import java.util.Date;

public class CompareFire implements Comparator<Fire> {

    Context uiContext;

    String sequence;

    public CompareFire(Context uiContext, String sequence){
        this.uiContext=uiContext;
        this.sequence=sequence;
    }
    public CompareFire(Context uiContext){
        this.uiContext=uiContext;
        sequence=null;
    }
    @Override
    public int compare(Fire o1, Fire o2) {
        // The preference is read only once, so later changes to it do not affect this comparator
        // instance.
        if (sequence == null){
            // no sequence supplied, so read it from shared preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(uiContext);
            sequence = prefs.getString((uiContext.getString(R.string.firesequence)), uiContext.getString(R.string.distance));
        }
        if (sequence.contentEquals(uiContext.getString(R.string.time))) {
            Date oDate1 = o1.reportDate;
            Date oDate2 = o2.reportDate;
            // If either date is null, the pair falls through to the final return 0 and counts as
            // equal.
            if (oDate1 != null && oDate2 != null) {
                if (oDate2.before(oDate1)) return (-1);       // puts in order of most recent fires first
                else if (oDate2.after(oDate1)) return (1);
                else return (0);
            }
        }
        else if (sequence.contentEquals(uiContext.getString(R.string.status))){
            // The higher status value comes first, and equal statuses are ordered by the higher
            // alert value; e.g. status 3 before status 2, then alert 2 before alert 1.
            int a = o1.sortStatus.getValue();
            int b = o2.sortStatus.getValue();
            if (b<a) return(-1);
            if (b>a) return(1);
            a = o1.sortAlert.getValue();
            b = o2.sortAlert.getValue();
            if (b<a) return(-1);
            if (b>a) return(1);
            return(0);
        }
        else if (sequence.contentEquals(uiContext.getString(R.string.alert))){
            int a = o1.sortAlert.getValue();
            int b = o2.sortAlert.getValue();
            if (b<a) return(-1);
            if (b>a) return(1);
            a = o1.sortStatus.getValue();
            b = o2.sortStatus.getValue();
            if (b<a) return(-1);
            if (b>a) return(1);
            return(0);
        }
        else if (sequence.contentEquals(uiContext.getString(R.string.distance))) {
            // order by distance from current location
            float o1dist = 0.0f;
            float o2dist = 0.0f;
            try {
                if (o1 != null && o1.distance != null) {
                    o1dist = o1.distance;
                }
            }
            catch (NumberFormatException ex){}
            try {
                if (o2 != null && o2.distance != null) {
                    o2dist = o2.distance;
                }
            }
            catch (NumberFormatException ex){}
            if (o2dist > o1dist) return(-1);
            if (o2dist < o1dist) return(1);
        }
        else if(sequence.contentEquals(uiContext.getString(R.string.vehicle))) {
            // Integer.parseInt throws NumberFormatException for null or non-numeric text, so such
            // counts become 0. Example: "12" against "3" returns -1, putting 12 vehicles first.
            int o1v = 0;
            int o2v = 0;
            try {
                    o1v = Integer.parseInt(o1.vehicles);
            }
            catch (NumberFormatException ex){}
            try {
                    o2v = Integer.parseInt(o2.vehicles);
            }
            catch (NumberFormatException ex){}
            if(o2v > o1v) return(1);                    // most vehicles top of list
            if (o2v < o1v) return(-1);
        }
        else if(sequence.contentEquals(uiContext.getString(R.string.agency))){
            try {
                // A null region throws inside the try, and the catch leaves the pair equal.
                return (o1.region.compareToIgnoreCase(o2.region)); // sort on region
            }
            catch (Exception ex){}
        }
        return (0);           // if nothing else works just return 0
    }
}
