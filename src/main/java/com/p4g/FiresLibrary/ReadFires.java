/*
 * Fetches and parses the incident feed in the background and stores the result in FireGlobalData.
 * runRequest marks a fetch as in flight and executes the task with mUrl. doInBackground parses
 * that address with IncidentsParser and returns null on any failure. onPostExecute either stores
 * the fires or shows a toast, then clears the in-flight flag.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class ReadFires extends AsyncTask<Object, Object, Object> {
    protected Context mContext;
    public ReadFires() {
        mContext = FireGlobalData.getAppContext();
    }
    public interface OnFireDataListener {
        public void onFireDataFound(ArrayList<Fire> fireData);
    }

    public String mUrl;
    private ArrayList<Fire> fireItems;
    public OnFireDataListener mCallback;
    int mId = 1;
    public ReadFires(Context iContext) {
        mContext = iContext;
    }
    /**
     * mUrl must be set first. As an AsyncTask, each instance can be executed only once, so each
     * request needs a new ReadFires.
     */
    public void runRequest() {
        // flag in flight.
        FireGlobalData fireGD = FireGlobalData.getInstance();
        fireGD.fireDatainFlight = true;
        this.execute(mUrl);
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Fire> doInBackground(Object... params) {

        // params[0] is the incident feed URL.
        IncidentFeedParser parser;
        try {
            String feedUrl = params[0].toString();
            parser = new IncidentsParser(feedUrl);
            onProgressUpdate(0);
            return parser.parse();
        } catch (Exception e) {
            Log.d("DEBUG","exception read fires " + e.toString());
            return null;
        }

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cancelled task is treated like a failed one, so its result is not stored.
        if(isCancelled())
        {
            result = null;
        }
        if (result != null) {
            fireItems = (ArrayList)result;
            FireGlobalData fgData = FireGlobalData.getInstance();
            fgData.setFireData(fireItems);
        } else {
            if (mContext != null) {
                Toast toast = Toast.makeText(mContext, "no fire data returned, make sure you are connected to a network", Toast.LENGTH_SHORT);
                toast.show();
            }
        }
        onProgressUpdate(100);
        FireGlobalData fireGD = FireGlobalData.getInstance();
        // Cleared whether or not data arrived.
        fireGD.fireDatainFlight = false;
        super.onPostExecute(null);
    }
    protected void onProgressUpdate(Integer i) {

    }
}
