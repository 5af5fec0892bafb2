/*
 * Holds the app's shared wind state, reached mainly through the lazily built instance from
 * getInstance: the site list, wind observations, history, forecasts, the widget map and radar
 * links. The constructor stores the application context in a static field first, because every
 * resource and preference read here goes through it. Sites, states and forecast links come from
 * raw CSV resources whose first row is skipped as a header, and states and forecast links are
 * cached statically on first use. Freshness checks compare stored timestamps against five-minute
 * windows, and the parcel methods write and read the same fields in the same fixed order.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Objects;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class WeatherGlobalData implements Parcelable {

	/**
	 * Replaced as a whole by setWindHistory, which also stamps historyUpdated, so historyDataisOld
	 * measures the age of this list.
	 */
	public ArrayList<Wind> windHistory;
	
	// MetEye forecast data
	public ArrayList<Wind> metEyeForecast;
	
	/**
	 * Must be set before writeToParcel, which reads its latitude and longitude without a null
	 * check.
	 */
	public Location currentLocation;
	
	/**
	 * Sorted in place by getSitesNearHere, so callers of getSites see whatever order the last sort
	 * left.
	 */
	private ArrayList<Site> sites;
	/**
	 * Null until the first setWindHistory call, which historyDataisOld treats as old.
	 */
	private Date historyUpdated = null;
	/**
	 * Filled only through setWindData, which keeps just the recent entries; getWindData sorts this
	 * same list in place.
	 */
	private ArrayList<Wind> windData = new ArrayList<Wind>();

	// for the widget only
	private HashMap<String, Wind> windWidget = new HashMap<String, Wind>();

    /**
     * Static, so every instance, including ones rebuilt from a parcel, shares the same forecast
     * list.
     */
    private static ArrayList<Wind> windForecasts = new ArrayList<Wind>();
	public WindForecast windForecast;
	/**
	 * Static cache built on first use by getWindForecastUrls or getWindForecasteUrlsForState and
	 * never rebuilt.
	 */
	private static ArrayList<WindForecast> windForecastUrls;
	
	/**
	 * Static cache rebuilt by getStates whenever it is null or empty.
	 */
	private static ArrayList<State> states;
	
	/**
	 * Static and set only by the no-argument constructor; a parcelled copy keeps whatever an
	 * earlier instance stored.
	 */
	private static Context context;

    /**
     * Replaced with a fresh list each time the no-argument constructor runs.
     */
    public static ArrayList<RadarURL> radarURLs = new ArrayList<RadarURL>();


	
	public WeatherGlobalData() {
		// Must come before determineAllSites, which opens its resource through this context.
		context = App.context();

		sites = determineAllSites();

        radarURLs = RadarLocations.getAllRadarURLS();


	}

    // Parcelling part
    public WeatherGlobalData(Parcel in){
        // Does not touch the static context or radarURLs, so this relies on an earlier instance
        // having set them.
        readFromParcel(in);
    }

    public static WeatherGlobalData getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Holder class: the instance is created when getInstance first loads this class, which the JVM
     * does once and thread-safely.
     */
    private static class SingletonHolder {
        public static final WeatherGlobalData instance = new WeatherGlobalData();
    }

    /**
     * Returns null until some instance has been constructed; the log line only reports it.
     */
    public static Context getAppContext() {
        if(context == null) Log.d("DEBUG", "context is null");
        return WeatherGlobalData.context;
    }

    /**
     * Any failure, including a null context or a missing resource, yields false.
     */
    public static Boolean twoScreens() {
        try {
            return context.getResources().getBoolean(R.bool.dual_screen);
        } catch (Exception e) {
            return false;
        }
    }


	/**
	 * True only for a point strictly inside the box latitude -40 to -34 and longitude 140 to 150;
	 * for example (-37.8, 145.0) is inside, while latitude exactly -34.0 is not.
	 */
	public static Boolean inState(double lat, double lon) {
		
		if (lat < -34.0 && lat > -40.0) { 
			if (lon > 140.0 && lon < 150.0) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<Site> getSites() {
		return sites;
	}

    /**
     * Sorts the shared list rather than a copy; if the comparator throws, the list is returned in
     * its previous order.
     */
    public ArrayList<Site> getSitesNearHere() {
        try {
            Collections.sort(sites,
                    new CompareSite(WeatherGlobalData.SORTDISTANCE));
        } catch (Exception e) {
            Log.d("DEBUG", "sort failed");
        }
        return sites;
    }

	/**
	 * Reads the whole resource in 3K-character chunks, then parses one site per line after the
	 * header row.
	 */
	public ArrayList<Site> determineAllSites() {
		ArrayList<Site> sites = new ArrayList<Site>();
		try {
			InputStream is = context.getResources().openRawResource(
					R.raw.pops);
			StringBuilder builder = new StringBuilder("");
			char[] inputBuffer = new char[3 * 1024];
			int charactersRead;
			
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isr);
			while ((charactersRead = reader.read(inputBuffer)) != -1) {
				builder.append(inputBuffer, 0, charactersRead);
			}
			String result = builder.toString();

			is.close(); // Closing the file input stream

			
			String[] rows = result.split("\n");

			for(int i = 1; i <rows.length ; i++){
				Site site = new Site();
                
				String[] thisrow = rows[i].split(",");
				
				// Rows with fewer than six comma-separated fields are skipped.
				if (thisrow.length > 5) {
    				site.identifier = thisrow[0];
    				
    				site.name = thisrow[1];
    				site.reference = thisrow[2];
    				
    				try {
                        site.latitude = Double.valueOf(thisrow[3]);
                        site.longitude = Double.valueOf(thisrow[4]);
    				} catch(Exception e) {
    					site.latitude = null;
    					site.longitude = null;
    				}
                    // Only an exact "COASTAL" match counts as coastal; any other text becomes
                    // COUNTRY.
                    if (thisrow[5].contentEquals("COASTAL")) {
                        site.coastal = Site.Type.COASTAL;
                    } else {
                        site.coastal = Site.Type.COUNTRY;
                    }
				    
					// Rows with this placeholder identifier are parsed but not kept.
					if (!site.identifier.contentEquals("XXXXX")) sites.add(site);
    			}
			}
		} catch (Exception e) {
			// Any exception stops parsing and returns the sites collected so far, possibly an
			// empty list.
			Log.e("tag", "File not found");
		}


		return sites;
	}
	
	/**
	 * Returns the towns of the first radar entry whose name matches exactly, or null when none
	 * does.
	 */
	public ArrayList<Radar> findRadarsForStateName(String name) {
        for(RadarURL r : radarURLs) {
            if (r.name.contentEquals(name)) return r.towns;
        }
        return null;
    }
	
	public ArrayList<State> getStates() {
		if (states == null || states.size() <= 0)
            states = determineAllStates();
		return states;
	}
	
    private ArrayList<State> determineAllStates() {
        ArrayList<State> states = new ArrayList<State>();
        try {
            InputStream is = context.getResources().openRawResource(
                    R.raw.statesinfo);
            StringBuilder builder = new StringBuilder("");
            char[] inputBuffer = new char[3 * 1024];
            int charactersRead;
            
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            while ((charactersRead = reader.read(inputBuffer)) != -1) {
                builder.append(inputBuffer, 0, charactersRead);
            }
            String result = builder.toString();

            is.close(); // Closing the file input stream

            
            String[] rows = result.split("\n");

            for(int i = 1; i <rows.length ; i++){
                State state = new State();
                
                String[] thisrow = rows[i].split(",");
                
                // Only the first three columns are read and a single wind URL is stored; rows with
                // fewer fields still add a State whose fields stay unset.
                if (thisrow.length >= 3) {
                    state.name = thisrow[0];
                    state.shortName = thisrow[1];
                    
                    ArrayList<String>urls = new ArrayList<String>();
                    urls.add(thisrow[2]);
                    state.windUrls = urls;
                }
                states.add(state);
            }
        } catch (Exception e) {
            Log.e("tag", "Stateinfo file not found");
        }


        return states;
    }	
	
    public String getSelectedWindForecastUrl() {
    	// Always takes the third forecast entry, so this throws if the resource yields fewer than
    	// three rows after the header.
    	return getWindForecastUrls().get(2).url;
    }
    
    public ArrayList<WindForecast> getWindForecastUrls() {
        if (windForecastUrls == null) {
            windForecastUrls = determineAllWindForecasts();
        }
        return windForecastUrls;
    }   

    /**
     * Matches each forecast's state column against the state's shortName, returning a new list
     * that is empty when nothing matches.
     */
    public ArrayList<WindForecast> getWindForecasteUrlsForState(State state) {
        if (windForecastUrls == null) {
            windForecastUrls = determineAllWindForecasts();
        }
    	ArrayList<WindForecast> forecastforstate = new ArrayList<WindForecast>();
    	
        for (WindForecast f : windForecastUrls) {
        	if (f.state.contentEquals(state.shortName)) {
        		forecastforstate.add(f);
        	}
        }
    	return forecastforstate;
    }
    
    private ArrayList<WindForecast> determineAllWindForecasts() {
        ArrayList<WindForecast> windForecastUrls = new ArrayList<WindForecast>();
        try {
            InputStream is = context.getResources().openRawResource(
                    R.raw.forecast);

            // The whole resource is read with one read into a buffer sized by available(), then
            // decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            String result = new String(buffer);

            is.close(); // Closing the file input stream
            
            String[] rows = result.split("\n");

            for(int i = 1; i <rows.length ; i++){
                WindForecast urlinfo = new WindForecast();
                
                String[] thisrow = rows[i].split(",");
                
                if (thisrow.length >= 3) {
                    urlinfo.state = thisrow[0];
                    urlinfo.name = thisrow[1];
                    urlinfo.setUrl(thisrow[2]);

                }
                
                // The start boundary is read from columns 3 and 4 only when the row has at least
                // seven fields.
                if (thisrow.length >= 7) {
                    try {
                        // the boundary is optional, a bad value just leaves it empty
                        Location p = new Location("AUSWinds");
                        p.setLatitude(Double.parseDouble(thisrow[3]));
                        p.setLongitude(Double.parseDouble(thisrow[4]));
                        urlinfo.boundaryStart = p;
                    } catch (Exception e) {
                    		urlinfo.boundaryStart = null;
                    	}
                }
                try {
                    // the boundary is optional, a missing or bad value just leaves it empty
                    Location p = new Location("AUSWinds");
                    p.setLatitude(Double.parseDouble(thisrow[5]));
                    p.setLongitude(Double.parseDouble(thisrow[6]));
                    urlinfo.boundaryEnd = p;
                } catch (Exception e) {
                		urlinfo.boundaryEnd = null;
                	}

                // Each row after the header is added, even one too short to have filled state,
                // name or URL.
                windForecastUrls.add(urlinfo);
            }
        } catch (Exception e) {
            Log.e("tag", "File not found");
        }


        return windForecastUrls;
    }

    public void setWindData(ArrayList<Wind> winds) {
    	this.windData = new ArrayList<Wind>();
    	
    	Date now = new Date();
    	// A single entry is kept whatever its age; with several, only those whose GMT time is
    	// under one hour old survive, so an entry 59 minutes old (3540 s) stays and one exactly 60
    	// minutes old (3600 s) is dropped.
    	if (winds.size() == 1) {
    		this.windData.add(winds.get(0));
    	} else {
	    	long age;
	    	for(Wind w : winds) {
	    		try {
	    			age = now.getTime() - w.getGMTTime().getTime();
		    		if (TimeUnit.MILLISECONDS.toSeconds(age) < 60*60) {
		    			this.windData.add(w);
		    		}
	    		} catch (Exception e) {
	    			Log.d("DEBUG", "error in time");
	    		}
	    	}
    	}
    }
    
    /**
     * Besides recording the widget entry, replaces the matching element of windData at the same
     * index, so list order is kept.
     */
    public void setWindWidget(String stationname, Wind wind) {
    	this.windWidget.put(stationname, wind);
    	int i = this.windData.indexOf(wind);
    	if (i >= 0) {
    		this.windData.remove(i);
    		this.windData.add(i, wind);
    	}
    }
    
    public boolean historyDataisOld() {
    	if (historyUpdated == null) return true;
    	long diff = (new Date()).getTime() - historyUpdated.getTime();
    	// 5 * 60 * 1000 ms is five minutes; a history stamped exactly five minutes ago already
    	// counts as old.
    	if(diff >= 5*60*1000) return true;
    	return false;
    }
    
    public void setWindHistory(ArrayList<Wind> hist) {
    	windHistory = hist;
    	historyUpdated = new Date();
    }
    
    public void clearWindHistory() {
        if (windHistory != null) windHistory.clear();
    }
    
    public void setMetEyeForecast(ArrayList<Wind> metEyeForecast) {
        this.metEyeForecast = metEyeForecast;
    }
    public void clearMetEyeForecast() {
        if (metEyeForecast != null) metEyeForecast.clear();
    }
    
    /**
     * Stores the current time under key as a DATEFORMAT string, which windUpdatedRecently later
     * parses; nothing is written when context is null.
     */
    public void updateDate(String key) {
    	Date currentTime = Calendar.getInstance().getTime();
    	if (WeatherGlobalData.context != null) {
    		SharedPreferences preferences = PreferenceManager
    				.getDefaultSharedPreferences(context);
    		SharedPreferences.Editor edit = preferences.edit();
    		String timeUTCstr = "";
    		// If formatting fails, an empty string is saved, which later fails to parse and so
    		// reads as not recent.
    		try {
				DateFormat formatWithTZ = new SimpleDateFormat(WeatherGlobalData.DATEFORMAT);
	       		timeUTCstr = formatWithTZ.format(currentTime);
    		} catch (Exception e) {}

    		try {
    			edit.remove(key);
    			edit.putString(key, timeUTCstr);
    			edit.commit();
    		} catch (Exception e) {
    			Log.d("DEBUG", "problem saving " + key + " saved date - no big deal");
    		}
    	}
    }

    /**
     * True only when wind data is held and the saved WINDUPDATED time falls within the refresh
     * window; a missing preference defaults to " ", which cannot be parsed and so returns false.
     */
    public Boolean windUpdatedRecently() {
    	SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);

        String lastSavedTimeStr = preferences.getString(
                WeatherGlobalData.WINDUPDATED, " ");    
        if (this.windData == null || this.windData.size() <=0) {
            return false;
        } else {
        	// set calendar to the saved time
            
        	try {
        	    DateFormat format = new SimpleDateFormat(WeatherGlobalData.DATEFORMAT);
        	    Calendar lastSavedTime = new GregorianCalendar();
        	    lastSavedTime.setTime(Objects.requireNonNull(format.parse(lastSavedTimeStr)));
        		
        		// get the current time
        		Calendar cal = Calendar.getInstance();
        		// now, after how many minutes the data counts as old
        		int refreshOldTime = preferences.getInt(WeatherGlobalData.PREFREFRESH, 0);
        		// A positive RefreshTime preference, in minutes, replaces the default window; zero
        		// or negative falls back to WINDUPDATETIME.
        		if (refreshOldTime > 0) { // they have an overriding time set
        			// subtract the truncation time
        			cal.add(Calendar.MINUTE, -refreshOldTime);
        			if (cal.after(lastSavedTime)) {
        				// it's old
        				return false;
        			} else {
        				return true;
        			}
        		} else {
        			// subtract the truncation time
        			cal.add(Calendar.MINUTE, -WeatherGlobalData.WINDUPDATETIME);
        			// With the default five minutes: saved at 10:00 and now 10:04 gives a cutoff
        			// of 9:59, not after 10:00, so true; at 10:06 the cutoff is 10:01, so false.
        			if (cal.after(lastSavedTime)) {
        				// it's old
        				return false;
        			} else {
        				return true;
        			}
        		}
        	} catch (Exception e) {
        		return false;
        	}
        }
    }

	/**
	 * Linear search by identifier through windData; returns the first match or null.
	 */
	public Wind findWind(String id) {
		for(Wind w : this.windData) {
			if(w.getIdentifier().contentEquals(id)) return w;
		}
		return null;
	}
    
	/**
	 * Sorts the stored list in place on every call, so the returned list is the live one, not a
	 * copy.
	 */
	public ArrayList<Wind> getWindData() {
        try {
        	Collections.sort(this.windData,
        			new CompareWind(WeatherGlobalData.context));
        } catch (Exception e) {
        	Log.d("DEBUG", "sort failed");
        }		
		return this.windData;
	}
	
	/**
	 * Returns the stored instance that indexOf finds equal to the argument, or null when none is
	 * equal.
	 */
	public Wind getWind(Wind wind) {
		int i = windData.indexOf(wind);
		if (i >= 0) {
			return windData.get(i);
		} else {
			return null;
		}
	}
	
	public void setWindForecasts(ArrayList<Wind> windforecasts) {
		WeatherGlobalData.windForecasts = windforecasts;
	}
	public ArrayList<Wind> getWindForecasts() {
		return windForecasts;
	}

	public Wind getWindWidget(String stationname) {
		return windWidget.get(stationname);
	}
	
	
	/**
	 * Joins the domain, the data path, "?", the state parameter prefix and the state, all but the
	 * state taken from string resources.
	 */
	public String getWindUrl(String state) {
		return this.windDomain() + context.getResources().getString(R.string.dataurl)
				+ "?" + context.getResources().getString(R.string.state) + state;
	}

    public String getHistoryUrl(String observation) {
        String url = this.windDomain() + context.getResources().getString(R.string.historydataurl)
                + observation;
        Log.d("DEBUG", "url is " + url);

        return url;
    }
    
    public String getPopUrl(String pop) {
        String url = this.windDomain() + context.getResources().getString(R.string.dataurl)
                + "?" + context.getResources().getString(R.string.pop) + pop;
        Log.d("DEBUG", "url is " + url);

        return url;
    }

    private String windDomain() {
    	return context.getResources().getString(R.string.mydomain);
    }
	
	/**
	 * Counts consecutive errors in the DataError preference: stored 0, 1 and 2 become 1, 2 and 3;
	 * at 3 a new DetermineWindServer is created and the count is reset to 0.
	 */
	public void errorInDataCall() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int error = 0;
		int errorCount = preferences.getInt("DataError", 0);
		if (errorCount <= 2) { 
			error = errorCount + 1;
		} else {
			// too many errors: start a new server detection
			new DetermineWindServer(context);	
		}
		preferences.edit().putInt("DataError", error).commit();
		
	}
	
    /**
     * Decodes the drawable, copies it one pixel short in width and height, and paints the copy
     * with a LightingColorFilter that multiplies its RGB channels by those of color and adds 1.
     */
    public static Bitmap windColor(int id, int color)
    {
    	Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()-1, bitmap.getHeight()-1);
        Paint paint = new Paint();
        LightingColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(bmp);
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bmp;
    }

    public static final String WINDSORTORDERKEY = "SortOrder";
    public static final String SORTDISTANCE = "Distance";
    public static final String LOCATIONFOUND = "LocationFound";
    public static final String STATESELECTED = "StateSelected";
    public static final String SORTSPEED = "Speed";
    public static final String WINDPOPUPDATED = "WindPopUpdated";
    public static final String WINDUPDATED = "WindUpdated"; 
    public static final String WINDHISTORYUPDATED = "WindHistoryUpdated";
    public static final String WINDFORECASTUPDATED = "WindForecastUpdated";
    public static final String WIND = "Wind";
    public static final String WINDWIDGETUPDATED = "WindWidgetUpdated";
    // the time after which wind data is re-fetched
    public static final int WINDUPDATETIME = 5; // minutes

    public static final String FORECASTTIMEZONE = "Australia/Melbourne";
    /**
     * Preference key for the refresh window in minutes read by windUpdatedRecently.
     */
    public static final String PREFREFRESH = "RefreshTime";	
    /**
     * updateDate writes and windUpdatedRecently parses with this pattern, so both must stay in
     * step for stored times to read back.
     */
    public static final String DATEFORMAT = "yyyy-MM-dd HH:mm:ss.SSSZ";
    public static final String DISPLAYDATE = "HH:mm dd MMM yyyy";
    public static final String BOMFTP = "ftp2.bom.gov.au";
    public static final String FTPDIRECTORY = "/anon/gen/fwo";

	
    public static final Parcelable.Creator<WeatherGlobalData> CREATOR = new Parcelable.Creator<WeatherGlobalData> () {

        @Override
        public WeatherGlobalData createFromParcel(Parcel source) {
            return new WeatherGlobalData(source);
        }
        @Override
        public WeatherGlobalData[] newArray(int size) {
            return new WeatherGlobalData[size];
        }

    };

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here (windData, sites, windHistory, latitude, longitude, widget count, then
	 * key and value pairs) must match readFromParcel exactly.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(this.windData);
		dest.writeTypedList(this.sites);
		dest.writeTypedList(this.windHistory);
		
		dest.writeDouble(currentLocation.getLatitude());
		dest.writeDouble(currentLocation.getLongitude());

		int j;
		for (j = 0; j < this.windWidget.size(); j++) {
		}
		int size = this.windWidget.size();
		dest.writeInt(size);
		
		if (size > 0) {
			for (Map.Entry<String, Wind> entry : this.windWidget.entrySet()) {
				dest.writeString(entry.getKey());
				dest.writeParcelable(entry.getValue(), flags);
			}
		}
	}

	   /**
	    * Restores only what writeToParcel wrote; metEyeForecast, windForecast and historyUpdated
	    * stay at their defaults, and the location keeps only latitude and longitude.
	    */
	   private void readFromParcel(Parcel in) {
	    	this.windData = new ArrayList<Wind>();
	        in.readTypedList(this.windData, Wind.CREATOR);
	        this.sites = new ArrayList<Site>();
	        in.readTypedList(this.sites, Site.CREATOR);
	        this.windHistory = new ArrayList<Wind>();
	        in.readTypedList(this.windHistory, Wind.CREATOR);	        
	        
	        Location loc = new Location("AUSWinds");
			double latitude = in.readDouble();
			double longitude = in.readDouble();
			loc.setLatitude(latitude);
			loc.setLongitude(longitude);
			this.currentLocation = loc;
	        
	        this.windWidget = new HashMap<String, Wind>();
	        int size = in.readInt();
			for (int j = 0; j < size; j++) {
				String key = in.readString();
				Wind value = in.readParcelable(Wind.class.getClassLoader());

				windWidget.put(key, value);
			}
	    }
}
