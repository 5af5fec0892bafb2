/*
 * Holds the app's shared fire state as a lazily created singleton: fire, satellite, tweet and
 * watch-zone lists, the selected items and the current location. The constructor loads the
 * FireStates.txt asset into per-state rows, which getFireURL and the tweet-feed lookup read.
 * getWantedFires refreshes each fire's distance, sorts with CompareFire and keeps the fires that
 * pass Fire.wanted. Watch zones and notifications go through DBHelper on each call, and part of
 * the state round-trips through a Parcel in a fixed order.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class FireGlobalData implements Parcelable {
	
	public static Fire fire=null;
	public static String AusFiresServer="https://firesserver.example/AUSFiresServer";
	
	public Location currentLocation;
	private ArrayList<Fire> fireData=new ArrayList<Fire>();
	private ArrayList<SatFire> satData=new ArrayList<SatFire>();
	private ArrayList<WatchZone> zoneData = new ArrayList<WatchZone>();
	private ArrayList<FireNotification> notifications = new ArrayList<FireNotification>();
	private static String fURL;

	private static Context context;	
	private static ArrayList<Map<String, String>> places = null;
	private ArrayList<Tweets> CFATweets=new ArrayList<Tweets>();
	public static SimpleDateFormat snippetFormat = new SimpleDateFormat("dd/MM/yy hh:mm a");
	
	public String twitterFeedUser;
	
	/**
	 * Runs once through SingletonHolder. The static context is set before determinePlaces, since
	 * getStates opens the asset through it.
	 */
	private FireGlobalData() {
		context=App.context();
		if (App.debug)
			AusFiresServer="https://firesserver.example/AUSFiresServer";
			
		places=determinePlaces();
		fireSelected=0;
		twitterSelected=100;
		mapShowing=false;
	}
	
	private static class SingletonHolder {
		public static final FireGlobalData instance = new FireGlobalData();       
	} 
	
	public static FireGlobalData getInstance() {
		return SingletonHolder.instance;
	}
	
	public static final String P4G = "http://www.fires.example";

	public static final String FACEBOOK="http://www.facebook.com/ExampleFireApps";
	public static final String TWITTER = "https://www.twitter.com/example_fire_apps";
	public static final String UPDATEALLDATA = "UpdateALlData";
	public static final String INCIDENTUPDATED="FireUpdated";
	public static final String ALERT = "Alert";
	public static final String TAGMAP = "MAP";
	public static final String TWITTERUPDATED = "TwitterUpdated";
	public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
	public static final String DISPLAYDATE = "HH:mm dd MMM yyyy";
	public static final String PREFREFRESH="RefreshTime";

	public static final String STATE = "State";
	public static final String URL = "Url";
	public static final String SITE = "Site";
	public static final String WIND="Wind";
	
	public static final int UPDATETIME=10; // default refresh freq in minutes
	
	/**
	 * Reads the dual_screen resource flag; any failure, including a null context, gives false.
	 */
	public static Boolean twoScreens() {
		try {
			return context.getResources().getBoolean(R.bool.dual_screen);
		} catch (Exception e) {
			return false;
		}
	}

	
	public boolean fireDatainFlight;
	public boolean satDataInFlight;
	public boolean watchZoneDataInFlight;
	public boolean twitterVisible=false;
	
	public static final String ZONEDATAUPDATED = "ZoneUpdated";
	public static final String LOCATIONFOUND = "LocationFound";
	
	public int fireSelected;
	public int twitterSelected;

	public boolean mapShowing;

	/**
	 * Bounding-box test with exclusive limits: latitude strictly between -40 and -34 and longitude
	 * strictly between 140 and 150. So (-37, 145) is inside and (-34, 145) is not.
	 */
	public static Boolean inState(double lat,double lon) {
		if (lat < -34 && lat >-40 && lon >140 && lon < 150)
			return true;
		else
			return false;
	}
	
	/**
	 * Reads the whole asset into memory, skips the first line and turns each later line into a
	 * map. A row needs at least three comma-separated fields. A shorter row, or a failed open,
	 * throws; the error is logged and the list keeps only the rows already added.
	 */
	private ArrayList<Map<String, String>> getStates(String assetName) {
		
	  	InputStream fis;
	  	ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			fis = context.getAssets().open(assetName);

		  	StringBuffer fileContent = new StringBuffer("");
		  	InputStreamReader isr = new InputStreamReader(fis);                               
		  	BufferedReader br = new BufferedReader(isr);
		  	char[] buff=new char[3072];
		  	int read;
		  	
		    while ((read = br.read(buff)) != -1) {
		    	
		        fileContent.append(buff, 0, read);
		    }
		    
		    String box = fileContent.toString();
		    fis.close();
		     
		  	
		   	// first line is a header, then one comma separated state per line
			String[] tokens = box.split("\n");
			 
			for (int i = 1;i < tokens.length; i++) {
				 String[] items=tokens[i].split(",");
				 Map<String, String> map = new HashMap<String, String>();
				 map.put(STATE, items[0]);
				 map.put(URL, items[1]);
				 map.put(SITE, items[2]);
				 if (items.length>3) {
					 map.put(WIND,items[3]);
				 }
				 if (items.length>4) {
					 map.put(ALERT,items[4]);
				 }
				 if (items.length>5) {
					 map.put(TWITTER,items[5]);
				 }
					 
				 list.add(map);
			}
		  	
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		return list;
	}
	
	/**
	 * Matches rows to the app's state name ignoring case. If several rows match, the last one
	 * wins; with no match twitterFeedUser stays empty.
	 */
	private ArrayList<Map<String, String>> determinePlaces() {
		ArrayList<Map<String, String>> list;
		list=getStates("FireStates.txt");
		
		twitterFeedUser="";
		for (Map<String,String> data:list ) {
			if (data.get(STATE).toLowerCase().contentEquals(App.appType.stateName().toLowerCase())) {
				twitterFeedUser = data.get(TWITTER);
			}
		}
		return list;
	}

	public static Context getAppContext() {
	if (context==null) {
		context=App.context();
		}
        return context ;
    }

	public void setFireData(ArrayList<Fire> fireData) {
		this.fireData = fireData;
	}

	public ArrayList<SatFire> getSatData() {
		return satData;
	}

	public void setSatData(ArrayList<SatFire> satData) {
		this.satData = satData;
	}
	
	public ArrayList<WatchZone> getWatchZoneData() {
		// Each call reloads the zones from the database and replaces the cached list with them.
		DBHelper dbHelper = new DBHelper(context);
		zoneData = dbHelper.getAllWatchZones();
		return zoneData;
	}
		
    
    public void setWatchZoneData(ArrayList<WatchZone> zoneData) {
    	// Deletes every stored zone before inserting the given ones, so the stored zones end up
    	// matching this list.
    	DBHelper dbHelper = new DBHelper(context);
    	dbHelper.deleteAllWatchZones();
    	for (WatchZone zone:zoneData) {
    		dbHelper.insertWatchZone(zone);
    	}
		this.zoneData = zoneData;
	}
    
    
    public void setCFATweets(ArrayList<Tweets> list) {
   	 CFATweets=list;	 
    }
    
    public Fire findFire(String id) {
    	Fire _fire = null;
    	for (Fire fire : fireData) {
    		if (fire.fireId.contentEquals(id)) {
    			_fire=fire;
    			break;
    			}
    	}
    	
    	return _fire;
    }
    
  /**
   * A null argument falls back to currentLocation. Distances are written into each Fire in place
   * and the same list is returned, or null when there is no fire list.
   */
  public ArrayList<Fire> updateDistance(Location mposition) { 
	 	 
	 Location mLocation;
	 if (mposition==null) {
		  mLocation=currentLocation;
	  } else {
		  mLocation=mposition;
	 }
	 
	 if (fireData==null) {
		 return null;
	 }
	 
	 for (Fire fire : fireData) {
		 try {
			 float dis=fire.location.distanceTo(mLocation);
		 	fire.distance=dis;
		 } catch (Exception e) {
			 fire.distance=0f;
		 }
	 }
	 
	 return fireData;
 }
 
 /**
  * Returns true when the saved update time falls inside the refresh window. The window is
  * PREFREFRESH minutes, or 10 when that is 0 or less. With a 10-minute window and a last update at
  * 12:00, a check at 12:08 gives true. At 12:15 the cutoff 12:05 is after 12:00, so it gives
  * false. An unset or unparseable time gives false, which asks for an update.
  */
 public Boolean fireUpdatedRecently() {
  	
  	SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(context);
  	String dateString = prefs.getString(INCIDENTUPDATED," ");
  	
  	try {
  		SimpleDateFormat df = new SimpleDateFormat(DATEFORMAT);
  		Calendar lastUpdate = new GregorianCalendar();
		Date date = df.parse(dateString);
	 	lastUpdate.setTime(date);
	 	Calendar updateTime = Calendar.getInstance();
	 	int refreshTime = prefs.getInt(PREFREFRESH, 0);
	 	
	 	if (refreshTime>0) {
	 		updateTime.add(Calendar.MINUTE, -refreshTime);
		 	if(updateTime.after(lastUpdate)) {
		 		return false;
		 	}
	 	} else {
		 	updateTime.add(Calendar.MINUTE, -UPDATETIME);
		 	if(updateTime.after(lastUpdate)) {
		 		return false;
		 	}   		
	 	}
 		return true;
	} catch (Exception e) {
		return false; //force an update
	}
 }

 /**
  * Returns a new list, empty when there is no fire data. A failed sort, including one on a null
  * list, is ignored and the fires are filtered in their existing order.
  */
 public ArrayList<Fire> getWantedFires() { //from all sources based on filter
 
 	// loop through fire data and return a list based on user preference for distance and status	
 	ArrayList<Fire> list = new ArrayList<Fire>(); 
 	
 	ArrayList <Fire> allFires = updateDistance(null); // just to refresh it
 	// now need to sort
 	
 	try {
 		Collections.sort(allFires, new CompareFire(context));
 	} catch (Exception e) { // fail reverting to unsorted results
 		
 	} 	
 	
 	if (allFires != null){
 		if (allFires.size()>0 ) {
 			for(Fire _fire:allFires) {
 				if (_fire.wanted(context))
 					list.add(_fire);
 			}
 		}
 	}
 	
 
 	
 	return list;
 }
 
 public ArrayList<Fire> getAllFires() {
 	return fireData;
 }
 public ArrayList<Tweets> getCFATweets(){
 	return CFATweets;
 }
 
 public ArrayList<FireNotification> getNotifications() {
 	
 	DBHelper cfaData=new DBHelper(getAppContext());
 	return cfaData.getAllNotifications();
 	
 }
 
 /**
  * Stores the notification in the database and also in the in-memory list; getNotifications reads
  * only the database.
  */
 public void addNotification(FireNotification notification) {
 	DBHelper cfaData=new DBHelper(getAppContext());
 	cfaData.insertNotification(notification);
 	notifications.add(notification);
 }

