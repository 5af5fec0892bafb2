/*
 * Downloads a site's wind history as comma-separated lines and replaces the single history kept in
 * WeatherGlobalData. Each line holds, in order, a UTC time, wind knots, gust knots, direction,
 * temperature and pressure. The history is cleared as the request starts, and the callback runs
 * after success, failure or cancel.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class GetWindHistory
    extends AsyncTask<String, String, String> {

    static final SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    String windIdentifier;
    Context mContext;
    OnWindHistoryListener mCallback;
    int mId = 4;

    // Interface to return wind data to caller
    public interface OnWindHistoryListener {
        void onWindHistoryDataFound();
    }


    /**
     * windIdentifier is assigned after execute, but onPostExecute runs later on the main thread,
     * so it is set by the time it is read as long as the constructor also runs on the main thread.
     */
    public GetWindHistory(Context context, OnWindHistoryListener callback, Wind wind) {
        try {
            mCallback = callback;
            mContext = context;
            String url = WeatherGlobalData.getInstance().getHistoryUrl(wind.getIdentifier());
            String strings[] = new String[1];
            strings[0] = url;
            //
            // Execute the request
            execute(strings);
            //
            // Clear any previous wind history
            WeatherGlobalData.getInstance().clearWindHistory();
            windIdentifier = wind.getIdentifier();
        } catch (ClassCastException e) {
            throw new ClassCastException(callback.toString() + " must implement OnH" +
                    "OnWindHistoryListenerListener");
        }
    }


    @Override
    protected String doInBackground(String... url) {
        try {
            return HTTPDownload.ReadFile(url[0]);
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
        mCallback.onWindHistoryDataFound();
    }

    protected void onProgressUpdate(int progress) {

    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled()) result = null;

        ArrayList<Wind> windHistory = new ArrayList<>();

        if (result != null) {

            // Every line, even a blank or malformed one, adds a Wind. Fields that fail to parse
            // are left unset, and direction falls back to 0. For example, a line with a valid time
            // followed by ",12.5,18,270" gives speed 12.5, gust 18 and direction 270, with no
            // temperature or pressure.
            String lines[] = result.split("\n");
            Context context = WeatherGlobalData.getAppContext();
            for (String line: lines) {
                Wind wind = new Wind(context);
                wind.setIdentifier(windIdentifier);
                String[] items = line.split(",");
                if (items.length > 0) {
                    // The static format is shared, so UTC is set again before each parse.
                    DATETIMEFORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date date = null;
                    try {
                        date = DATETIMEFORMAT.parse(items[0]);
                        wind.setGMTTime(date);
                    } catch (Exception e) {
                    }
                 }
                if (items.length >1){
                    try {
                        wind.setWindKn(Float.parseFloat(items[1]));
                    } catch (Exception e) {
                    }
                }
                if (items.length >2){
                    try {
                        wind.setGustKn(Float.parseFloat(items[2]));
                    } catch (Exception e) {
                    }
                }
                if (items.length >3){
                    try {
                        wind.setDirection(Float.parseFloat(items[3]));

                    } catch (Exception e) {
                        wind.setDirection(Float.valueOf(0));
                    }
                } else {
                    wind.setDirection(Float.valueOf(0));
                }
                if (items.length >4){
                    try {
                        wind.setTemperature(Float.parseFloat(items[4]));
                    } catch (Exception e) {
                    }
                }
                if (items.length >5){
                    try {
                        wind.setPressure(Float.parseFloat(items[5]));
                    } catch (Exception e) {
                    }
                }
                //
                // Finally add this measurementto the wind history array
                windHistory.add(wind);
            }
            //Save in global data - only allow one wind history at a time
            WeatherGlobalData.getInstance().setWindHistory(windHistory);
        } else {
            WeatherGlobalData wg = WeatherGlobalData.getInstance();
            // On failure the history stays cleared from the constructor, and the error is
            // recorded.
            wg.errorInDataCall();
        }
        onProgressUpdate(100);
        //
        //The execution of the background task has finished
        super.onPostExecute(null);
        mCallback.onWindHistoryDataFound();

    }
}
