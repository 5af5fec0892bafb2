/*
 * Shows an animated rain radar: a background, a locations layer and a legend stay fixed under a
 * rain layer that cycles through downloaded frames. onCreateView picks the radar (a stored index
 * into the state's radar list, or a global fallback), builds one radio button per area and posts
 * mUpdateTimeTask. That task starts a GetAllRadarFiles download with this fragment as listener.
 * onRadarFilesFound receives a map from layer names to local file paths, draws the fixed layers
 * and starts animateImages, which reposts itself. The refresh item, an area change and a radar
 * picked from RadarListView all cancel and repost the same download task.
 */
package com.p4g.WeatherLibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BomRadar extends Fragment implements GetAllRadarFiles.OnRadarAllFilesListener , RadarListView.OnListFragmentInteractionListener {
    public static String TAG = "BOMRadar";
    String stateName;

    private OnFragmentInteractionListener mListener;
    /**
     * Holds this fragment as the download listener, set in onCreate, so code inside the anonymous
     * runnables can pass the outer instance to GetAllRadarFiles.
     */
    GetAllRadarFiles.OnRadarAllFilesListener me;
    ImageView backgroundImage;
    ImageView locationsImage;
    ImageView rainImage;
    ImageView legendImage;

    /**
     * mHandler schedules the download task and animationHandler the frame loop; each is bound to
     * the looper of the thread that constructs the fragment.
     */
    public Handler mHandler = new Handler();
    public Handler animationHandler = new Handler();
    /**
     * Area whose images are loaded; it stays null until the first download, which defaults it to
     * the radar's first area.
     */
    RadarArea radarAreaSelected;
    Radar radar;
    int radarSelected;
    RadioGroup radarSizes;
    /**
     * Map from the last completed download; animateImages reads the rain frame paths from it.
     */
    Map<String,String> fileNames;
    Context mContext;
    /**
     * imageShown is the index of the next rain frame to draw; areaShown is the 1-based position of
     * the area button that is checked when the buttons are built.
     */
    int imageShown=0;
    int areaShown=1;

    public BomRadar() {
        // Required empty public constructor
    }

    /**
     * The state name is kept in a field; it chooses which radars are offered and is passed on to
     * the radar list.
     */
    public static BomRadar newInstance(String state) {
        BomRadar mainView = new BomRadar();
        mainView.stateName=state;
        return mainView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context and the listener are captured here because both runnables and showRadars use
        // them later.
        mContext=getContext();
        me=this;
        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Rain Radar");
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels any queued download and the pending frame change.
        mHandler.removeCallbacks(mUpdateTimeTask);
        animationHandler.removeCallbacks(animateImages);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.bom_radar_view, container, false);
        backgroundImage=(ImageView) v.findViewById(R.id.radar_image);
        locationsImage=(ImageView) v.findViewById(R.id.location_image);
        legendImage=(ImageView) v.findViewById(R.id.radar_legend);
        rainImage=(ImageView) v.findViewById(R.id.rain_image);
        radarSizes=(RadioGroup) v.findViewById(R.id.radioButtons);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The stored value is used as an index into the state's radar list;
        // onListFragmentInteraction writes it.
        radarSelected=settings.getInt(getString(R.string.radar_town), 0);
        // radar survives a recreated view, such as the return from the radar list, so the
        // preference is only read when no radar has been chosen yet.
        if (radar==null) {
            ArrayList<Radar> radars = WeatherGlobalData.getInstance().findRadarsForStateName(stateName);
            // With no radars for the state, the first town of the first global radar entry is used
            // instead.
            if (radars != null && radars.size() > 0)
                radar = radars.get(radarSelected);
            else
                radar = WeatherGlobalData.getInstance().radarURLs.get(0).towns.get(0);
        }

        if (getActivity() != null && ((AppCompatActivity)getActivity()).getSupportActionBar() != null)
            ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(radar.name);
        if (radar!=null) {
            mHandler.removeCallbacks(mUpdateTimeTask);
            // Removing the callback first keeps at most one download queued; a zero delay runs it
            // on the handler's next pass through the message loop.
            mHandler.postDelayed(mUpdateTimeTask, 0L);

            Log.d("DEBUG","on create view");
            // areaCount ends the removal loop equal to the original child count, or 1 if there
            // were none. With one child in the layout, the first area button added is at position
            // 1, matches areaShown and is checked.
            int count=radarSizes.getChildCount();
            int areaCount;
            // Remove all but the last existing child; the counter carries on into the area loop
            for (areaCount=1;areaCount<count;areaCount++)
            {
                radarSizes.removeViewAt(0);
            }
            radarSizes.clearCheck();
            int groupSelectedID=0;
            // Buttons are inflated from a template and appended in radarAreas order.
            for(RadarArea item: radar.radarAreas)
            {
                RadioButton button=(RadioButton) this.getLayoutInflater().inflate(R.layout.radiobutton_template, null);
                button.setText(item.area);
                radarSizes.addView(button);
                if (areaCount==areaShown)
                    groupSelectedID=button.getId();
                areaCount++;
            }
            // The button is checked before the listener is set, so building the group does not
            // start an extra download.
            radarSizes.check(groupSelectedID);
            radarSizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // checkedId is the RadioButton selected
                    if (radar!=null) {
                        // The checked button's child index is used as the index into radarAreas;
                        // an index outside the list is ignored.
                        int groupIndex = radarSizes.indexOfChild(radarSizes.findViewById(checkedId));
                        if (groupIndex >= 0 && groupIndex < radar.radarAreas.size()) {
                            radarAreaSelected = radar.radarAreas.get(groupIndex);
                            mHandler.removeCallbacks(mUpdateTimeTask);
                            mHandler.postDelayed(mUpdateTimeTask, 0L);
                        }
                    }
                }
            });
        }

        // The loading panel stays visible until onRadarFilesFound hides it.
        v.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuinflater) {
        menuinflater.inflate(R.menu.rain_radar, menu);
        super.onCreateOptionsMenu(menu, menuinflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        settings.edit();

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        }
        if (itemId == R.id.refresh) {
            if (radar != null) {
                mHandler.removeCallbacks(mUpdateTimeTask);
                mHandler.postDelayed(mUpdateTimeTask, 0L);

            }
            return true;
        }
        if (itemId == R.id.changeradar) {
            showRadars(stateName);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Puts the radar list in the main container and adds it to the back stack; picking a radar
     * there pops back to this fragment.
     */
    private void showRadars(String state) {
        RadarListView mainView = RadarListView.newInstance(state);

        ((AppCompatActivity)mContext).getSupportFragmentManager().beginTransaction().
                replace(R.id.main_container, mainView, RadarListView.TAG)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Forwards the uri to mListener when one is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Both runnables are cancelled so neither touches views after detach.
        mHandler.removeCallbacks(mUpdateTimeTask);
        animationHandler.removeCallbacks(animateImages);
    }

    /**
     * Starts one download of the selected area's files; the result arrives in onRadarFilesFound.
     * The first run defaults the area to the radar's first one.
     */
    public Runnable mUpdateTimeTask = new Runnable() {

        public void run() {
            if (radar!=null) {
                if (radarAreaSelected==null)
                      radarAreaSelected=radar.radarAreas.get(0);
                new GetAllRadarFiles(mContext,me, radarAreaSelected);
                getView().findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            }
        }
    };



    @Override
    public void onRadarFilesFound(Map<String, String> fileNames) {
        Bitmap bmImg;
        Log.d("DEBUG","radar data found @" + fileNames.get("Background"));
        this.fileNames=fileNames;
        File file;
        // new File throws on a null path, so a map without a background entry ends the update
        // here. fileNames has already been replaced, but the images, the loading panel and the
        // animation stay as they were.
        try {
            file = new File(fileNames.get(GetAllRadarFiles.RadarFiles.BACKGROUND.mapName()));
        }
        catch (Exception e)
        {
            return;
        }
        if (file.exists()) {
            bmImg = BitmapFactory.decodeFile(file.getAbsolutePath());
            backgroundImage.setImageBitmap(bmImg);
        }
        file=new File(fileNames.get(GetAllRadarFiles.RadarFiles.LOCATIONS.mapName()));
        if (file.exists())
        {
            bmImg = BitmapFactory.decodeFile(file.getAbsolutePath());
            locationsImage.setImageBitmap(bmImg);
        }
        file=new File(fileNames.get(GetAllRadarFiles.RadarFiles.LEGEND.mapName()));
        if (file.exists())
        {
            bmImg = BitmapFactory.decodeFile(file.getAbsolutePath());
            legendImage.setImageBitmap(bmImg);
        }

        // getView returns null once the view is gone, so the panel is only hidden while the view
        // exists.
        if (getView() != null) {
            getView().findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        }
        // Removing before posting keeps a single frame loop running when downloads finish more
        // than once.
        animationHandler.removeCallbacks(animateImages);
        animationHandler.postDelayed(animateImages, 0L);
    }

    /**
     * Draws the frame at imageShown, advances the index and reposts itself, so it runs until it is
     * removed. Example: a map of 9 entries wraps when imageShown reaches 6, so it draws frames 0
     * to 5 with 1 s between them and waits 1.5 s after the last.
     */
    private Runnable animateImages = new Runnable() {

        public void run() {
            if (fileNames!=null && rainImage!=null) {
                Log.d("Debug", "the file name  " + fileNames.get(GetAllRadarFiles.RadarFiles.rainFiles(imageShown).mapName()));
                // When a frame's entry is missing, nothing is drawn but the index still advances.
                if (fileNames.get(GetAllRadarFiles.RadarFiles.rainFiles(imageShown).mapName()) != null) {
                    Bitmap bmImg = BitmapFactory.decodeFile(new File(fileNames.get(GetAllRadarFiles.RadarFiles.rainFiles(imageShown).mapName())).getAbsolutePath());
                    rainImage.setImageBitmap(bmImg);
                }
                imageShown++;
                // Pause longer on the last frame before restarting the loop
                if (imageShown>=fileNames.size()-3)
                {
                    imageShown=0;
                    animationHandler.postDelayed(animateImages, 1500);
                }
                else
                    animationHandler.postDelayed(animateImages, 1000);
            }
        }
    };

    /**
     * Called by the radar list: pops back to this fragment, switches to the chosen radar at its
     * first area and frame, and saves id under the key that onCreateView reads as a radar index.
     * It then reloads.
     */
    @Override
    public void onListFragmentInteraction(Radar item, int id) {
        if (item != null) {
            ((AppCompatActivity)mContext).getSupportFragmentManager().popBackStack();
            radar = item;
            imageShown=0;
            radarAreaSelected=radar.radarAreas.get(0);
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = settings.edit();
            editor.remove(getString(R.string.radar_town));
            editor.putInt(getString(R.string.radar_town), id).commit();
            mHandler.removeCallbacks(mUpdateTimeTask);
            mHandler.postDelayed(mUpdateTimeTask, 0L);
        }
    }


    /**
     * Receives interaction events from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
