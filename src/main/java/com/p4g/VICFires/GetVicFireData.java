/*
 * Downloads one state's fire incident feed as background work and hands the decoded list of fires
 * to a listener. Constructing an instance stores the listener and URL and calls execute, so the
 * work starts at once. doInBackground picks a download and decoder from App.appType. The result
 * then reaches onPostExecute, which clears FireGlobalData's fireDatainFlight flag, stamps the
 * "FireUpdated" date and passes the list, or null on failure, to the listener. onCancelled clears
 * the same flag and reports null.
 */
package com.p4g.VICFires;

import android.util.Log;

import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.HTTPDownload;
import com.p4g.FiresLibrary.HTTPDownloadFire;
import com.p4g.FiresLibrary.ReadFires;
import com.p4g.WeatherLibrary.WeatherGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class GetVicFireData extends ReadFires {

	public GetVicFireData( Object listener, String UrlFire) {

		try{

			// An already-set mCallback is kept; an object that is not an OnFireDataListener fails
			// the cast and is rethrown with a clearer message.
			if (mCallback == null) {
				mCallback = (OnFireDataListener) listener;
			}
			mUrl = UrlFire;
			Log.d("DEBUG", "getting the url " + mUrl);
			// mUrl must be set before this call, because execute hands it on as params[0].
			execute(mUrl);

		}
			catch (ClassCastException e) {
				throw new ClassCastException(
						"must implement OnFireDataListener");
			}
	}

	@Override
	protected ArrayList<Fire> doInBackground(Object... params) {

		try {


			// params[0] is the URL given to execute in the constructor.
			String UrlFire =   params[0].toString();
			ArrayList<Fire> fires = null;


			// Each state has its own download and decoder; a state not listed here leaves fires
			// null.
			switch(App.appType ) {

				// VIC, QLD and TAS all read the whole body as text and then pick a decoder;
				// returning straight away in QLD and TAS gives the same result as break.
				case VIC:

					String s = HTTPDownload.ReadFile(UrlFire);
					this.onProgressUpdate(0);
					fires = CFAIncidentsParser.decodeVicDataJson(s);
					break;

				case QLD:

					String r = HTTPDownload.ReadFile(UrlFire);
					this.onProgressUpdate(0);
					fires = CFAIncidentsParser.decodeQldDataJson(r);
			        return fires;

				case SA:
					// SA and NSW use downloaders that fetch and decode in one call.
					fires = HTTPDownloadFire.readFire(UrlFire);
			        break;
				case NSW:
					fires = HttpDownloadNSWFire.readNSWFire(UrlFire);
					break;

				case TAS:
					String t = HTTPDownload.ReadFile(UrlFire);
					this.onProgressUpdate(0);
					fires = CFAIncidentsParser.decodeTasDataJson(t);
					return fires;

			}



			return fires;


		} catch (Exception err) {

			// Any download or decode error becomes a null result, which onPostExecute passes to
			// the listener as "no data".
			Log.d("DEBUG",  "do in incident background error " + err.toString());
			return null;

		}

	}

	@Override
	protected void onCancelled (){
		super.onCancelled();
		// Clearing the flag lets later callers see that no fire request is in flight.
		FireGlobalData.getInstance().fireDatainFlight = false;
		if (mCallback != null){
			mCallback.onFireDataFound(null);
		}

	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);

		// The cast is unchecked; a null result stays null.
		ArrayList<Fire> fires = (ArrayList<Fire>) result;
		FireGlobalData.getInstance().fireDatainFlight = false;
		WeatherGlobalData.getInstance().updateDate("FireUpdated");

		Log.d("DEBUG", "Data parsed " + Calendar.getInstance().getTime());
		mCallback.onFireDataFound(fires);
		Log.d("DEBUG", "Data presented " + Calendar.getInstance().getTime());
	}

	/**
	 * Reads a zip stream entry by entry and keeps the text of the last entry that contains "xml".
	 * It decodes that text with the QLD decoder for QLD and the SA KML decoder for any other
	 * state, and returns null on any error.
	 */
	private ArrayList<Fire> downloadFile(String strURL) {


		try {
				String file = mContext.getFilesDir().toString();
				System.out.println("Downloading");
				URL url = new URL(strURL);
				URLConnection conection = url.openConnection();
				conection.connect();
				ZipInputStream zis = new ZipInputStream(conection.getInputStream());

				ZipEntry nextEntry;

				String xmlKmzString = null;

				while ( (nextEntry = zis.getNextEntry()) != null ) {

					try {

						ByteArrayOutputStream out = new ByteArrayOutputStream();

						byte[] buf = new byte[1024];
						int len;

						// Inside a ZipInputStream, read returns -1 at the end of the current
						// entry, not of the whole archive.
						while ((len = zis.read(buf, 0, 1024)) != -1) {
							out.write(buf, 0, len);
						}
						out.close();

						String t = out.toString();
						// A later matching entry replaces an earlier one.
						if (t.contains("xml")) {
							xmlKmzString = out.toString();
						}
					}
					catch (Exception err){
						// A failure in one entry is logged, and the loop moves on to the next
						// entry.
						Log.d("DEBUG", "qld kmz error");
					}
				}
				zis.close();


			ArrayList<Fire> fires = null;
			switch( App.appType ) {

				case QLD:
					fires = CFAIncidentsParser.decodeQldDataJson(xmlKmzString);
					break;
				default:
			        return CFAIncidentsParser.decodeSAKMLData(xmlKmzString);

			}
			return fires;
		}
		catch (Exception err){
			return null;
		}

	}


	/**
	 * Reads the whole HTTP response as text in chunks of up to 2000 chars, decoded with the
	 * platform default charset. It returns null if opening or reading fails.
	 */
	public static String readFile(String strURL){

		try {
			InputStream is = HTTPDownload.OpenHttpConnection(strURL);
			InputStreamReader isr = new InputStreamReader(is);
			char[] inputBuffer = new char[2000];
			String alertData = "";
			int charRead = 0;
			try {
				// The loop stops when read returns -1 at end of stream.
				while ((charRead = isr.read(inputBuffer)) > 0) {
					String readString = String
							.copyValueOf(inputBuffer, 0, charRead);
					alertData += readString;
					inputBuffer = new char[2000];
				}
				is.close();
				return alertData;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	
}
