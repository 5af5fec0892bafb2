/*
 * Downloads the watch zones registered for this device and state, parses them on a background
 * thread and stores them in FireGlobalData on the main thread. It then announces the change with a
 * local "ZoneUpdated" broadcast. doInBackground and postExecute are the two halves of
 * executeRequest and are public.
 */
package com.p4g.FiresLibrary

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import java.text.SimpleDateFormat
import java.util.concurrent.Executors

class GetZoneData(context: Context) {

        var mUrl: String? = null
        var mId = 11
        protected var mContext: Context



        init {
            mContext = context
        }


        companion object {
            var dateFormat = SimpleDateFormat("yyyy-MM-dd")
        }

    fun executeRequest(deviceId: String)
        {

            try {

            // The device id and the app's state code are placed unescaped in the query string.
            val  url =
                FireGlobalData.AusFiresServer + "/getwatchzones?androidDevice=" + deviceId +
                        "&state=" + App.appType.shortName()



                createNotification()

                val SummaryBackgroundExecutor = Executors.newSingleThreadExecutor()
                val SummaryUpdateHandler = Handler(Looper.getMainLooper())



                SummaryBackgroundExecutor.execute{

                    // Null here means the download or parse failed.
                    val result: ArrayList<WatchZone>? = doInBackground(url)

                    SummaryUpdateHandler.post{
                        // With a null result postExecute is skipped, so no data is stored and no
                        // broadcast is sent.
                        if (result != null) {
                            postExecute(result)
                        }
                    }
                }

            }
            catch (e: Exception){
                Log.d("DEBUG", "stat data not found " + e)

            }

        }

    private  fun createNotification(){}

    fun doInBackground(url: String): ArrayList<WatchZone>? {
        var result: ArrayList<WatchZone>? = null
        try {

           result =  WatchZoneParser(url).decodeWatchZoneData();

        } catch (e: Exception){
            // Any exception yields null instead of being rethrown.
            Log.d("DEBUG", "exception read sata " + e);
        }
        return result
        }





    fun postExecute(result: ArrayList<WatchZone>?) {

        if (result != null) {

        try {


            FireGlobalData.getInstance().setWatchZoneData(result)

            FireGlobalData.getInstance().watchZoneDataInFlight = false
            // The broadcast stays inside this app; receivers registered for the "ZoneUpdated"
            // action get it.
            val intent = Intent("ZoneUpdated")
            intent.putExtra("message", "Zone data updated")

            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)
            Log.d("DEBUG", "broadcast messenger sent for ZoneUpdated")
        } catch (e: Exception) {
            Log.d("DEBUG", "what are we doing here ")
        }

        }

        // Cleared again so the flag drops even when storing or broadcasting throws.
        FireGlobalData.getInstance().watchZoneDataInFlight = false
    }
}
