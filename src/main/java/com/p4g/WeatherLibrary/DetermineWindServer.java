/*
 * Creating the object starts the task at once. doInBackground fetches the lookup address through
 * HTTPDownload.ReadFile off the main thread. onPostExecute, back on the main thread, keeps only
 * the first line of the reply. A failed download, an exception at start-up or a cancellation
 * leaves the stored domain as it was.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;

//Downloads the wind server name and stores it as the default domain.
class DetermineWindServer extends AsyncTask<String, String, String> {
    static final String FINDSERVER = "https://lookup.example/getserver?server=AusWinds";
    static final SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    Context mContext;

    public DetermineWindServer(Context context) {
        try {

            mContext=context;
            // Exceptions from starting the task are swallowed, so the object may do nothing.
            this.execute(FINDSERVER);
        } catch (Exception e) {
        }

    }

    protected String doInBackground(String... info) {
        try {
            return HTTPDownload.ReadFile(info[0]);
        } catch (Exception e) {
        }

        // null tells onPostExecute that the download failed.
        return null;
    }

    protected void onPreExecute() {

        super.onPreExecute();
    }

    protected void onProgressUpdate(int progress) {

    }

    protected void onCancelled() {

        super.onCancelled();
    }

    protected void onPostExecute(String result) {
        if (isCancelled())
            result = null;
        if (result != null) {
            // Only the first line is stored: a reply of "a\nb" stores "a".
            String[] records=result.split("\n");
            if (records.length>0)
            {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
                settings.edit()
                        .putString(mContext.getResources().getString(R.string.defaultdomain), records[0])
                        .commit();
            }
        }

        onProgressUpdate(100);
        super.onPostExecute(null);
    }



    public interface OnWindHistoryListener {
        void onWindHistoryDataFound();
    }
}
