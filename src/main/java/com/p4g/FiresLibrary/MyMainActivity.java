package com.p4g.FiresLibrary;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.LocationRequest;
import com.p4g.WeatherLibrary.GetWindData;

import java.util.ArrayList;

/**
 * Main screen. With two screens, selections fill the details pane. With one screen, a separate
 * activity is started.
 */
public class MyMainActivity extends AppCompatActivity
        implements MyMapView.OnMapSelectedListener,
        TwitterFragment.OnTweetSelectedListener,
        IncidentListFragment.Callbacks,
        ReadFires.OnFireDataListener,
        GetWindData.OnWindDataListener {

    private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
    private LocationRequest mLocationRequest;

    public int mThemeId = 0;

    /**
     * Matches the tag format FragmentPagerAdapter gives its pages. For example, viewId 5 and index
     * 2 give "android:switcher:5:2".
     */
    public static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FireGlobalData instance = null;
        if (savedInstanceState != null) {

            // Restore the theme id saved in the bundle.
            if (savedInstanceState.getInt("theme", -1) != -1) {
                mThemeId = savedInstanceState.getInt("theme");
                setTheme(mThemeId);
            }
            // Falls back to the singleton when nothing was saved or the parcel held null.
            instance = savedInstanceState.getParcelable("FireGlobalData");
        }
        if (instance == null) {
            instance = FireGlobalData.getInstance();
        }

        setContentView(R.layout.activity_my_main_weather);
        instance.getWantedFires();

    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM);
    }

    @Override

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the global data so onCreate can read it back after the activity is recreated.
        savedInstanceState.putParcelable("FireGlobalData", FireGlobalData.getInstance());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The detailmap item is hidden only in portrait. The null check covers a menu that lacks the
     * item.
     */
    public boolean onPrepareOptionsMenu (Menu menu)  {
        // Hide the map view options
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            MenuItem mapMI = menu.findItem(R.id.detailmap);
            if (mapMI != null) {
                mapMI.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onResume() {
        super.onResume();

        // Forces onPrepareOptionsMenu to run again, for example after an orientation change.
        invalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        FireGlobalData instance = FireGlobalData.getInstance();
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        catch (Exception e) {
            // Any exception during the permission check clears the stored location.
            instance.currentLocation = null;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * User has selected a fire, add or update the fire detail fragment in the details container.
     */
    public void onFireDetail(Fire fire) {
        getSupportActionBar();

        // Check the details container has the right fragment.
        FireData rFragment = null;
        // If details_container holds a different fragment type, the cast throws. The exception is
        // swallowed, rFragment stays null, and a new FireData replaces that fragment.
        try {
            rFragment= (FireData)getSupportFragmentManager().findFragmentById(R.id.details_container);
        }
        catch (Exception e) {
            // do nothing
        }

        if (rFragment == null) {
            FireData fireFragment = FireData.newInstance(fire);
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.details_container, fireFragment).commit();
            } catch (Exception e) {
                Log.d("DEBUG", "fire data didnt work");
            }
        } else {
            // A fire has been selected

            rFragment.updateFire(fire);
        }
    }

    @Override
    public void onFireSelected(Fire fire) {
        // Display full fire detail in detail pane.
        if (FireGlobalData.twoScreens()) {
            // A new fire selected whilst map active requires the map to select it
            MyMapView mapFragment = (MyMapView)
                    getSupportFragmentManager().findFragmentByTag("MAP");
            // When the map is in the details pane, the fire is selected on the map. Otherwise
            // mapShowing is cleared because the fire detail takes over the pane.
            if (mapFragment != null &&
                    FireGlobalData.getInstance().mapShowing == true) {
                mapFragment.selectIncident(fire);
            }
            else {
                FireGlobalData.getInstance().mapShowing = false;
                onFireDetail(fire);
            }
        } else {
            // open the detail activity
            Intent intent = new Intent(this, IncidentDetailActivity.class);
            intent.putExtra("Fire", fire);
            // Passes the current theme id, which is 0 (keep the default) when none was restored.
            intent.putExtra("theme", mThemeId);
            startActivity(intent);
        }

    }

    @Override
    public void onMapSelected() {
        Log.d("DEBUG", "map showing is "+FireGlobalData.getInstance().mapShowing);
        if (FireGlobalData.twoScreens()) {

            FireGlobalData.getInstance().mapShowing = true;

            // Display the google map, reusing the map fragment stored under the tag MAP.
            MyMapView mapFragment = (MyMapView)
                    getSupportFragmentManager().findFragmentByTag("MAP");
            // Reuses the fragment tagged "MAP". Replacing with the same tag keeps it findable by
            // onFireSelected and onWindDataFound.
            if (mapFragment == null) {
                // create a new map
                mapFragment = MyMapView.newInstance(1);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mapFragment, "MAP").commit();

        } else {
            // open the map activity

            FireGlobalData.getInstance().mapShowing = true;

            Intent intent = new Intent(this, MapActivity.class);
            intent.putExtra("theme", mThemeId);
            startActivity(intent);
        }
        Log.d("DEBUG", "map showing 2 is "+FireGlobalData.getInstance().mapShowing);

    }
    @Override

    public void onMapSelected(Fire fire) {
        // The fire argument is ignored; the map opens the same way as with no fire.
        onMapSelected();
    }

    @Override
    /**
     * The user has selected a tweet to detail.  Determine if it is in two screen mode.  If it is replace the
     * details container.
     */
    public void onTweetSelected(String url) {
        // Two screen replace the details fragment.    Otherwise start the detail activity.
        if (FireGlobalData.twoScreens()) {
            TwitterDetailView twitterDetailView = null;
            try {
            // Same pattern as onFireDetail: a fragment of another type makes the cast throw,
            // leaving null, so a new TwitterDetailView is added.
            twitterDetailView = (TwitterDetailView)getSupportFragmentManager().findFragmentById(R.id.details_container);
            }
            catch (Exception e) {
                // ignore this error
            }
            if (twitterDetailView == null) {
                // Nothing in the twitter detail container yet ... so add a new one.
                TwitterDetailView tweetFragment = TwitterDetailView.newInstance(url);
                getSupportFragmentManager().beginTransaction().replace(R.id.details_container, tweetFragment).commit();
            }
            else {
                // update the tweet detail view
                twitterDetailView.updateTwitter(url);
            }
        }
        else {
            // start the detail activity
            Intent tweetintent = new Intent(this, TwitterDetailActivity.class);
            tweetintent.putExtra("url", url);
            tweetintent.putExtra("theme", mThemeId);
            startActivity(tweetintent);
        }
    }

    /**
     * Filter checkbox handler. It stores the checked state under GOING, SAFE, OTHER or MFB in this
     * activity's private preferences. An unknown id writes under "nothing".
     */
    View.OnClickListener changeFilter = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.d("DEBUG", "change filter");

            CheckBox cb = (CheckBox)view;
            SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();

            String pref = "nothing";

            // Place the filter setting in the shared preferences
            int id = view.getId();
            if (id == R.id.Going) {
                pref="GOING";
            } else if (id == R.id.Safe) {
                pref="SAFE";
            } else if (id == R.id.Other) {
                pref="OTHER";
            } else if (id == R.id.MFB) {
                pref="MFB";
            }
            editor.remove(pref);
            editor.putBoolean(pref, cb.isChecked());
            editor.commit();

         }

    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        // The maplist item toggles the map. If the map is showing with two screens, only the flag
        // is cleared and super handles the item. Otherwise the map is shown and the flag is set.
        if (id == R.id.maplist) {
            FireGlobalData fireGlobalData = FireGlobalData.getInstance();

            if (fireGlobalData.mapShowing == true && FireGlobalData.twoScreens()) {
                // map was showing, so mark it as no longer showing
                if (FireGlobalData.twoScreens()) {
                    Log.d("DEBUG", "details selected - mymainactivity");
                    fireGlobalData.mapShowing = false;
                }

                return super.onOptionsItemSelected(item);
            }
            onMapSelected ();
            FireGlobalData.getInstance().mapShowing = true;
            // Rebuilds the menu so it reflects the new map state.
            invalidateOptionsMenu();
            return true;
        }
        else {

            // If no option has been selected let super handle it
          return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onFireDataFound(ArrayList<Fire> myFires) {

        // Only null stops here. An empty list is still passed to the map.
        if (myFires ==null) {
            // no fires returned ... so nothing to display on the map
            return;
        }

        // Fires go to the fragment in content_map_frag, not the one tagged "MAP".
        MyMapView mapFragment = (MyMapView)
                getSupportFragmentManager().findFragmentById(R.id.content_map_frag);
        if (mapFragment != null) {
            // The map fragment has been constructed, so add the fires to it.
            mapFragment.mapFiresFound(myFires);
        }

    }

    @Override
    public void onWindDataFound() {
        // Wind data goes only to the map fragment tagged "MAP". With no such fragment it is
        // dropped.
        MyMapView mapFragment = (MyMapView) this.getSupportFragmentManager().findFragmentByTag("MAP");
        if (mapFragment !=null) {
            mapFragment.windDataReceived();
        }
    }
}
