package com.p4g.FiresLibrary;

import android.content.Context;

import java.util.Comparator;

/**
 * This orders notifications as follows
 * 1. By WatchZone then by Reportdate, newest first
 * 2 By Time ordered newest Date first
 * 3. by fireId
 */
public class CompareFireNotification implements Comparator<FireNotification> {

    Context uiContext;

    public enum SortSequence {FIREID, WATCHZONES, DATE }

    SortSequence sequence;

    public CompareFireNotification(Context uiContext, SortSequence sequence){
        this.uiContext=uiContext;
        this.sequence=sequence;
    }

    public CompareFireNotification(Context uiContext){
        this.uiContext=uiContext;
        sequence=SortSequence.FIREID;
    }

    /**
     * sequence must be non-null, because switching on a null enum throws NullPointerException;
     * the single-argument constructor orders by fire id.
     */
    @Override
    public int compare(FireNotification o1, FireNotification o2) {
        // entries with a null key are placed first
        switch (sequence) {
            // Falls through to the fireId comparison after the switch.
            case FIREID:         // do nothing - default setting is just by Fire ID
                break;
            case DATE:
                // Undated entries come before dated ones. Dated entries run newest first because
                // the operands are reversed.
                if ((o1.reportDate == null) && (o2.reportDate == null)) return 0;
                if (o1.reportDate == null) return -1;
                if (o2.reportDate == null) return 1;
                return o2.reportDate.compareTo(o1.reportDate);
            case WATCHZONES:     // first on watch zone then newest report
                if ((o1.watchZone == null) && (o2.watchZone == null)) return 0;
                if (o1.watchZone == null) return -1;
                if (o2.watchZone == null) return 1;
                if (o1.watchZone.contentEquals(o2.watchZone)) {        // if equal then newest first
                    if ((o1.reportDate == null) && (o2.reportDate == null)) return 0;
                    if (o1.reportDate == null) return -1;
                    if (o2.reportDate == null) return 1;
                    return o2.reportDate.compareTo(o1.reportDate);
                }
                // Different zones use case-sensitive String order, so "B" sorts before "a".
                return o1.watchZone.compareTo(o2.watchZone);
        }

        // A null fireId sorts first. Otherwise fireId's natural order applies.
        if ((o1.fireId == null)&&(o2.fireId == null)) return 0;
        if (o1.fireId == null) return(-1);
        if (o2.fireId == null) return(1);
        return (o1.fireId.compareTo(o2.fireId));
    }

}
