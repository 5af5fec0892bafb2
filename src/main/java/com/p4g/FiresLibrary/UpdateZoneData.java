/*
 * Sends one watch-zone save or delete to the server as a GET query. It then stores the zone list
 * from the reply in global data. executeRequest builds the query and starts the task, which can
 * run only once. doInBackground fetches and parses the reply off the UI thread. onPostExecute then
 * clears the in-flight flag, calls the listener and shows a toast, whether the request worked or
 * failed. action must be set through executeRequest before the result arrives.
 */
package com.p4g.FiresLibrary;

import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class UpdateZoneData extends AsyncTask<Object, Object, Object> {
	public interface OnZoneUpdatedListener {
		public void onZoneUpdateFound();
	}
	
	/**
	 * Notification id used by createNotification.
	 */
	int mId = 11;
	NotificationCompat.Builder mBuilder;
	NotificationManager mNotificationManager;
	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	protected Context mContext;
    public String mUrl;
	public OnZoneUpdatedListener mCallback;
	String action;

	/**
	 * Uses the app context and leaves mCallback null, so a listener must be assigned before the
	 * task finishes, since onPostExecute calls it unconditionally.
	 */
	public UpdateZoneData(){
		mContext = FireGlobalData.getAppContext();
	}
	
	
	public UpdateZoneData(Context context, OnZoneUpdatedListener listener){
		mContext = context;
		mCallback = listener;
	}

	// call AsyncTask to perform network operation on separate thread
	public void executeRequest(WatchZone zone, String action) {
	  // Any exception while building the query or starting the task is only logged. The task then
	  // never runs, so the listener is not called.
	  try {
		this.action = action;
	    // Only the name is URL-encoded. Lat and long use "%3.3f", so -33.86789 becomes "-33.868",
	    // with a point as the decimal separator whatever the device's locale.
	    String url = FireGlobalData.AusFiresServer + "/updatewatchzone?action=" + this.action + "&identifier=" + zone.identifier +  
	      "&androidDevice=" + zone.androidDeviceId +
	      "&state=" + App.appType.shortName() + "&name=" + URLEncoder.encode(zone.name, "UTF-8") + "&distance=" +
	      zone.distance + "&lat=" + String.format(Locale.US, "%3.3f", zone.location.latitude) + 
	      "&long=" + String.format(Locale.US, "%3.3f", zone.location.longitude) + "&nonStructure=" + 
	      convertBoolean(zone.bushFire) + "&structure=" + 
	      convertBoolean(zone.buildingFire) + "&otherIncident=" + 
	      convertBoolean(zone.hazardous) +  "&plannedBurns=" + convertBoolean(zone.plannedBurns);
	    
	    execute(url);
	  }
	  catch (Exception e) {
		Log.d("DEBUG", "stat data not found " + e.toString());  
	  }
	}

	/**
	 * Unboxes the value, so a null flag throws a NullPointerException, which is caught in
	 * executeRequest. Boolean.TRUE gives "true", and Boolean.FALSE gives "false".
	 */
	private String convertBoolean(Boolean value) {
		if (value == false){
			return "false";
		}
		return "true";
	}

	protected void onPreExecute(){
		super.onPreExecute();
	}


	@Override
	protected Object doInBackground(Object... params) {
		Object data = null;
		try {
			// The single parameter is the query URL passed by executeRequest.
			String url = params[0].toString();

			WatchZoneParser parser = new WatchZoneParser(url);
			onProgressUpdate(0);
			// The server answers with the device's zones, as getwatchzones does.
			data = parser.decodeWatchZoneData();
		} catch (Exception e) {
			// Any fetch or parse failure yields null, and onPostExecute reports that as the error
			// message.
			data = null;
			Log.d("DEBUG", "exception read sata " + e.toString());
		}
	
		return data;
	}

	protected void onProgressUpdate(Integer progress) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}


	@Override
	protected void onPostExecute(Object objData) {
		ArrayList<WatchZone> wzEvent = null;
        String message = null;

		// a cancelled task counts as failed, whatever was downloaded
		if (isCancelled() || objData == null){
            message = "Error: Watch Zone not saved";
            objData = null;
		}
		
		if (objData != null){
			try {
				// The result is assumed to be a WatchZone list. An exception from the cast or the
				// store is ignored, and the message below is still built.
				wzEvent = (ArrayList<WatchZone>) objData;
				FireGlobalData.getInstance().setWatchZoneData(wzEvent);
			} catch (Exception itemsNotFound) {
			}
			
			// "SAVE" gives "Watch Zone saved", and any other action, for example "DELETE", gives
			// "Watch Zone deleted". The action field is overwritten with the past-tense word.
			if (action.contentEquals("SAVE")){
				action = "saved";
			} else {
				action = "deleted";
			}

			message = "Watch Zone " + action.toLowerCase();
		}
		
		onProgressUpdate(100);
		// Runs after both success and failure, so the flag is always reset and the listener always
		// notified.
		FireGlobalData.getInstance().watchZoneDataInFlight = false;
		mCallback.onZoneUpdateFound();
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();

		super.onPostExecute(null);
	}


	/**
	 * Posts a notification with a download icon, the app name and "Updating watch zone" under id
	 * mId.
	 */
	private void createNotification(){
		mNotificationManager =
		        (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Context context = mContext;
		String conString = context.getResources().getString(R.string.app_name);		
        mBuilder = new NotificationCompat.Builder(mContext)
        .setSmallIcon(android.R.drawable.stat_sys_download)
        .setContentTitle(conString)
        .setContentText("Updating watch zone");
        
        NotificationManager mNotifyMgr =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Builds the notification and issues it.
        mNotifyMgr.notify(mId, mBuilder.build());
	}
}
