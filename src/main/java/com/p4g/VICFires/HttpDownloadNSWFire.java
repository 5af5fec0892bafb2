/*
 * Downloads the NSW feed as text through HTTPDownload.ReadFile and decodes it with
 * CFAIncidentsParser.decodeNSWDataJson, logging the start and finish times.
 */
package com.p4g.VICFires;

import android.util.Log;

import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.HTTPDownload;
import com.p4g.FiresLibrary.HTTPDownloadFire;

import java.util.ArrayList;
import java.util.Calendar;

public class HttpDownloadNSWFire extends HTTPDownloadFire {


    public static ArrayList<Fire> readNSWFire(String firesURL) {

        ArrayList<Fire> fire = null;

        Log.d("DEBUG", "Start download " + Calendar.getInstance().getTime());
        String s = HTTPDownload.ReadFile(firesURL);

        // Only decode errors are caught here; they leave the result null.
        try {
            fire =  CFAIncidentsParser.decodeNSWDataJson(s);
            Log.d("DEBUG", "We have all our fires " + Calendar.getInstance().getTime());
        }

        catch (Exception e1) {
            e1.printStackTrace();

        }
        return fire;

    }

}
