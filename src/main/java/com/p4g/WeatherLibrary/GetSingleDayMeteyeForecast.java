/*
 * Fetches one day of forecast for one location and hands the parsed points to a listener. The
 * constructor builds a query URL from the coordinates and the request date, then starts the task
 * at once. The background step POSTs a small JSON body carrying the token and the page date, and
 * returns the response as text. onPostExecute splits the returned table into rows: header times,
 * then temperatures, directions and speeds. It joins these by column position into Wind points.
 * The listener is called exactly once per finished or cancelled task.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

class GetSingleDayMeteyeForecast
    extends AsyncTask<String, String, String> {

	public static final String METEYE= "http://www.bom.gov.au/australia/meteye/forecast.php?";
    private static final String METEYEFIRST = "http://www.bom.gov.au/australia/meteye";

    static final SimpleDateFormat DATETIMEFORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    static final SimpleDateFormat MEASUREMENTFORMAT = new SimpleDateFormat("yyyy-MM-dd hh aa");
    Context mContext;
    OnSingleDayMeteyeListener mCallback;
    int mId = 4;
    String bomDate,auth,requestDate;
    LatLng requestLocation;


    // Interface to return wind data to caller
    public interface OnSingleDayMeteyeListener {
        void onSingleMeteyeDataFound(ArrayList<Wind> newforecasts);
    }


    public GetSingleDayMeteyeForecast(Context context, OnSingleDayMeteyeListener callback,String date,String auth,String request, LatLng location) {
        try {
            mCallback = callback;
            mContext = context;
            requestLocation = location;
            // Coordinates are cut to two decimals, so lat -37.8136, lon 144.9631 gives
            // "lat=-37.81&lon=144.96&date=" followed by the request date string.
            String metyeLocationString = METEYE+String.format("lat=%1.2f&lon=%1.2f&date=%s",location.latitude,location.longitude,request);

            String[] strings = new String[1];
            strings[0] = metyeLocationString;
            bomDate = date;
            this.auth = auth;
            requestDate = request;
            execute(strings);
        } catch (ClassCastException e) {
            throw new ClassCastException(callback.toString() + " must implement onSingleMeteyelistener");
        }

    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
                HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                try {
                    httpCon.setRequestMethod("POST");
                    httpCon.setUseCaches(false);
                    httpCon.setDoOutput(true);
                    httpCon.setDoOutput(true);
                    // The body is a JSON object with two string fields, filled with the token and
                    // date taken from the landing page.
                    String payload = "{\"auth\":\""+auth+"\",\"adate\":\""+bomDate+"\"}";
                    byte[] outputInBytes = payload.getBytes("UTF-8");
                    OutputStream os = httpCon.getOutputStream();
                    os.write( outputInBytes );
                    os.flush();
                    os.close();

                    // Each response line is re-joined with a trailing "\n", so the parsers below
                    // see the same row breaks as the page.
                    BufferedInputStream in = new BufferedInputStream(httpCon.getInputStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    StringBuilder result = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line + "\n");
                    }
                    return result.toString();

                } catch (IOException e) {
                    Log.d("DEBUG", e.toString());
                }
                finally {
                    // Disconnecting in finally releases the connection whether the read succeeded
                    // or threw.
                    httpCon.disconnect();
                }


        } catch (Exception e) {
            Log.d("DEBUG","url exception");
        }
        // Reached when the URL, connection or read fails; onPostExecute then passes an empty list
        // to the listener.
        return null;
    }


    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled day reports null rather than a list, and the aggregating listener still
        // counts it as one answered request.
        mCallback.onSingleMeteyeDataFound(null);
    }


    @Override
    protected void onPostExecute(String result) {

        if (isCancelled()) result = null;

        ArrayList<Wind> forecast = new ArrayList<>();

        if (result != null) {
            // Row 0 holds the column times. The data rows are only decoded when at least four row
            // segments exist; otherwise temps, drs and spd stay null, and every get below throws
            // into its own catch.
            String lines[] = result.split("</tr>");

            ArrayList<Date> dates = decodeTimes(lines[0]);

            ArrayList<Float> temps = null;
            ArrayList<String> drs = null;
            ArrayList<Float> spd = null;

            if (lines.length > 3) {
                temps = decodeTemperatures(lines[1]);
                drs = decodeDirections(lines[2]);
                spd = decodeSpeeds(lines[3]);
            }


            // i is the column index shared by all four lists. It lines up only while each decoder
            // emits one entry per data cell; a get past the end of a shorter list throws and is
            // caught.
            int i = 0;
            for (Date date : dates) {
                if (date != null) {
                    try {
                        Wind dataPoint = new Wind();
                        dataPoint.setGMTTime(date);
                        try {
                            dataPoint.setOrdinalDirection(drs.get(i));
                        } catch (Exception e) {
                            dataPoint.setOrdinalDirection(null);
                        }
                        try {
                            dataPoint.setTemperature(temps.get(i));
                        } catch (Exception e) {
                            dataPoint.setOrdinalDirection(null);
                        }
                        try {
                            dataPoint.setWindKn(spd.get(i));
                        } catch (Exception e) {dataPoint.setOrdinalDirection(null);
                        }
                        // A column is kept only when it has a speed or a temperature; a direction
                        // alone is not enough.
                        if ((dataPoint.getWindKn() != null) || dataPoint.getTemperature() != null) {
                            forecast.add(dataPoint);
                        }

                    } catch (Exception e) {
                    //
                    // Missing data
                        Log.d("DEBUG","missing data for date "+this.toString());
                    }
                }
                i++;

            }

        }

        super.onPostExecute(null);

        // The listener gets a non-null list here, which may be empty when the download or parsing
        // found nothing.
        mCallback.onSingleMeteyeDataFound(forecast);

    }

    /**
     * Builds "requestDate hour ampm" from a header cell and parses it in the location's zone. For
     * a cell such as "3.00 pm", the part before the first "." gives "3" and the second
     * space-separated token gives "pm", so the string becomes the request date followed by " 3
     * pm". Any failure is rethrown, and decodeTimes then skips that column.
     */
    private Date decodeDateString(String string) throws Exception {
            try {
                String date[] = string.split("\\.");
                //
                // Get date and time parts
                String times[] = string.split(" ");
                String fullDate = requestDate+" "+date[0]+" "+times[1];
                //
                // set time zone before conversion
                MEASUREMENTFORMAT.setTimeZone(determineLocalTimeZone());
                // MEASUREMENTFORMAT is static and shared by every instance, so its zone is set
                // again before each parse.
                return MEASUREMENTFORMAT.parse(fullDate);
            } catch (Exception e) {
                throw new Exception(e);
            }

    }

    /**
     * Picks a zone from longitude bands, then latitude. For example, lon 115 gives Perth; lon 145,
     * lat -37.8 gives Melbourne; lon 145, lat -20 gives Brisbane; lon 131, lat -25 gives Darwin;
     * lon 131, lat -30 gives Adelaide. Longitudes from 129 to 133 inclusive fall to the last
     * branch, where the latitude alone decides.
     */
    private TimeZone determineLocalTimeZone() {
        TimeZone t;
        //
        // Crude algorithms
        if (requestLocation.longitude < 129) {
            t = TimeZone.getTimeZone("Australia/Perth");
        } else if (requestLocation.longitude > 133) {
            //UTC 10hr
            if (requestLocation.latitude > -29) {
                t = TimeZone.getTimeZone("Australia/Brisbane");
            } else {
                t = TimeZone.getTimeZone("Australia/Melbourne");
            }
        } else {
            //UTC 9.5
            if ((requestLocation.longitude < 140) && requestLocation.latitude < -26) {
                t = TimeZone.getTimeZone("Australia/Adelaide");
            } else {
                t = TimeZone.getTimeZone("Australia/Darwin");
            }

        }

        return t;
    }

    /**
     * Takes the text after "<th>", or after the last-column header tag, in each "</th>" segment.
     * Cells that fail to parse are left out rather than stored as null, so the list can be shorter
     * than the row.
     */
    private ArrayList<Date> decodeTimes(String string) {
        String lines[] = string.split("</th>");
        ArrayList<Date> temp = new ArrayList<>();
        for (String line:lines) {
            String a[] = line.split("<th>");
            if (a.length >= 2) {
                try {
                    temp.add(decodeDateString(a[1]));
                } catch (Exception e) {
                    Log.d("DEBUG","error in date");
                }
            } else {
                //Try in case this is last column
                a = line.split("<th class=\"last\">");
                if (a.length == 2) {
                    try {
                        temp.add(decodeDateString(a[1]));
                    } catch (Exception e) {
                        Log.d("DEBUG","error in last date");
                    }
                }
            }
        }
        return temp;
    }
    /**
     * A "<td>" cell adds its number, or null if it isn't one. Otherwise the text after the
     * attribute close is used, except for the label containing "Temperature", which adds nothing.
     */
    private ArrayList<Float> decodeTemperatures (String string) {
        String lines[] = string.split("</td>");
        ArrayList<Float> temp = new ArrayList<>();
        for (String line:lines) {
            String[] a = line.split("<td>");
            if (a.length >= 2) {
                try {
                    temp.add(Float.valueOf(a[1]));
                } catch (Exception e) {
                    temp.add(null);
                    Log.d("DEBUG","error in temp");
                }
            } else {
                a = line.split("\">");
                if (a.length >= 2) {
                    if (!a[1].contains("Temperature")) {
                        try {
                            temp.add(Float.valueOf(a[1]));
                        } catch (Exception e) {
                            temp.add(null);
                        }
                    }
                }
            }
        }
        return temp;
    }
    /**
     * Skips the row label containing "Wind". "&ndash;" is stored as "-". A segment with no
     * attribute close adds null.
     */
    private ArrayList<String> decodeDirections (String string) {
        ArrayList<String> temp = new ArrayList<>();
        String lines[] = string.split("</td>");
        for (String line:lines) {
            String[] a = line.split("\">");
            if (a.length >= 2) {
                if (!a[1].contains("Wind")) {
                    try {
                        String dir = "-";
                        if (!a[1].contentEquals("&ndash;")) {
                            dir = a[1];
                        }
                        temp.add(dir);
                    } catch (Exception e) {
                        Log.d("DEBUG", "error in direction");
                    }
                }
            } else if (a.length == 1) {
                temp.add(null);
            }
        }
        return temp;
    }
    /**
     * Segments that split into four or more parts on the attribute close are skipped. One part
     * adds null. Two or three parts read the quoted "data-kts" value; for example, a segment such
     * as <td data-kts="12">12 yields 12.0. A segment without that attribute adds nothing.
     */
    private ArrayList<Float> decodeSpeeds(String string) {

        ArrayList<Float> temp = new ArrayList<>();
        String lines[] = string.split("</td>");
        for (String line:lines) {
            String[] a = line.split("\">");
            if (a.length < 4) {
                if (a.length == 1) {
                    temp.add(null);
                } else {
                    a = line.split("data-kts=\"");
                    if (a.length >= 2) {
                        try {
                            temp.add(Float.valueOf(a[1].split("\"")[0]));
                        } catch (Exception e) {
                            temp.add(null);
                        }
                    }
                }
            }
        }
        return temp;
    }

}