@Override
public int describeContents() {
	return 0;
}
public String getWindURL() {
	 return fURL;
}
/**
 * Reloads the rows if none are held. Unlike determinePlaces, this match is case-sensitive. With no
 * match the first row's URL is used, so at least one row must exist.
 */
public String getFireURL() {
	 if (places== null || places.size() <=0) {
		 places=determinePlaces();
	 }
	 for (Map<String,String> data:places ) {
		if (App.appType.stateName().contentEquals(data.get(STATE))) {
			return data.get(URL);
		}
	 }
	 return places.get(0).get(URL);
}

@Override
public void writeToParcel(Parcel dest, int flags) {
	
	// readFromParcel reads these values back in this exact order, so any write added, removed or
	// moved here needs the same change there. The satellite, watch-zone and notification lists and
	// the location are not written.
	dest.writeTypedList(fireData);
	dest.writeTypedList(CFATweets);
	dest.writeString(fURL);
	dest.writeInt(fireSelected);
	dest.writeByte((byte) (fireDatainFlight ? 1 : 0));
	dest.writeInt(twitterSelected);
	dest.writeByte((byte) (mapShowing ? 1 : 0));
	dest.writeString(twitterFeedUser);
	
}

/**
 * Builds a separate, non-singleton instance that restores only the fields written by
 * writeToParcel; the private constructor's setup does not run.
 */
public FireGlobalData (Parcel in) {
	readFromParcel(in);
}
 private void readFromParcel(Parcel in) {
     fireData=new ArrayList<Fire>();
     in.readTypedList(fireData, Fire.CREATOR);
     
     CFATweets=new ArrayList<Tweets>();
     in.readTypedList(CFATweets, Tweets.CREATOR);
     
     fURL = in.readString();
     

	 fireSelected=in.readInt();
	 fireDatainFlight = in.readByte()==1;
	 twitterSelected=in.readInt();
	 mapShowing = in.readByte()==1;
	 twitterFeedUser=in.readString();

 }
 
 public static final Parcelable.Creator<FireGlobalData> CREATOR = new Parcelable.Creator<FireGlobalData>() {
     public FireGlobalData createFromParcel(Parcel in) {
         return new FireGlobalData(in);
     }

     public FireGlobalData[] newArray(int size) {
         return new FireGlobalData[size];
     }
 };
	
}
