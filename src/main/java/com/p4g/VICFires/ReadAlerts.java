/*
 * Background task that fetches alerts from a URL with CFAAlertsParserOld. Back on the UI thread,
 * it stores the list in GlobalData.getInstance() or shows a no-data toast. The URL is the first
 * execute argument converted with toString(). A cancelled task follows the same path as a failure.
 */
package com.p4g.VICFires;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

class ReadAlerts extends AsyncTask<Object,Object,Object> {
	
	protected Context mContext;

	public ReadAlerts(Context context) {
		mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected ArrayList<Alert> doInBackground(Object... s) {				
		try {
			String url = s[0].toString();
			
			// parse is called with null, and any exception from the URL or the parser is caught
			// below.
			ArrayList<Alert> alerts = new CFAAlertsParserOld(url).parse(null);
			
			onProgressUpdate(0);
			return alerts;
		}
		catch (Exception e) {
		}

		// Only a failure gives null, which onPostExecute reports as no data.
		return null;
	}
	
	protected void onProgressUpdate(Integer value) {
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Object object) {		
		if (isCancelled()) {
			// A cancelled task's result is discarded, so it is never stored and goes down the
			// toast path instead.
			object = null;
		}
		
		if (object != null) {
			ArrayList<Alert> alertData = (ArrayList<Alert>) object;
			GlobalData.getInstance().setAlertData(alertData);
		}
		else if (mContext != null) {
			Toast.makeText(mContext,"no fire data returned, make sure you are connected to a network",Toast.LENGTH_SHORT).show();
		}
		
		onProgressUpdate(100);
		super.onPostExecute(null);
	}

}
