package com.p4g.VICFires

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.p4g.FiresLibrary.App.AppType
import com.p4g.WeatherLibrary.HTTPDownload
import com.p4g.WeatherLibrary.WeatherGlobalData
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Fetching starts at construction. The context must implement OnAlertDataListener, or construction
 * throws ClassCastException.
 */
class GetAlertData(context: Any) {
    /*   Asynchonous task to get all Alert data  */
    var mCallback: OnAlertDataListener? = null
    var mId = 2
    var mContext: Context? = null

    interface OnAlertDataListener {
        fun onAlertDataFound(alerts: ArrayList<Alert>?)
    }

    init {
        try {
            mCallback = context as OnAlertDataListener
            mContext = GlobalData.getAppContext()
            // Set while a fetch is running; only postExecute clears it.
            GlobalData.getInstance().alertDatainFlight = true

            val url = when {
                AppType.appType() == AppType.VIC -> "https://emergency.vic.gov.au/public/osom-geojson.json"
                AppType.appType() == AppType.QLD -> "https://services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/OCSWarnings_PublicView/FeatureServer/0/query?f=json&orderByFields=WarningLevelSort%20ASC%2CModifiedDate%20DESC&spatialRel=esriSpatialRelIntersects&where=1%3D1&outFields=*"
                AppType.appType() == AppType.NSW -> "https://www.hazardwatch.gov.au/app-api/alerts"
                else -> "https://alert.tas.gov.au/data/data.geojson"
            }
            Log.d("DEBUG", "getting the alert url "+url)
            // Download and parsing run on a new single-thread executor, and the result is
            // delivered on the main thread.
            val service: ExecutorService = Executors.newSingleThreadExecutor()
            val handler = Handler(Looper.getMainLooper())

            service.execute {
                val result = doInBackground(url)
                // A null result from a failed download or parse is posted too, so the listener
                // hears of the failure and alertDatainFlight is cleared.
                handler.post { this.postExecute(result) }

            }

        } catch (e: ClassCastException) {
            throw ClassCastException(
                "$context must implement onalert listener"
            )
        }
    }

    protected fun onProgressUpdate(values: String) {}

    fun doInBackground(url: String): ArrayList<Alert>? {
        try {
            var data = HTTPDownload.ReadFile(url)
            return CFAAlertsParser.decodeAlerts(data)
        } catch (e: Exception) {
            Log.d("DEBUG", "do in background error "+e)
        }
        return null
    }

    fun postExecute(result: ArrayList<Alert>?) {
        var alerts = result
        // Stored alerts and the AlertUpdated time change only for a non-empty result; an empty
        // list keeps the earlier data, and a failure (null) reaches the listener as null.
        if (alerts != null && alerts.size > 0) {
            GlobalData.getInstance().setAlertData(alerts)
            WeatherGlobalData.getInstance().updateDate("AlertUpdated")
        } else if (alerts != null) {
            alerts = ArrayList<Alert>()
            Log.d("DEBUG", "we have no alert data returned!!!")
        }
        GlobalData.getInstance().alertDatainFlight = false
        mCallback!!.onAlertDataFound(alerts)
    }
}
