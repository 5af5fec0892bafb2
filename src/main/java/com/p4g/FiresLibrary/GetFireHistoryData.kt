/*
 * Fetches and decodes one fire's update history off the main thread, then hands the list to the
 * listener on the main thread. executeRequest first normalises the identifier and adds the app's
 * state code to the request, and it does nothing when the identifier is null.
 */
package com.p4g.FiresLibrary

import android.app.NotificationManager
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.p4g.WeatherLibrary.HTTPDownload
import java.text.SimpleDateFormat
import java.util.concurrent.Executors

class GetFireHistoryData (context: Context, listener: GetFireHistoryData.OnFireUpdatesListener?){

    interface OnFireUpdatesListener {
        fun onFireUpdatesFound(updates : List<FireUpdate>)
    }

    var mUrl: String? = null
    var mNotificationManager: NotificationManager? = null
    protected lateinit var mContext: Context
    var mId = 11
    var mCallback: OnFireUpdatesListener? = listener

    init {
        mContext = context
    }


    companion object {

        var dateFormat = SimpleDateFormat("yyyy-MM-dd")
    }

    fun executeRequest (identifier: String?){

            // A new single-thread executor is made on each call, so separate requests run in
            // parallel.
            val FireHistoryExecutor = Executors.newSingleThreadExecutor()
            val FireHistoryHandler = Handler(Looper.getMainLooper())

            FireHistoryExecutor.execute{
                try {
                    if (identifier != null) {
                        var id = identifier
                        // identifiers may be colon separated; use the last non-empty part
                        val parts = identifier?.split(":")
                        // For example "a:QF-1-2N" gives "QF-1-2N"; if every part is empty, the
                        // whole identifier is kept.
                        id = parts?.findLast { !it.isEmpty() } ?: id

                        // "QF" identifiers have the prefix, dashes and compass letters stripped
                        if (id?.contains("QF") == true) {
                            // Every occurrence of these letters is removed, not just a prefix or
                            // suffix, so "QF-1-2N" becomes "12".
                            id = id.replace("QF","")
                            id = id.replace("-","")
                            id = id.replace("N","")
                            id = id.replace("S","")
                            id = id.replace("E","")
                            id = id.replace("W","")
                        }

                        val  httpurl = (FireGlobalData.AusFiresServer + "/getfirehistory?identifier=" + id + "&state=" + App.appType.shortName());
                        val returnfirehistory = FireUpdate.decodeHistory(HTTPDownload.ReadFile(httpurl))
                        FireHistoryHandler.post{
                            // The listener is called on the main thread and must be set by then.
                            mCallback!!.onFireUpdatesFound(returnfirehistory)

                        }
                    }
                }
                catch (e: Exception){
                    // Download or decode failures are only logged, and the listener is not called.
                    Log.d("DEBUG", "stat data not found " + e)

                }
            }

    }


}
