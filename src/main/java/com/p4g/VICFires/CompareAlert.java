/*
 * Orders alerts by a sequence name kept in the VicFires shared preferences. The two-argument
 * constructor stores the sequence it is given, while the one-argument constructor reads it on the
 * first compare, defaulting to "Type". Under "Type", alerts are ordered by descending sortType
 * value; any other sequence makes every pair equal, so a stable sort keeps the input order.
 */
package com.p4g.VICFires;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Comparator;

public class CompareAlert implements Comparator<Alert> {

    String      sequence;
    Context     uiContext;
    /**
     * Saves the sequence under AlertSequence with a synchronous commit, so a comparator built
     * later with the one-argument constructor reads it.
     */
    public CompareAlert(Context uicxt, String seq) {
        uiContext = uicxt;
        sequence = seq;
        SharedPreferences settings = uicxt.getSharedPreferences("VicFires", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("AlertSequence");
        editor.putString("AlertSequence", sequence);
        editor.commit();
    }

    public CompareAlert(Context uicxt) {
        uiContext = uicxt;
        sequence = null;
    }

    public int compare(Alert x, Alert y) {
        // which field to compare on
        if (sequence == null) {
            // read preferences
            SharedPreferences settings = uiContext.getSharedPreferences("VicFires", 0);
            // This is read only once per comparator; a later change to the preference is not seen
            // by this instance.
            sequence = settings.getString("AlertSequence", "Type");
        }
        if (sequence.contentEquals("Type")) {
            Integer val_x = x.sortType.value();
            Integer val_y = y.sortType.value();
            // Higher values sort first: x value 1 and y value 3 return 1, placing y before x.
            if (val_y > val_x) {
                return 1;
            } else if (val_y < val_x) {
                return -1;
            } else {
                return 0;
            }
        }
        else
            return 0;
    }
}
