/*
 * Downloads a wind forecast with FTPDownload and stores it in WeatherGlobalData.windForecast along
 * with an update stamp. The text is parsed as XML with WindForecastParser, unless the URL contains
 * "txt", in which case it is kept as raw text. The callback, when one is set, runs after success,
 * failure and cancel.
 */
package com.p4g.WeatherLibrary;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class GetWindForecast
    extends AsyncTask<String, String, String> {
    Context mContext;
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotificationManager;
    OnWindForecastListener mCallback;
    Boolean windForecastinFlight= false;
    Boolean xml=true;
    int mId = 4;

    // Interface to return wind data to caller
    public interface OnWindForecastListener {
        void onWindForecastFound();
    }


    /**
     * This constructor leaves mCallback unset: the task then tells no one when it ends.
     */
    public GetWindForecast(Context context) {
        try {
            mContext = context;
        } catch (Exception ex) {
            Log.d("DEBUG", "wind data not found " + ex.toString());
        }
    }

    /**
     * With a null callback the context itself must implement the listener; otherwise the cast
     * fails and is rethrown with a message.
     */
    public GetWindForecast(Context context,OnWindForecastListener callback) {

        mContext = context;
        try {
            if (callback != null) {
                mCallback = callback;
            } else {
                mCallback = (OnWindForecastListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(mContext.toString() + " must implement OnWindDataListener");
        }


    }


    public void executeUrl(String string) {
        try {
            windForecastinFlight = true;
            String[] strings = {""};
            // xml defaults to true and only changes here, so a URL such as "forecast.txt" selects
            // plain text and any other URL selects XML.
            if (string.contains("txt")) xml = false;
            strings[0] = string;
            //
            // Execute the request


            execute(strings);


        } catch (Exception ex) {
            Log.d("DEBUG", "wind data not found " + ex.toString());
        }
    }


    /**
     * Runs on the worker thread; an exception becomes a null result, which leaves the stored
     * forecast untouched.
     */
    @Override
    protected String doInBackground(String... url) {
        try {
            onProgressUpdate(0);
            return FTPDownload.ReadFile(url[0]);
        } catch (Exception e) {
            Log.d("DEBUG","error "+ e.toString());
            return null;
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
        createNotification();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (mCallback != null) mCallback.onWindForecastFound();
    }

    protected void onProgressUpdate(int progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled()) result = null;

        windForecastinFlight = false;
        if (result != null) {

            WindForecast windForecast = null;
            if (xml) {
                try {
                    // If parsing throws, windForecast stays null and the stored forecast is kept
                    // below.
                    windForecast = WindForecastParser.parse(result);
                    windForecast.xml = true;
                } catch (TBXML.TBXMLException e) {
                    e.printStackTrace();
                }
            } else {
                windForecast = new WindForecast();
                windForecast.xml = false;
                windForecast.text = result;
            }

            if (windForecast != null) {
                WeatherGlobalData g = WeatherGlobalData.getInstance();
                g.windForecast = windForecast;
                // The stored forecast and its stamp change only when a forecast object was built.
                g.updateDate("WindForecastUpdated");
            }
        }
        onProgressUpdate(100);
        super.onPostExecute(null);
        if (mCallback != null) mCallback.onWindForecastFound();
    }

        private void createNotification() {
    }

}
