/*
 * Draws a line chart of a station's or location's recent weather history, overlaid with a forecast
 * line, as one of three views: wind speed, temperature or pressure. A posted Runnable builds
 * GetWindHistory and GetNewMeteyeWindForecast with this fragment as listener; their callbacks read
 * the shared WeatherGlobalData lists and rebuild the chart through chartWind, chartTemperature or
 * chartPressure, then chartForecast and resetChart. Every x value is whole minutes past startTime,
 * which createXVals sets to two days ago at the top of the hour, so history, forecast, axis labels
 * and marker lookups must all use the same startTime. The options menu switches the view or speed
 * unit, saves the choice and redraws at once.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class WindHistoryGraph extends Fragment implements
        GetWindHistory.OnWindHistoryListener,
        GetNewMeteyeWindForecast.OnMeteyeListener{

    public static final String TAG = "com.p4g.WeatherLibrary.WindHistoryGraph";
    public LineChart mChart;
    Context mContext;
    /**
     * Static, so a value set through any newInstance or setWind is shared by every instance of
     * this fragment. The Runnable, setupChart and changeScreen all branch on whether it is null.
     */
    public static Wind wind;
    private ArrayList<Wind> windHistory = new ArrayList<Wind>();
    private ArrayList<Wind> windForecast = new ArrayList<Wind>();
    /**
     * Static and shared by all instances; onActivityCreated falls back to
     * WeatherGlobalData.getInstance() when no factory supplied one. The chart methods read
     * windHistory and getWindForecasts from it.
     */
    static WeatherGlobalData globalData;
    /**
     * Set to this in onCreate and handed to the fetchers as their listener, so results come back
     * to onWindHistoryDataFound and onMeteyeDataFound.
     */
    GetWindHistory.OnWindHistoryListener me;
    private boolean menuRequired = true;
    /**
     * Static like wind; used only when wind is null, both for the chart description and for the
     * forecast-only fetch.
     */
    private static LatLng location;

    /**
     * Sets neither wind nor location, so the chart stays empty until setWind is called or saved
     * state restores a wind.
     */
    public static WindHistoryGraph newInstance() {
        WindHistoryGraph fragment = new WindHistoryGraph();
        return fragment;
    }

    public static WindHistoryGraph newInstance(Wind wind) {
        WindHistoryGraph fragment = new WindHistoryGraph();
        fragment.wind = wind;
        return fragment;
    }
    /**
     * Supplying globalData here stops onActivityCreated from replacing it with the singleton.
     */
    public static WindHistoryGraph newInstance(Wind wind, WeatherGlobalData globalData) {
        WindHistoryGraph fragment = new WindHistoryGraph();
        fragment.wind = wind;
        fragment.globalData = globalData;
        return fragment;
    }

    /**
     * Clears the shared wind so the location path in setupChart and the Runnable is taken; only
     * the forecast is then fetched.
     */
    public static WindHistoryGraph newInstance(LatLng lngLat) {
        WindHistoryGraph fragment = new WindHistoryGraph();
        fragment.location = lngLat;
        fragment.wind = null;
        return fragment;
    }


    /**
     * Each value equals the constant's position in declaration order, so fromInt can index
     * values() directly and the int saved in preferences round-trips.
     */
    private enum GraphType {
        WIND(0),
        TEMPERATURE(1),
        PRESSURE(2);
        private int value;

        private static GraphType[] allValues = values();

        /**
         * The stored preference must be 0, 1 or 2; any other number throws
         * ArrayIndexOutOfBoundsException here.
         */
        private static GraphType fromInt(int n){
            return allValues[n];
        }

        /**
         * Gives the prefix of the chart description, for example "Pressure: " followed by the
         * station name.
         */
        private String strValue(){
            String ret = "Wind";
            switch(this){
                case WIND:
                    ret = "Wind";
                    break;
                case PRESSURE:
                    ret = "Pressure";
                    break;
                case TEMPERATURE:
                    ret = "Temperature";
                    break;
            }
            return ret;
        }

        GraphType(int n) {
            value = n;
        }

    }

    /**
     * Holds the current view; restored from preferences in onCreateView and changed by the menu
     * items.
     */
    private GraphType graphType = GraphType.WIND;


    /**
     * Both maps go from an x value in minutes to the reading plotted there, so the marker can find
     * the Wind behind a tapped point. A second reading in the same minute replaces the first.
     */
    public HashMap<Integer, Wind> windData = new HashMap<>();
    public HashMap<Integer, Wind> windForecastData = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.line_chart, container, false);
        mChart = (LineChart) v.findViewById(R.id.lineChart1);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getActivity());
        // Reads the saved view type, defaulting to wind when none has been stored.
        graphType = GraphType.fromInt(prefs.getInt(getString(R.string.graphtype), GraphType.WIND.value));
        myTheme = prefs.getString(getString(R.string.theme), getString(R.string.darktheme));
        v.setBackgroundColor(Color.WHITE);

        // With neither a wind nor a location there is nothing to fetch, so the chart stays empty
        // until setWind.
        if(wind != null || location != null) {
            setupChart();
            // Removing any pending run before posting keeps at most one fetch queued; a delay of 0
            // runs it on the next pass of the handler's looper.
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 0);
            Log.d("DEBUG", "on create view");
        }
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Writes the shared static wind, configures the chart, then queues a fresh fetch for that
     * station and its location.
     */
    public void setWind(Wind wind) {
        this.wind = wind;
        setupChart();
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 0);
        Log.d("DEBUG", "set Wind");
    }
    /**
     * Sets the description, axis formatters and default ceilings, gestures and the tap marker; it
     * plots no data. produceChart and setWind call it before data is drawn, and chartWind and
     * chartPressure may later change the ceilings.
     */
    private void setupChart() {

        if(wind == null && location == null)
            return;
        Description description = new Description();
        if(wind != null) {
            description.setText(graphType.strValue() +  ": " + wind.getName());
        }else if(location != null){
            description.setText(graphType.strValue() + ": " + location.latitude);
        }
        mChart.setDescription(description);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        xAxis.setEnabled(true);
        xAxis.setDrawLabels(true);
        xAxis.setDrawGridLines(true);
        xAxis.setValueFormatter(new XAxisFormatter());

        mChart.setDragEnabled(true);

        //left axis
        YAxis leftAxis = mChart.getAxisLeft();
        // Every view starts its y axis at 0; chartPressure later moves the floor to just below its
        // lowest reading.
        leftAxis.setAxisMinimum(0);

        switch(graphType){
            case WIND:
                leftAxis.setValueFormatter(new YAxisFormatterSpeed());
                // Default wind ceilings per unit: 25 for m/s, 50 for knots, 100 for km/h and 12
                // for Beaufort; chartWind may raise the first three once the peak speed is known.
                switch (Convert.getSpeedUnit(getContext())){
                    case MS:
                        leftAxis.setAxisMaximum(25f);
                        break;
                    case KNOTS:
                        leftAxis.setAxisMaximum(50f);
                        break;
                    case KMH:
                        leftAxis.setAxisMaximum(100f);
                        break;
                    case BEAUFORT:
                        leftAxis.setAxisMaximum(12f);
                        break;
                    default:
                        leftAxis.setAxisMaximum(50f);
                        break;
                }
                break;
            case TEMPERATURE:
                leftAxis.setValueFormatter(new YAxisFormatterTemperature());

                leftAxis.setAxisMaximum(50f);
                break;
            case PRESSURE:
                leftAxis.setValueFormatter(new YAxisFormatterPressure());
                leftAxis.setAxisMaximum(1200f);
                break;
            default:
                leftAxis.setValueFormatter(new YAxisFormatterSpeed());

        }

        // All data sets use the left axis, so the right one is hidden.
        mChart.getAxisRight().setEnabled(false);

        mChart.setScaleEnabled(true);
        mChart.setScaleXEnabled(true);
        mChart.setScaleYEnabled(true);

        mChart.setPinchZoom(true);
        mChart.setDoubleTapToZoomEnabled(true);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new CustomMarkerView(getActivity(), R.layout.graph_popup);
        // Touch must be on for taps to highlight a point and show CustomMarkerView.
        mChart.setTouchEnabled(true);

// set the marker to the chart
        mChart.setMarker(mv);
    }

    /**
     * Bundle key under which onSaveInstanceState stores wind and onActivityCreated reads it back.
     */
    static String WINDSAVED = "WindSaved";
    /**
     * Shared by the axis formatter and the marker; its zone is set to the default before each use.
     */
    static SimpleDateFormat xAxisDateFormat = new SimpleDateFormat("dd HH:mm");
    static SimpleDateFormat POPUPDATE = new SimpleDateFormat("h:mm a");
    /**
     * Milliseconds in one minute; dividing epoch milliseconds by it gives the minute numbers used
     * as x values.
     */
    static int timeConversion = 60 * 1000;



    /**
     * Builds the base wind line with direction-arrow icons and a dashed gust line from the sorted
     * history. If the history is null, empty, or its first reading has no time, it returns before
     * clearing, so whatever was plotted before stays.
     */
    private void chartWind() {
        Log.d("DEBUG", "chart wind");
        windHistory.clear();
        if(globalData.windHistory == null || globalData.windHistory.size() == 0 || globalData.windHistory.get(0).getGMTTime() == null)
            return;
        ArrayList<Wind> localWind = globalData.windHistory;
        // Sorts the shared list itself with CompareWindTime, then copies it into windHistory.
        Collections.sort(localWind, new CompareWindTime());
        windHistory.addAll(localWind);

        // Clearing the chart first means getLineData below finds no old sets to append to.
        mChart.clear();
        float max = 0;

        ArrayList<Entry> windEntries = new ArrayList<Entry>();
        ArrayList<Entry> gustEntries = new ArrayList<Entry>();

        windData.clear();

        // Called for its side effect: it fixes startTime, which every x value below is measured
        // from.
        createXVals();

        for(Wind w : windHistory){

            // x is minutes since startTime; a reading taken 90 minutes after startTime plots at x
            // = 90. A reading with no time throws here.
            int entry = (int)((w.getGMTTime().getTime()/timeConversion) - startTime);
            if(w.getWindKn() != null) {
                windEntries.add(new Entry(entry,
                        Convert.convertSpeed(getContext(), w.getWindKn().floatValue()),
                        new BitmapDrawable(getResources(),w.windArrowBMP())));
            }
            // Without a gust figure the gust line repeats the base speed, so both lines stay the
            // same length; max then tracks that speed instead.
            if(w.getGustKn() != null) {
                gustEntries.add(new Entry(entry, Convert.convertSpeed(getContext(), w.getGustKn().floatValue())));
                max = Math.max(max, w.getGustKn().floatValue());
            }else if (w.getWindKn() != null){
                max = Math.max(max, w.getWindKn().floatValue());
                gustEntries.add(new Entry(entry, Convert.convertSpeed(getContext(), w.getWindKn().floatValue())));
            }
            // Every reading is recorded for the marker, even one with no wind speed.
            windData.put(entry, w);
        }
        // Both sets are added only when at least one base wind value exists; otherwise the chart
        // stays empty.
        if(windEntries.size() >0) {
            LineDataSet wind = new LineDataSet(windEntries, "Base Wind(" + Convert.getSpeedUnit(getContext()).getOutputString() + ")");
            wind.setAxisDependency(YAxis.AxisDependency.LEFT);
            wind.setLineWidth(1f);
            wind.setDrawCircles(false);
            wind.setDrawIcons(true);
            wind.setIconsOffset(new MPPointF(5, 5));
            wind.setDrawFilled(true);
            wind.setDrawValues(false);

            // The theme string from preferences picks the palette: cyan base line for the dark
            // theme, blue for any other.
            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                wind.setColor(Color.CYAN);
                wind.setValueTextColor(Color.CYAN);
            } else {
                wind.setColor(Color.BLUE);
                wind.setValueTextColor(Color.BLUE);
            }
            wind.setHighlightEnabled(true);

            LineDataSet gust =new LineDataSet(gustEntries, "Gust");
            gust.setAxisDependency(YAxis.AxisDependency.LEFT);
            gust.setLineWidth(2f);
            // Dash length 2 and gap 5 set the gust line apart from the solid base line.
            gust.enableDashedLine(2, 5, 0);
            gust.setHighlightEnabled(false);
            gust.setDrawCircles(false);
            // This is inside the check on windEntries, and gustEntries gains an entry whenever a
            // wind speed does, so here it always has values.
            if (gustEntries.size() <= 0) {
                gust.setDrawValues(false);
            }
            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                gust.setColor(Color.WHITE);
                gust.setValueTextColor(Color.WHITE);
            } else {
                gust.setColor(ContextCompat.getColor(getContext(), R.color.DarkGray));
                gust.setValueTextColor(ContextCompat.getColor(getContext(), R.color.DarkGray));
            }
            // If the chart already holds data the two sets are appended; otherwise a new LineData
            // is made and set.
            LineData data = mChart.getLineData();
            if (data != null) {
                data.addDataSet(wind);
                data.addDataSet(gust);
            } else {
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(wind);
                dataSets.add(gust);

                data = new LineData(dataSets);
                mChart.setData(data);

            }
        }
        // Raises the ceiling for strong winds. In knots, a peak of 45 lifts setupChart's 50 to 60
        // and a peak above 60 lifts it to 100; a peak of 25 leaves 50. Beaufort keeps 12.
        switch(Convert.getSpeedUnit(getContext())){
            case MS:
                if(max > 30)
                    mChart.getAxisLeft().setAxisMaximum(50f);
                else if(max > 20)
                    mChart.getAxisLeft().setAxisMaximum(30f);
                break;
            case KNOTS:
                if(max > 60)
                    mChart.getAxisLeft().setAxisMaximum(100f);
                else if(max > 30)
                    mChart.getAxisLeft().setAxisMaximum(60f);
                break;
            case KMH:
                if(max > 120)
                    mChart.getAxisLeft().setAxisMaximum(240f);
                else if(max > 60)
                    mChart.getAxisLeft().setAxisMaximum(120f);
                break;
            case BEAUFORT:
                break;
                default:
                    if(max > 60)
                        mChart.getAxisLeft().setAxisMaximum(100f);
                    else if(max > 30)
                        mChart.getAxisLeft().setAxisMaximum(60f);
                    break;

        }

        // For knots this repeats the switch's choice; the other units keep their own axis.
        if (Convert.getSpeedUnit(getContext()) == Convert.SpeedUnit.KNOTS) {
            if(max > 60)
                mChart.getAxisLeft().setAxisMaximum(100f);
            else if(max > 30)
                mChart.getAxisLeft().setAxisMaximum(60f);
        }


    }

    /**
     * Applies the new data, then zooms in around the current time and colours the legend and axes
     * for the theme. Each redraw path runs it last, after its data sets are in place.
     */
    private void resetChart() {
        mChart.notifyDataSetChanged();
        // Undoing any earlier zoom first keeps the 40x zoom below from stacking with a previous
        // one.
        mChart.fitScreen();

        // Converts now to the same minute scale as the data; with startTime two days back on the
        // hour this is about 2880 plus the minutes past the hour.
        float value = Calendar.getInstance().getTime().getTime() / timeConversion - startTime;
        // Zooms 40x on x only, centred on now, so about a fortieth of the plotted time span is
        // visible, and the user can drag to past or forecast.
        mChart.zoom(40f,1f, value,0, YAxis.AxisDependency.LEFT);
        if (myTheme.contentEquals(getString(R.string.darktheme))) {
            mChart.getLegend().setTextColor(Color.WHITE);
            mChart.getXAxis().setTextColor(Color.WHITE);
            mChart.getAxisLeft().setTextColor(Color.CYAN);
        }else{
            mChart.getLegend().setTextColor(Color.BLACK);
            mChart.getAxisLeft().setTextColor(Color.BLUE);
        }
        // Caps the x axis at about five time labels so they stay readable after zooming.
        mChart.getXAxis().setLabelCount(5);
        mChart.invalidate();
    }
    /**
     * Epoch minute at the start of the window, set by createXVals; all x values and formatters are
     * offsets from it.
     */
    long startTime;
    /**
     * Fixes the time window and records its start in startTime. It returns one string per minute
     * from start to end inclusive; for five days that is about 7201 strings, more or fewer over a
     * daylight-saving change.
     */
    private ArrayList<String> createXVals() {

        ArrayList<String> time = new ArrayList<String>();


        // The calendar uses the default zone and locale; going back two days and zeroing minutes
        // and seconds puts the start on an hour boundary.
        Calendar startC = Calendar.getInstance();
        startC.add(Calendar.DATE, -2);
        startC.set(Calendar.MINUTE, 0);
        startC.set(Calendar.SECOND, 0);
        Date startDate = startC.getTime();// 2 days before now

        // Adding five days to the already shifted calendar puts the end three days ahead of now,
        // also on the hour.
        startC.add(Calendar.DATE, 5);
        startC.set(Calendar.MINUTE, 0);
        startC.set(Calendar.SECOND, 0);
        Date endDate = startC.getTime();// 3 days in future

        long end = endDate.getTime() / timeConversion;
        long start = startDate.getTime() / timeConversion;

        startTime = start;
        Log.d("DEBUG", "local start time:" + start + " end time:" + end);


        while(start <= end )
        {
            time.add(String.valueOf(start));
            start++;
        }

        return time;
    }

    /**
     * Plots the history's temperatures. Unlike chartWind it clears the chart before the null and
     * empty checks, so a failed check leaves the chart blank.
     */
    private void chartTemperature() {
        Log.d("DEBUG", "chart temperature");

        windHistory.clear();
        mChart.clear();

        ArrayList<Entry> temperatureEntries = new ArrayList<Entry>();
        if(globalData.windHistory == null || globalData.windHistory.size() == 0 || globalData.windHistory.get(0).getGMTTime() == null)
            return;
        ArrayList<Wind> localWind = globalData.windHistory;
        Collections.sort(localWind, new CompareWindTime());
        windHistory.addAll(localWind);


        createXVals();


        windData.clear();
        float max = 0;
        for (Wind w : windHistory) {

            // Same minute offset as chartWind; readings without a temperature still go into
            // windData for the marker.
            int entry = (int)((w.getGMTTime().getTime()/timeConversion) - startTime);

            if (w.getTemperature() != null) {
                temperatureEntries.add(new Entry(entry, w.getTemperature().floatValue()));
                max = Math.max(max, w.getTemperature().floatValue());
            }
            windData.put(entry,  w);
        }

        // Circles and value labels stay on here, each rounded to a whole degree by
        // FormatterTemperature.
        if(temperatureEntries.size() >0) {
            LineDataSet temperature = new LineDataSet(temperatureEntries, "Temperature(\u02daC)");
            temperature.setAxisDependency(YAxis.AxisDependency.LEFT);
            temperature.setLineWidth(1f);
            temperature.setDrawFilled(true);
            temperature.setValueFormatter(new FormatterTemperature());

            if (temperatureEntries.size() <= 0) {
                temperature.setDrawValues(false);
            }

            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                temperature.setColor(Color.GREEN);
                temperature.setCircleColor(Color.GREEN);
                temperature.setValueTextColor(Color.GREEN);
            } else {
                temperature.setColor(Color.BLUE);
                temperature.setCircleColor(Color.BLUE);
                temperature.setValueTextColor(Color.BLACK);
            }



            temperature.setCircleRadius(3f);
            temperature.setHighlightEnabled(true);

            temperature.setValueTextSize(12f);

            LineData data = mChart.getLineData();
            if (data != null) {
                data.addDataSet(temperature);
            } else {
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(temperature);

                data = new LineData(dataSets);

            }
            // Runs for both branches; for a new LineData it is what attaches the data to the
            // chart.
            mChart.setData(data);
        }
        // Fixed 50-degree ceiling; max is computed above but not used for the axis.
        mChart.getAxisLeft().setAxisMaximum(50f);
    }



    /**
     * Plots pressure with an axis fitted tightly to the readings. A null history is swapped for an
     * empty list, so the empty check below clears the chart and stops.
     */
    private void chartPressure() {
        Log.d("DEBUG", "chart wind");
        windHistory.clear();
        // No history has loaded yet when it is null: the chart is then left blank.
        ArrayList<Wind> localWind = globalData.windHistory == null ? new ArrayList<Wind>() : globalData.windHistory;
        Collections.sort(localWind, new CompareWindTime());
        windHistory.addAll(localWind);

        mChart.clear();
        // min starts high and max at 0, so any real reading replaces both.
        float min = 10000;
        float max = 0;

        ArrayList<Entry> pressureEntries = new ArrayList<Entry>();
        // The first reading must carry a time, as the x offsets below depend on it; the list is
        // sorted, so this is the earliest.
        if(windHistory.size() == 0 || windHistory.get(0).getGMTTime() == null)
            return;

        createXVals();

        windData.clear();

        for(Wind w : windHistory){

            int entry = (int)((w.getGMTTime().getTime()/timeConversion) - startTime);

            if(w.getPressure() != null) {
                pressureEntries.add(new Entry(entry, w.getPressure().floatValue()));
                max = Math.max(max, w.getPressure().floatValue());
                min = Math.min(min, w.getPressure().floatValue());
            }
            windData.put(entry, w);
        }

        if(pressureEntries.size() >0) {
            LineDataSet pressure = new LineDataSet(pressureEntries, "Pressure(hPa)");
            pressure.setAxisDependency(YAxis.AxisDependency.LEFT);
            pressure.setLineWidth(1f);
            pressure.setDrawFilled(true);
            if (pressureEntries.size() <= 0) {
                pressure.setDrawValues(false);
            }
            // Reuses the whole-number formatter, so labels read, for example, 1013.
            pressure.setValueFormatter(new FormatterTemperature());
            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                pressure.setColor(Color.CYAN);
                pressure.setCircleColor(Color.CYAN);
                pressure.setValueTextColor(Color.CYAN);
            } else {
                pressure.setColor(Color.BLUE);
                pressure.setCircleColor(Color.BLUE);
                pressure.setValueTextColor(Color.BLUE);
            }
            pressure.setValueTextSize(12f);
            pressure.setCircleRadius(3f);
            pressure.setHighlightEnabled(true);

            LineData data = mChart.getLineData();
            if (data != null) {
                data.addDataSet(pressure);
            } else {
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(pressure);

                data = new LineData(dataSets);

                mChart.setData(data);

            }
        }
        // Pads the axis by 1 hPa each way; readings from 1008 to 1015 give an axis from 1007 to
        // 1016.
        mChart.getAxisLeft().setAxisMinimum(min - 1);
        mChart.getAxisLeft().setAxisMaximum(max + 1);
    }

    /**
     * Adds a dashed forecast line for the current view, measured from the startTime set by the
     * last history chart. Wind entries carry the forecast arrow icon.
     */
    private void chartForecast() {
        Log.d("DEBUG", "chart forecasts");

        ArrayList<Entry> forcastEntries = new ArrayList<Entry>();
        windForecast.clear();

        // Sorts the shared forecast list in place and copies it; a null list leaves windForecast
        // empty and the method returns.
        if(globalData.getWindForecasts() != null){

            ArrayList<Wind> localWind = globalData.getWindForecasts();
            Collections.sort(localWind, new CompareWindTime());
            windForecast.addAll(localWind);

        }

        // Nothing is drawn when there are no forecasts or the first has no time, and the existing
        // chart is left untouched.
        if(windForecast.size() == 0 || windForecast.get(0).getGMTTime() == null)
            return;

        int entry;


        windForecastData.clear();

        for(Wind w : windForecast){

            // Forecast times use the history's startTime, so both lines share one time axis.
            entry = (int)((w.getGMTTime().getTime()/timeConversion) - startTime);

            // Takes only the field that matches the current view, skipping readings where it is
            // null.
            switch (graphType) {
                case WIND:
                    if (w.getWindKn() != null) {
                        forcastEntries.add(new Entry(entry, Convert.convertSpeed(getContext(), w.getWindKn().floatValue()), new BitmapDrawable(getResources(), w.windForecastArrowBMP())));
                    }
                    break;
                case TEMPERATURE:
                    if (w.getTemperature() != null) {
                        forcastEntries.add(new Entry(entry, w.getTemperature().floatValue()));
                    }
                    break;
                case PRESSURE:
                    if (w.getPressure() != null) {
                        forcastEntries.add(new Entry(entry, w.getPressure().floatValue()));
                    }
                    break;
                default:
                    break;
            }
            // Every forecast reading is recorded for the marker, so a tap on a forecast point can
            // find its Wind.
            windForecastData.put(entry, w);
        }
        String title = "";
        switch (graphType) {
            case WIND:
                title = "Forecast Wind(" + Convert.getSpeedUnit(getContext()).getOutputString() + ")";
                break;
            case TEMPERATURE:
                title = "Forecast Temp(\u02daC)";
                break;
            case PRESSURE:
                title = "Forecast Pressure(hPa)";
                break;
            default:
                break;
        }
        // The title names the unit for wind, for example "Forecast Wind(" plus the unit string
        // from Convert.
        if(forcastEntries.size() >0) {
            LineDataSet forecast = new LineDataSet(forcastEntries, title);
            forecast.setAxisDependency(YAxis.AxisDependency.LEFT);
            forecast.setLineWidth(1f);
            forecast.setDrawCircles(false);
            forecast.setDrawValues(false);
            forecast.setIconsOffset(new MPPointF(5, 5));

            if (myTheme.contentEquals(getString(R.string.darktheme))) {
                forecast.setColor(Color.YELLOW);
            } else {
                forecast.setColor(Color.MAGENTA);
            }

            forecast.enableDashedLine(3, 2, 0);
            forecast.setHighlightEnabled(true);

            // Appends to existing history data when present, so the forecast shares the chart with
            // the history line.
            LineData data = mChart.getLineData();
            if (data != null) {
                data.addDataSet(forecast);
            } else {
                ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
                dataSets.add(forecast);

                data = new LineData(dataSets);
                mChart.setData(data);
            }

            // 50 is the temperature scale; wind and pressure keep the axis their history chose.
            if (graphType == GraphType.TEMPERATURE)
                mChart.getAxisLeft().setAxisMaximum(50f);
        }
    }
    /**
     * Theme name read from preferences in onCreateView; each chart method compares it with the
     * dark-theme string to choose colours.
     */
    private String myTheme;


    /**
     * Turns an x offset back into a local day and time for the axis labels.
     */
    public class XAxisFormatter extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // A value of 90 gives startTime + 90 minutes, times 60000 for milliseconds, shown as
            // "dd HH:mm".
            Date date = new Date((startTime + (long) value) * timeConversion);
            xAxisDateFormat.setTimeZone(TimeZone.getDefault());
            return xAxisDateFormat.format(date);
        }

        /**
         * This overload takes an absolute epoch minute as text, not an offset from startTime.
         */
        public String getFormattedValue(String value, int axis, ViewPortHandler viewPortHandler) {
            Date date = new Date(Long.valueOf(value) * timeConversion);
            xAxisDateFormat.setTimeZone(TimeZone.getDefault());
            return xAxisDateFormat.format(date);
        }
    }
    /**
     * Inner, not static, because it needs the fragment's context for the current speed unit.
     */
    public class YAxisFormatterSpeed extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            // Rounds to a whole number and appends the unit string, for example "20" followed by
            // that string.
            return String.format("%1.0f", value) + Convert.getSpeedUnit(getContext()).getOutputString();

        }
    }

    /**
     * Whole number followed by a degree sign, for direction values.
     */
    public static class YAxisFormatterDirection extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%1.0f\u02da", value);
        }
    }
    public static class YAxisFormatterTemperature extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%1.0f\u02daC", value);
        }
    }

    public static class YAxisFormatterPressure extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%1.0f", value);
        }
    }


    public static class FormatterTemperature extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%1.0f", value);
        }
    }

    public static class FormatterDirection extends ValueFormatter {
        @Override
        public String getFormattedValue(float value) {
            return String.format("%1.0f\u02da", value);
        }
    }

    /**
     * Runs when history results arrive: redraws the history for the current view, adds the
     * forecast when history was plotted, then resets zoom and colours.
     */
    @Override
    public void onWindHistoryDataFound() {
        Log.d("DEBUG", "history data found");
        // A detached fragment has no context or resources, and the chart code below calls
        // getString and getResources, which would throw.
        if (!isAdded()) return;
        // A null history skips the history chart, and with windHistory then empty the forecast is
        // not redrawn, but resetChart still runs.
        if(globalData.windHistory != null)
            switch (graphType){
                case WIND:
                    chartWind();
                    break;
                case TEMPERATURE:
                    chartTemperature();
                    break;
                case PRESSURE:
                    chartPressure();
                    break;
                default:
                    chartWind();
                    break;
            }
        // Charting the history cleared a forecast that came first, so it is drawn again.
        if (!windHistory.isEmpty())
            chartForecast();
        resetChart();
    }


    /**
     * Created with no looper argument, so it posts to the looper of the thread that constructs the
     * fragment.
     */
    public Handler mHandler = new Handler();

    /**
     * Only wind is saved; a location-only chart is not restored after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        super.onSaveInstanceState(savedInstanceState);
        if(wind != null)
            savedInstanceState.putParcelable(WINDSAVED, wind);
    }


    /**
     * Sets the context the fetchers need, makes sure globalData is set, and after recreation
     * restores wind and redraws from the data already in globalData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = this.getActivity();
        if(globalData == null ) globalData = WeatherGlobalData.getInstance();

        if(savedInstanceState != null){
            wind = savedInstanceState.getParcelable(WINDSAVED);
            if(wind != null){
                produceChart();
            }
        }
    }

    /**
     * Records this fragment as the history listener before the Runnable can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
    }


    /**
     * The details item is shown only on two-pane layouts, where changeScreen replaces the detail
     * pane.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.wind_history, menu);
        MenuItem item = menu.findItem(R.id.details);
        item.setVisible(WeatherGlobalData.twoScreens());

    }

    /**
     * View and speed-unit items redraw at once from the data already loaded instead of fetching
     * again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor ed = prefs.edit();
        // Handle presses on the action bar items
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        // Refresh queues a new fetch only when a station is set; a location-only chart does
        // nothing.
        if (itemId == R.id.refreshgraph) {
            if (wind != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, 0);
            }
            return true;
        }
        if (itemId == R.id.details) {
            changeScreen();
            return true;
        }
        // The view type is saved before redrawing, so the next onCreateView opens the same view;
        // commit writes synchronously.
        if (itemId == R.id.windspeed) {
            graphType = GraphType.WIND;
            ed.remove(getString(R.string.graphtype));
            ed.putInt(getString(R.string.graphtype), graphType.value);
            ed.commit();
            produceChart();
            return true;
        }
        if (itemId == R.id.temperature) {
            graphType = GraphType.TEMPERATURE;
            ed.remove(getString(R.string.graphtype));
            ed.putInt(getString(R.string.graphtype), graphType.value);
            ed.commit();
            produceChart();
            return true;
        }
        if (itemId == R.id.pressure) {
            graphType = GraphType.PRESSURE;
            ed.remove(getString(R.string.graphtype));
            ed.putInt(getString(R.string.graphtype), GraphType.PRESSURE.value);
            ed.commit();
            produceChart();
            return true;
        }
        // Stores the unit through Convert, then redraws; setupChart reapplies that unit's default
        // ceiling.
        if (itemId == R.id.knots) {
            Convert.setSpeedUnit(getContext(), Convert.SpeedUnit.KNOTS);
            produceChart();
            return true;
        }
        if (itemId == R.id.kmh) {
            Convert.setSpeedUnit(getContext(), Convert.SpeedUnit.KMH);
            produceChart();
            return true;
        }
        if (itemId == R.id.ms) {
            Convert.setSpeedUnit(getContext(), Convert.SpeedUnit.MS);
            produceChart();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the whole chart from globalData with no fetch: configure, plot history for the
     * view, add the forecast, then zoom and colour. chartForecast runs last so its axis ceiling
     * wins for temperature.
     */
    private void produceChart() {
        setupChart();
        switch (graphType){
            case WIND:
                chartWind();
                break;
            case TEMPERATURE:
                chartTemperature();
                break;
            case PRESSURE:
                chartPressure();
                break;
            default:
                chartWind();
                break;
        }

        // Unlike onWindHistoryDataFound, the forecast is added even when no history was plotted.
        chartForecast();
        resetChart();
    }


    /**
     * Opens the details for the current wind: in the side pane on two-pane layouts, otherwise in
     * WindDetailActivity.
     */
    private void changeScreen() {

        if(wind == null){
            return;
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String savedStateStr = prefs.getString("StateSelected", null);
        State savedState = null;
        // Finds the saved state by short name; if several match, the last one wins, and a null
        // name leaves savedState null.
        if (savedStateStr != null) {
            for (State s : globalData.getStates()) {
                if (s.shortName.contentEquals(savedStateStr)) {
                    savedState = s;
                }
            }
        }

        // The pane replacement is wrapped in try so a missing container or activity only logs
        // instead of crashing.
        if (WeatherGlobalData.twoScreens()) {
            try {
                Fragment newFrag = WindDetailView.newInstance(savedState, wind);

// Now, you need a FragmentManager so you can add your fragment
                FragmentManager fm = getActivity().getSupportFragmentManager();

// Start a new transaction with BeginTransaction()
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.details_container, newFrag);
                transaction.commit();
            } catch (Exception e) {
                Log.d("DEBUG", "cant show graph");
            }
        } else {
            // Passes the wind as a parcelable extra, and the state only when one was found.
            Intent windDetailActivity = new Intent(getActivity(), WindDetailActivity.class);
            windDetailActivity.putExtra("Wind", wind);
            if (savedState != null) {
                windDetailActivity.putExtra("State", savedState);
            }
            startActivity(windDetailActivity);

        }

    }

    /**
     * Starts the fetches. With a wind it requests history and forecast for the station; with only
     * a location it requests the forecast alone.
     */
    public Runnable mUpdateTimeTask = new Runnable() {

        @Override
        public void run() {
            if(wind != null) {
                new GetWindHistory(mContext, me, wind);
                new GetNewMeteyeWindForecast(mContext, (GetNewMeteyeWindForecast.OnMeteyeListener) me, wind.getLocation());
            }else if(location != null){
                new GetNewMeteyeWindForecast(mContext, (GetNewMeteyeWindForecast.OnMeteyeListener) me, location);

            }
        }
    };

    /**
     * Redraws the forecast when it arrives and resets the view. If history has not been charted
     * yet, startTime may not be set.
     */
    @Override
    public void onMeteyeDataFound() {
        Log.d("DEBUG", "awesome");
        if (!isAdded()) return;
        windForecast.clear();
        chartForecast();
        resetChart();
    }


    /**
     * Popup shown over a tapped point: time, the reading's text for the current view, and a wind
     * arrow for wind views.
     */
    public class CustomMarkerView extends MarkerView {

        private TextView tvContent;

        private ImageView image;

        private TextView timeDate;


        private MPPointF mOffset;

        /**
         * The layout must hold views with ids tvContent, windimage and dateTime, or the lookups
         * return null.
         */
        public CustomMarkerView (Context context, int layoutResource) {
            super(context, layoutResource);
            setClipToOutline(true);
            tvContent = (TextView) findViewById(R.id.tvContent);
            image = (ImageView) findViewById(R.id.windimage);
            timeDate = (TextView) findViewById(R.id.dateTime);
        }

        // callbacks every time the MarkerView is redrawn, can be used to update the
        // content (user-interface)
        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            Date date = new Date((startTime + (long) e.getX()) * timeConversion);
            xAxisDateFormat.setTimeZone(TimeZone.getDefault());
            xAxisDateFormat.format(date);
            boolean forecast = false;
            Wind w;
            // History is checked first, so when history and forecast share a minute the history
            // reading is shown.
            w = windData.get((int) e.getX());

            if( w == null){
                w = windForecastData.get((int) e.getX());
                forecast = true;
            }

            // No text is updated when neither map holds the tapped x, so the popup keeps its
            // previous content.
            if(w != null){
                try {
                    timeDate.setText(POPUPDATE.format(w.getGMTTime()));
                } catch (Exception g) {
                    timeDate.setText("");
                }

                switch (graphType){
                    case WIND:
                        if(forecast){
                            tvContent.setText("Forecast: " + w.getDisplayText());
                        }else {
                            tvContent.setText("" + w.getDisplayText());
                        }
                        // A fixed width of 300 pixels gives room for the longer wind text.
                        tvContent.getLayoutParams().width = 300;
                        tvContent.requestLayout();
                        image.setImageBitmap(w.windArrowBMP());
                        break;
                    case TEMPERATURE:
                        if(forecast){
                            tvContent.setText("Forecast: " + w.getTemperatureDisplayText(), TextView.BufferType.SPANNABLE);
                        }else {
                            tvContent.setText("" + w.getTemperatureDisplayText(), TextView.BufferType.SPANNABLE);
                        }

                        // Hiding the arrow and shrinking it to zero size lets the text use the
                        // popup's whole width.
                        image.setImageAlpha(0);
                        image.setImageDrawable(null);
                        image.getLayoutParams().width= 0;
                        image.getLayoutParams().height= 0;
                        image.requestLayout();
                        break;
                    case PRESSURE:
                        if(forecast){
                            tvContent.setText("Forecast: " + w.getPressureDisplayText(), TextView.BufferType.SPANNABLE);
                        }else {
                            tvContent.setText("" + w.getPressureDisplayText(), TextView.BufferType.SPANNABLE);
                        }

                        image.setImageDrawable(null);
                        image.getLayoutParams().width= 0;
                        image.getLayoutParams().height= 0;
                        image.requestLayout();
                        break;
                    default:
                        if(forecast){
                            tvContent.setText("Forecast: " + w.getDisplayText(), TextView.BufferType.SPANNABLE);
                        }else {
                            tvContent.setText("" + w.getDisplayText(), TextView.BufferType.SPANNABLE);
                        }
                        image.setImageBitmap(w.windArrowBMP());
                        break;

                }

            }
        }

        /**
         * Computed once on first use and then reused: centred on the point horizontally and placed
         * 40 pixels above the popup's own height.
         */
        @Override
        public MPPointF getOffset() {

            if(mOffset == null) {
                // center horizontally, above the point
                mOffset = new MPPointF(-(getWidth() / 2), -getHeight() - 40);
            }

            return mOffset;
        }

    }


}
