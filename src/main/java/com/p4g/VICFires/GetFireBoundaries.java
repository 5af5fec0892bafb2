package com.p4g.VICFires;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.p4g.FiresLibrary.Fire;
import com.p4g.WeatherLibrary.HTTPDownload;

import java.util.ArrayList;

/**
 * Downloads the fire boundary KML, stores the decoded list in GlobalData and hands it to the
 * listener. The constructor starts the task at once, so it must be built on the main thread.
 */
class GetFireBoundaries extends AsyncTask<Object, Object, Object> {

    int mId = 2;

    // call back implementor
    public interface OnFireBoundaryListener {
        void onFireBoundariesFound(ArrayList<Fire> fl);
    }

    OnFireBoundaryListener mCallback;
    Context mContext;

    /**
     * ct must implement OnFireBoundaryListener. Otherwise the cast fails and the
     * ClassCastException is rethrown with a message.
     */
    public GetFireBoundaries(Object ct) {
        try {
            // This makes sure that the container activity has implemented
            // the callback interface. If not, it throws an exception
            mCallback = (OnFireBoundaryListener) ct;
            mContext = GlobalData.getAppContext();
            // set the alert data in progress flag in global data
            GlobalData.getInstance().alertDatainFlight = true;
            Log.d("DEBUG", "getting the alert url " + "http://www.fire.tas.gov.au/Show?pageId=boundaryKml");
            execute("http://www.fire.tas.gov.au/Show?pageId=boundaryKml");
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(ct.toString() + " must implement onalert listener");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Fire> doInBackground(Object... string) {
        // This stays null on any download or decode failure, which onPostExecute treats as no
        // data.
        ArrayList<Fire> fireBoundaries = null;
        try {
            // get the first string we are interested in ..
            String alertUrlString = string[0].toString();
            String result = HTTPDownload.ReadFile(alertUrlString);
            fireBoundaries = CFAIncidentsParser.decodeTASBoundaries(result);
        } catch (Exception e) {
            Log.d("DEBUG","do in background error "+e.toString());
        }
        return fireBoundaries;
    }

    protected void onProgressUpdate(String progress) {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (mCallback != null) {
            mCallback.onFireBoundariesFound(null);
        }

        // disable alert data download in flight
        // set the alert data in progress flag in global data
        GlobalData.getInstance().alertDatainFlight = false;
    }

    @Override
    protected void onPostExecute(Object result) {

        if (isCancelled())
            result = null;

        ArrayList<Fire> fireboundaries = null;
        if (result != null) {
            fireboundaries = (ArrayList<Fire>)result;
            // Only a non-null result replaces the boundaries in GlobalData. The listener is still
            // called with null on failure.
            GlobalData.getInstance().setFireBoundaries(fireboundaries);
        } else {
            Log.d("DEBUG", "we have no alert data returned!!!");
        }
        // 100 is boxed to Integer and resolves to AsyncTask's onProgressUpdate(Object...), not the
        // String method above.
        onProgressUpdate(100);
        super.onPostExecute(null);
        // disable alert data download in flight, as onCancelled does
        GlobalData.getInstance().alertDatainFlight = false;
        mCallback.onFireBoundariesFound(fireboundaries);
    }
}
