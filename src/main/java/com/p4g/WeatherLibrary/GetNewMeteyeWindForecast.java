package com.p4g.WeatherLibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Loads the MetEye landing page, takes the page date and token from it, then starts one day
 * request for each of the next three days. It publishes the combined list only after all three day
 * requests have reported back.
 */
class GetNewMeteyeWindForecast
    extends AsyncTask<String, String, String> implements GetSingleDayMeteyeForecast.OnSingleDayMeteyeListener
    {

    /**
     * The number of day requests onPostExecute starts; the caller is notified once that many have
     * reported back.
     */
    static final int MAXREQUESTS = 3;

	private static final String METEYEFIRST = "http://www.bom.gov.au/australia/meteye";

    static final SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    static final SimpleDateFormat MEASUREMENTFORMAT = new SimpleDateFormat("yyyy-MM-dd hh aa");
    static final SimpleDateFormat REQUESTFORMAT = new SimpleDateFormat("yyyy-MM-dd");
    Context mContext;
    OnMeteyeListener mCallback;
    ArrayList<Wind> forecasts;
    int mId = 4;
    String requestDate;
    LatLng location;
    int requests=0;


    // Interface to return wind data to caller
    public interface OnMeteyeListener {
        void onMeteyeDataFound();
    }


    /**
     * The task starts from the constructor, so each instance serves exactly one lookup.
     */
    public GetNewMeteyeWindForecast(Context context, OnMeteyeListener callback, LatLng location) {
        try {
            mCallback = callback;
            mContext = context;
            this.location = location;
            String[] strings = new String[1];
            strings[0] = METEYEFIRST;
            execute(strings);
            // Drop the previous forecast, which may be another place's, until this one is found
            WeatherGlobalData.getInstance().setWindForecasts(null);
        } catch (ClassCastException e) {
            throw new ClassCastException(callback.toString() + " must implement onMeteyelistener");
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
    /*
    Called for each html request - so need to return if all requests not answered
     */
    public void onSingleMeteyeDataFound(ArrayList<Wind> newforecasts) {
        Log.d("DEBUG", "one step at a time");
        if (forecasts == null) forecasts = new ArrayList<>();
        if (newforecasts != null) forecasts.addAll(newforecasts);
        // Null lists from cancelled or failed days still count, so one bad day cannot stall the
        // other two.
        requests++;
        // This is the only place the wind forecasts are published. If the landing page yields no
        // date, no day requests start and onPostExecute tells the caller instead.
        if (requests >= MAXREQUESTS) {
            WeatherGlobalData.getInstance().setWindForecasts(forecasts);
            mCallback.onMeteyeDataFound();
        }
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // On cancel the caller is notified but no forecasts are stored.
        mCallback.onMeteyeDataFound();
    }

    @Override
    protected void onPostExecute(String result) {
        if (isCancelled() || result == null) result = null;
        boolean asked = false;

        if (result != null) {
            //
            // Get the date and auth code
            String lines[] = result.split("DC.Date\" content=\"");
            String bomDate = null;
            String auth = null;
            if (lines.length >= 2) {
                lines = lines[lines.length-1].split("\" />");
                if (lines.length >= 2) {
                    bomDate = lines[0];
                    lines = lines[1].split("BoM.Token\" content=\"");
                    if (lines.length >= 2) {
                        lines = lines[lines.length-1].split("\" />");
                        if (lines.length >= 1) {
                            auth = lines[0];
                            //
                            // have the date and auth so request the forecasts
                            //
                            Calendar cal = Calendar.getInstance();
                            cal.getTime();
                            // Days are counted in Melbourne time, so three requests cover today,
                            // +1 and +2 days in that zone.
                            REQUESTFORMAT.setTimeZone(TimeZone.getTimeZone("Australia/Melbourne"));
                            for (int i = 0; i < MAXREQUESTS; i++) {
                                new GetSingleDayMeteyeForecast(mContext, this, bomDate, auth, REQUESTFORMAT.format(cal.getTime()), location);
                                cal.add(Calendar.DATE, 1);
                            }
                            asked = true;
                        }
                    }

                }
            }

        }
        // With no page, date or token no day request starts: the caller is told as on a cancel.
        if (!asked) mCallback.onMeteyeDataFound();
        super.onPostExecute(null);

    }

}
