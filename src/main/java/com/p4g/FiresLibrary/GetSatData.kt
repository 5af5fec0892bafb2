/*
 * Requests the last two calendar days of satellite hotspots for one state from a public WFS server
 * and parses the GML reply on a background thread. The result is stored in the shared
 * FireGlobalData before the listener is notified on the main thread. The shared satDataInFlight
 * flag is raised before the request and lowered once the result is posted.
 */
package com.p4g.FiresLibrary

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.concurrent.Executors

class GetSatData(context: Context, listener: GetSatData.OnSatDataListener?){

    interface OnSatDataListener {
        fun onSatDataFound()
    }
    interface OnSatDataDataListener {
        fun onSatDataFound(listSatData : ArrayList<Fire>)
    }


    var mUrl: String? = null
    protected lateinit var mContext: Context
    var mId = 1
    var mCallback: OnSatDataListener? = listener

    init {
        mContext = context
    }


    companion object {

        var dateFormat = SimpleDateFormat("yyyy-MM-dd")
    }

    fun executeRequest (shortName: String){

        try {

            // Raised on the calling thread before the background work is scheduled.
            FireGlobalData.getInstance().satDataInFlight = true

            val now = Calendar.getInstance()

            //end date: today
            val datetime = now.time

            //start date: the previous day
            now.add(Calendar.DAY_OF_MONTH, -1)
            // The window runs from the start of yesterday to the end of today, with both days
            // formatted by dateFormat.
            val previoys_day_datetime = now.time


            // Spaces in the filter are written as %20 by hand, and shortName is placed unescaped
            // inside quotes. Only hotspots with confidence above 50 are requested.
            val cql =
               ("https://hotspots.dea.ga.gov.au/geoserver/wfs?service=WFS&version=1.1.0&request=GetFeature&typeName=hotspots&outputFormat=GML3" +
                       "&CQL_FILTER=" +
                       "australian_state='" + shortName + "'%20" +
                       "AND" +
                       "%20datetime%20BETWEEN%20" + dateFormat.format(previoys_day_datetime) +
                       "T00:00:00" +
                       "%20AND%20" + dateFormat.format(datetime) +
                       "T23:59:59"+
                       "%20AND%20confidence%20>%2050" );

            val SatelliteUpdatesBackgroundExecutor = Executors.newSingleThreadExecutor()
            val SatelliteUpdatesUpdateHandler = Handler(Looper.getMainLooper())

            SatelliteUpdatesBackgroundExecutor.execute{

                    // Runs outside the outer try, so that try does not catch a parse failure here.
                    val SatelliteUpdates: ArrayList<SatFire> = SatelliteParserSax(cql).parse();

                    SatelliteUpdatesUpdateHandler.post{
                        try {
                            FireGlobalData.getInstance().setSatData(SatelliteUpdates)
                            FireGlobalData.getInstance().satDataInFlight = false
                            mCallback!!.onSatDataFound()
                        }
                        catch (e: Exception){

                        }
                        // Cleared again after the try so the flag drops even when storing the data
                        // or calling the listener throws; those exceptions are swallowed.
                        FireGlobalData.getInstance().satDataInFlight = false
                    }
            }
        }
        catch (e: Exception){
            Log.d("DEBUG", "stat data not found " + e)

        }

    }


}
