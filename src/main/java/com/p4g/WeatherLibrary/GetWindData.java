/*
 * Downloads current wind readings, either for all sites or for one site. The text is decoded with
 * BOM.decodeResult and stored in WeatherGlobalData, either as the full wind data or as one site's
 * widget value. Success, failure and cancel all end in a local broadcast, so listeners react to
 * that intent rather than to a callback. An AsyncTask instance can be executed only once, so each
 * object serves one of the request methods; a second call throws IllegalStateException, which the
 * catch blocks log.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

public class GetWindData
    extends AsyncTask<String, String, String> {
    Context mContext;
    int mId = 3;
    /**
     * Set on construction and when a request starts; only onPostExecute clears it.
     */
    Boolean windDatainFlight= false;
    String identifier= null;
    String url;

    public static String SCWINDSURL = "http://winds.example/getlatestdatareadings";
    // Following is used to find the server in a multi-server environemt
    public static String FINDSERVER = "http://serverfinder.example/getserver?server=AusWinds";
    // Following are used by server finder
    public static String SCWINDS = "SCWINDS";

    // Interface to return wind data to caller
    public interface OnWindDataListener {
        void onWindDataFound();
    }


    public GetWindData(Context context) {
        try {
            mContext = context;
            windDatainFlight = true;
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement OnWindDataListener");
        } catch (Exception ex) {
            Log.d("DEBUG", "wind data not found " + ex.toString());
        }
    }


    /**
     * Fetches all sites from the static default URL and clears identifier, so the broadcast is
     * "WindUpdated".
     */
    public void executeRequest() {
        try {
            windDatainFlight = true;
            String[] strings = new String[1];
            url = SCWINDSURL;
            strings[0] = SCWINDSURL;
            //
            // Execute the request
            identifier = null;
            execute(strings);
        } catch (Exception ex) {
            Log.d("DEBUG", "wind data not found " + ex.toString());
        }
    }
    /**
     * Same as executeRequest(), but the URL comes from WeatherGlobalData for the given server
     * name.
     */
    public void executeRequest(String server) {
        try {
            windDatainFlight = true;
            String[] strings = new String[1];
            url = WeatherGlobalData.getInstance().getWindUrl(server);
            strings[0] = url;
            //
            // Execute the request
            identifier = null;
            execute(strings);
        } catch (Exception ex) {
            Log.d("DEBUG", "wind data not found " + ex.toString());
        }
    }

    // Get wind for a specific site
    public void getWindForSite(String id) {
        try {
            identifier = id;
            String[] strings = new String[1];
            url = WeatherGlobalData.getInstance().getPopUrl(id);
            strings[0] = url;
            execute(strings);
        } catch (Exception ex) {
            Log.d("DEBUG", "Wind data not found");
        }

    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            return HTTPDownload.ReadFile(urls[0]);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        sendDataFoundNotification();
    }

    protected void onProgressUpdate(int progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled()) result = null;
        windDatainFlight = false;

        if (result != null) {
            ArrayList<Wind> windData = BOM.decodeResult(url,result);
            WeatherGlobalData wg = WeatherGlobalData.getInstance();
            // The single-site branch is chosen by the URL text containing "name", not by
            // identifier, and it stores only the first decoded item.
            if (url.contains("name")) {
                Wind w = windData.get(0);
                wg.setWindWidget(identifier,w);
            } else {
                wg.setWindData(windData);
            }
            //
            //Store update timestamp
            wg.updateDate("WindUpdated");

        } else {
            WeatherGlobalData wg = WeatherGlobalData.getInstance();
            // The failure is recorded, but a broadcast still follows so listeners do not wait
            // forever.
            wg.errorInDataCall();
        }
        onProgressUpdate(100);
        //
        //The execution of the background task has finished
        super.onPostExecute(null);
        //Notify any listening services
        sendDataFoundNotification();

    }

    /***
     * Send notification if this AsyncTask is called by a service
     * - so the service can act on the notice
     */
    private void sendDataFoundNotification() {
        Log.d("sender", "Broadcasting message");
        Intent intent = null;
        if (identifier == null) {
            // The action name tells receivers which store was refreshed: the full list or one
            // site.
            intent = new Intent("WindUpdated");
        } else {
            intent = new Intent("WindPopUpdated");
        }
        // You can also include some extra data.
        intent.putExtra("message", "This is my message!");
        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }



}
