/*
 * Hosts the main screen: a navigation drawer whose entries swap fragments into the main container,
 * plus a second pane for the map or item details when the layout has a details container. A
 * handler-driven timer fetches fire data, and alert data when the app type needs it. The result
 * callbacks store the lists in the global singletons, send local update broadcasts and schedule
 * the next fetch after the RefreshTime preference in minutes. onResume starts the timer and
 * location work and onPause cancels them. Location fixes are copied into the fire and weather
 * globals and broadcast when new, forced, or over 100 metres from the last; selection callbacks
 * from lists, map and notifications decide per layout where details go.
 */
package com.p4g.VICFires;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.FireNotification;
import com.p4g.FiresLibrary.IncidentListFragment;
import com.p4g.FiresLibrary.InfoFragment;
import com.p4g.FiresLibrary.MapSelectionDialog;
import com.p4g.FiresLibrary.NotificationList;
import com.p4g.FiresLibrary.ReadFires;
import com.p4g.FiresLibrary.SettingsActivity;
import com.p4g.FiresLibrary.TwitterDetailView;
import com.p4g.FiresLibrary.TwitterFragment;
import com.p4g.FiresLibrary.WatchZone;
import com.p4g.FiresLibrary.WatchZoneFragment;
import com.p4g.FiresLibrary.WatchZoneList;
import com.p4g.WeatherLibrary.BomRadar;
import com.p4g.WeatherLibrary.WeatherGlobalData;
import com.p4g.WeatherLibrary.Wind;
import com.p4g.WeatherLibrary.WindDetailView;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * mTwoPane is set in onCreate from whether the inflated layout has a details container, and every
 * selection callback branches on it. FireGlobalData.mapShowing is the shared flag recording
 * whether the map currently occupies a pane; it is read and written across these callbacks,
 * selectItem and the options menu.
 */
public class VicMainActivity extends AppCompatActivity implements
        NavigationView.OnNavigationItemSelectedListener,
        AlertListFragment.OnAlertSelectedListener,
        IncidentListFragment.Callbacks,
        TwitterFragment.OnTweetSelectedListener,
        VicMapView.OnMapSelectedListener, ReadFires.OnFireDataListener, GetAlertData.OnAlertDataListener,
        VicMapClick.Callbacks, WatchZoneList.OnWatchZoneSelectedListener,
        NotificationList.OnNotificationSelectedListener, OnMapsSdkInitializedCallback {
    public static String TAG = "VicMainActivity";
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult matches on it to know
     * the result belongs to the fine-location request.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    Intent mServiceIntent;
    public int mThemeId = -1;
    /**
     * Set to the activity itself in onCreate; the refresh task and the broadcasts use it, so it
     * must be assigned before onResume posts the first refresh.
     */
    public Context mContext;
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper. It only carries mUpdateTimeTask, and every scheduling path removes pending copies
     * first, so at most one fetch is queued.
     */
    public Handler mHandler = new Handler();
    /**
     * Reuses fragments keyed by drawer title, so returning to a drawer entry shows the same
     * instance with its state. onCreate seeds it with the incident list under the Current Fires
     * title.
     */
    private Map<String, Fragment> fragmentCache;
    /**
     * Drawer rows in the order given by DrawerOptions.reqOptions(); a position passed to
     * selectItem indexes this list, and its titles are the cache keys.
     */
    private ArrayList<MenuList> drawerTitles;
    /**
     * Theme and icon preferences as read in onCreate; onResume compares the stored preferences
     * against these and restarts the activity when either differs.
     */
    private String myTheme;
    private String myIcons;
    private DrawerListAdapter drawerListAdapter;
    public boolean mTwoPane;
    private FirebaseAnalytics mFirebaseAnalytics;
    private MyFirebaseMessagingService mSensorService;
    // Keys for storing activity state in the Bundle.
    protected final static String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";

    // The entry point to the Fused Location Provider.
    private FusedLocationProviderClient mFusedLocationClient;

    // Stores parameters for requests to the FusedLocationProviderApi.
    private LocationRequest mLocationRequest;

    // Callback for Location events.
    private LocationCallback mLocationCallback;

    // Tracks whether location updates should be requested.
    private Boolean mRequestingLocationUpdates;

    protected final static int REQUEST_CHECK_SETTINGS = 1;

    // Helper component that ties the action bar to the navigation drawer.
    public ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private static final String STATE_SELECTED_NAVIGATION_ITEM = "vicselected_navigation_item";

    /**
     * Starts one fetch of fire data from the URL held by FireGlobalData, plus alert data when the
     * app type needs it. The activity implements the data listeners, and onFireDataFound posts
     * this task again, which forms the refresh cycle.
     */
    public Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            new GetVicFireData(mContext, FireGlobalData.getInstance().getFireURL());
            if (App.appType.alertDataRequired()) {
                new GetAlertData(mContext);
            }
        }
    };

    /**
     * Lets other components force a refresh through the local broadcast action registered in
     * onResume. It goes through refreshFires, so a recent non-empty fire list only restarts the
     * timer instead of fetching at once.
     */
    private BroadcastReceiver refreshAllData = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("DEBUG", "fire data found in receiver");
            refreshFires();
        }
    };

    /**
     * Shows an alert in the details pane. If the fragment there is not an AlertView, the cast
     * throws ClassCastException, which the catch swallows, so alertView stays null and a new
     * AlertView replaces it. An existing AlertView is updated in place without any transaction.
     */
    public void onAlertDetail(Alert alert) {
        getSupportActionBar();
        FragmentManager fm = getSupportFragmentManager();
        AlertView alertView = null;

        try {
            alertView = (AlertView) fm.findFragmentById(R.id.details_container);
        } catch (Exception e) {
            // do nothing
        }
        if (alertView == null) {
            alertView = AlertView.newInstance(alert);

            getSupportFragmentManager().beginTransaction().replace(R.id.details_container, alertView).commit();
        } else {
            alertView.updateAlert(alert);
        }
    }

    /**
     * In two-pane mode a visible map selects the alert itself; otherwise mapShowing is cleared and
     * the alert goes to the details pane. In single-pane mode the AlertView replaces the main
     * container on the back stack so Back returns to the list, and the drawer indicator is turned
     * off to show the up arrow until onBackPressed turns it back on.
     */
    @Override
    public void onAlertSelected(Alert alert) {
        if (mTwoPane) {
            VicMapView mapView = (VicMapView) getSupportFragmentManager()
                    .findFragmentByTag(VicMapView.TAG);
            Log.d("DEBUG", "onAlertSelected map frag - " + mapView);
            if (mapView != null && mapView.isVisible()) {
                mapView.selectAlert(alert);
            } else {
                FireGlobalData.getInstance().mapShowing = false;
                onAlertDetail(alert);
            }
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            AlertView alertView = AlertView.newInstance(alert);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, alertView)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * fireData is filled only when two-pane mode has no map showing and the details pane already
     * holds a FireData; then that fragment is updated in place. In every other case, including
     * two-pane mode with the map showing after showFire, a new FireData replaces the main
     * container and goes on the back stack.
     */
    public void onFireDetail(Fire fire) {
        FragmentManager fm = getSupportFragmentManager();
        FireData fireData = null;

        if (mTwoPane) {
            VicMapView mapView = (VicMapView) getSupportFragmentManager()
                    .findFragmentByTag(VicMapView.TAG);
            Log.d("DEBUG", "onFireSelected map frag - " + mapView);

            if (mapView != null && FireGlobalData.getInstance().mapShowing) {
                mapView.showFire(fire);
            } else {
                FireGlobalData.getInstance().mapShowing = false;
                // A fragment of another type in the details pane makes this cast throw
                // ClassCastException, which leaves fireData null.
                try {
                    fireData = (FireData) fm.findFragmentById(R.id.details_container);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (fireData == null) {
            fireData = FireData.newInstance(fire);

            // A failed commit, such as one after the activity state was saved, is only logged and
            // no details are shown.
            try {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fireData)
                        .addToBackStack(null).commit();
            } catch (Exception e) {
                Log.d("DEBUG", "fire data didnt work");
            }
        } else {
            fireData.updateFire(fire);
        }
    }

    /**
     * Two-pane mode with the map showing selects the fire on the map; otherwise onFireDetail
     * decides where the details go. Single-pane mode pushes a FireData onto the back stack.
     */
    @Override
    public void onFireSelected(Fire fire) {
        if (mTwoPane) {
            VicMapView mapView = (VicMapView) getSupportFragmentManager()
                    .findFragmentByTag(VicMapView.TAG);

            if (mapView != null && FireGlobalData.getInstance().mapShowing) {
                mapView.selectIncident(fire);
            } else {
                FireGlobalData.getInstance().mapShowing = false;
                onFireDetail(fire);
            }
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            FireData fireData = FireData.newInstance(fire);
            // commitAllowingStateLoss lets the transaction go through even after the activity
            // state was saved, where plain commit would throw; the change can then be lost if the
            // activity is recreated.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fireData)
                    .addToBackStack(null).commitAllowingStateLoss();
        }
    }

    @Override
    public void onWindSelected(Wind item) {
        if (mTwoPane) {
        } else {
            // In single-pane mode the wind detail is pushed onto the back stack, created with a
            // null first argument and the selected item.
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            WindDetailView windView = WindDetailView.newInstance(null, item);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, windView)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Two-pane mode reuses a TwitterDetailView already in the details pane and updates its text;
     * any other fragment there makes the cast throw, which is caught, and a new view replaces it
     * without a back-stack entry. Single-pane mode pushes a new view onto the back stack.
     */
    @Override
    public void onTweetSelected(String text) {
        if (mTwoPane) {
            TwitterDetailView twitterView = null;
            FragmentManager fm = getSupportFragmentManager();

            try {
                twitterView = (TwitterDetailView) fm.findFragmentById(R.id.details_container);
            } catch (Exception e) {
                // do nothing
            }
            if (twitterView == null) {
                twitterView = TwitterDetailView.newInstance(text);
                fm.beginTransaction().replace(R.id.details_container, twitterView).commit();
            } else {
                twitterView.updateTwitter(text);
            }
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            TwitterDetailView tweetView = TwitterDetailView.newInstance(text);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                    tweetView).addToBackStack(null).commit();
        }
    }

    /**
     * When the map is showing in two-pane mode, the zone is selected on the map and nothing else
     * happens. In every other case a WatchZoneFragment is pushed onto the back stack in the main
     * container; two-pane mode first clears mapShowing.
     */
    @Override
    public void onWatchZoneSelected(WatchZone watchZone) {
        if (mTwoPane) {
            // if the map is showing, select the zone on it
            VicMapView mapView = (VicMapView) getSupportFragmentManager()
                    .findFragmentByTag(VicMapView.TAG);

            if (mapView != null && FireGlobalData.getInstance().mapShowing) {
                mapView.selectZone(watchZone);
                return;
            } else {
                FireGlobalData.getInstance().mapShowing = false;
            }
        }

        mDrawerToggle.setDrawerIndicatorEnabled(false);
        WatchZoneFragment watchZoneFragment = WatchZoneFragment.newInstance(watchZone);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                watchZoneFragment).addToBackStack(null).commit();
    }

    /**
     * A notification whose fire instance is no longer available shows a toast instead of opening
     * FireData.
     */
    @Override
    public void onFireNotificationSelected(FireNotification fire) {
        // display a fire notification
        if (fire.getFireInstance() != null) {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            FireData fireData = FireData.newInstance(fire.getFireInstance());
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                    fireData).addToBackStack(null).commit();
        } else {
            Toast.makeText(mContext, "Fire information is unavailable. " +
                    "Information may have expired", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Lets the system pop first, then decides the drawer indicator from what remains: an empty
     * back stack, or a top entry named Main, brings the hamburger back. invalidateOptionsMenu
     * makes the menu rebuild for the screen now on top.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        invalidateOptionsMenu();

        if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            FragmentManager.BackStackEntry backEntry =
                    getSupportFragmentManager().getBackStackEntryAt(
                            getSupportFragmentManager().getBackStackEntryCount() - 1);

            if (backEntry.getName() != null && backEntry.getName().contentEquals("Main")) {
                mDrawerToggle.setDrawerIndicatorEnabled(true);
            }
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(true);
        }
    }

    /**
     * Passes the menu item id straight to selectItem as its position, then closes the drawer;
     * returning true marks the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Handle navigation view item clicks here.
        int id = menuItem.getItemId();
        selectItem(id);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Builds drawerTitles from the wanted DrawerOptions, picks each icon from the theme and icon
     * preferences, wires the list adapter and click listener, and creates mDrawerToggle. It must
     * run after setContentView, since it looks up the drawer views, and before any code that
     * touches mDrawerToggle.
     */
    private void setupDrawer() {
        drawerTitles = new ArrayList<MenuList>();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mycurrentTheme = prefs.getString(getString(R.string.theme), getString(R.string.darktheme));
        String currentIcons = prefs.getString(getString(R.string.icons),
                getString(R.string.newicons));

        for (DrawerOptions option : DrawerOptions.reqOptions()) {
            MenuList entry = new MenuList();
            entry.title = option.getValue();

            // The four branches reduce to getImage(isDark, isNewIcons); for example the dark theme
            // with classic icons gives getImage(true, false), which returns the classic fire
            // drawable for Current Fires and the white settings drawable for Settings.
            if (mycurrentTheme.contentEquals(getString(R.string.darktheme))) {
                if (currentIcons.contentEquals(getString(R.string.newicons))) {
                    entry.imageId = option.getImage(true, true);
                } else {
                    entry.imageId = option.getImage(true, false);
                }
            } else {
                if (currentIcons.contentEquals(getString(R.string.newicons))) {
                    entry.imageId = option.getImage(false, true);
                } else {
                    entry.imageId = option.getImage(false, false);
                }
            }
            drawerTitles.add(entry);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        ImageView appImage = (ImageView) findViewById(R.id.imageView);
        appImage.setImageDrawable(App.appType.logo());

        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        drawerListAdapter = new DrawerListAdapter(this, R.layout.drawerlist, drawerTitles);
        mDrawerList.setAdapter(drawerListAdapter);

        // Set the list's click listener
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        // The app name resource serves as both the open and the close accessibility description;
        // the overrides below only defer to the base class.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                mDrawerLayout,         /* DrawerLayout object */
                R.string.app_name,     /* "open drawer" description */
                R.string.app_name      /* "close drawer" description */
        ) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.setDrawerIndicatorEnabled(true);

        // get version name
        TextView textView = findViewById(R.id.app_version_name);
        String mainTitle = App.appType.appTitle();

        // Stays empty when the package lookup fails, so the label falls back to the app title
        // alone; otherwise the label is the title followed by " - Version " and the version name.
        String versionName = "";

        try {
            android.content.pm.PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = " - Version " + pInfo.versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        }

        textView.setText(mainTitle + versionName);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (mDrawerToggle != null) {
            // Sync the toggle state after onRestoreInstanceState has occurred.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DEBUG", "and gone");

    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the refresh timer, the refresh receiver and the location updates while in the
        // background. onResume registers the receiver again, restarts the timer via refreshFires
        // and starts the location updates again.
        mHandler.removeCallbacks(mUpdateTimeTask);
        LocalBroadcastManager.getInstance(VicMainActivity.this).unregisterReceiver(refreshAllData);
        // Both are null until setupLocationServices has run with permission granted, so the check
        // avoids removing updates that were never requested.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Registers the refresh receiver, restarts the activity if the theme or icon preference
     * changed since onCreate, starts location work when permission was granted, and resumes the
     * fetch timer.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshAllData, new
                IntentFilter("UpdateALlData"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String mycurrentTheme = prefs.getString(getString(R.string.theme),
                getString(R.string.darktheme));

        // finish plus startActivity with the same intent recreates the screen, so setTheme and
        // setupDrawer run again with the new preference values.
        if (!mycurrentTheme.contentEquals(myTheme)) {
            Intent i = getIntent();
            finish();
            startActivity(i);
        }

        String currentIcons = prefs.getString(getString(R.string.icons),
                getString(R.string.newicons));

        if (!currentIcons.contentEquals(myIcons)) {
            Intent i = getIntent();
            finish();
            startActivity(i);
        }

        // mRequestingLocationUpdates is assigned in onCreate before this first runs.
        // setupLocationServices builds a new client and callback on each resume, matching onPause
        // removing the old updates.
        if (mRequestingLocationUpdates) {
            setupLocationServices();
        }
        MyFirebaseMessagingService.requestCode = 0;

        // lets refresh the fires
        refreshFires();
    }

    /**
     * Cancels any pending fetch, then either fetches at once or waits out the refresh interval. An
     * immediate fetch happens when the data is stale or the list is empty; a recent non-empty list
     * with RefreshTime 0 leaves no timer at all.
     */
    private void refreshFires() {
        mHandler.removeCallbacks(mUpdateTimeTask);

        if (FireGlobalData.getInstance().fireUpdatedRecently() &&
                FireGlobalData.getInstance().getAllFires().size() >= 1) {
            //start remainder of timer
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int refreshTime = prefs.getInt("RefreshTime", 0);

            if (refreshTime > 0) {
                // RefreshTime is in minutes; a value of 5 gives 5 * 1000 * 60 = 300000 ms.
                mHandler.postDelayed(mUpdateTimeTask, refreshTime * 1000 * 60);
            }
        } else {
            // A zero delay still goes through the handler queue, so the fetch starts after the
            // current lifecycle callback returns rather than inside it.
            mHandler.postDelayed(mUpdateTimeTask, 0);
        }
    }

    /**
     * On a large-screen configuration the activity restarts, so onCreate checks for the details
     * container again and rebuilds the panes for the new layout; other configurations keep the
     * current activity.
     */
    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (getResources().getBoolean(R.bool.large)) {
            Intent i = getIntent();
            finish();
            startActivity(i);
        }
    }

    /**
     * Forces a fetch now and drops any pending scheduled one, so only one run is queued.
     */
    public void onRefresh() {
        mHandler.removeCallbacks(mUpdateTimeTask);
        mHandler.postDelayed(mUpdateTimeTask, 0);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the screen in dependency order: preferences and theme first, then the layout, then
     * setupDrawer before any use of mDrawerToggle, then the panes, whose two-pane flag is derived
     * from the inflated layout, and finally the permission check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Requests the latest map renderer; the outcome arrives in onMapsSdkInitialized on this
        // activity.
        MapsInitializer.initialize(this, MapsInitializer.Renderer.LATEST, this);

        // Enables edge-to-edge behavior
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        EdgeToEdge.enable(this);

        // The field is a boxed Boolean, so it gets a value here before any path unboxes it; the
        // real permission state is stored at the end of onCreate.
        mRequestingLocationUpdates = false;

        mContext = this;

        // Without an action bar these calls throw NullPointerException, which is swallowed so
        // creation continues.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
            //  do nothing
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        myTheme = prefs.getString(getString(R.string.theme), getString(R.string.darktheme));
        // The theme is set before the layout is inflated, so its views take it.
        setTheme(myTheme.contentEquals(getString(R.string.darktheme)) ? R.style.MyDarkTheme : R.style.MyLightTheme);
        setContentView(R.layout.activity_my_main);
        View drawer = findViewById(R.id.drawer_layout);
        Boolean isLightTheme = true;

        // The drawer background follows the theme: black for the dark theme, white for any other
        // value.
        if (myTheme.contentEquals(getString(R.string.darktheme))) {
            drawer.setBackgroundColor(Color.BLACK);
            isLightTheme = false;
        } else {
            drawer.setBackgroundColor(Color.WHITE);
            isLightTheme = true;
        }

        setupDrawer();
        // Captured after setupDrawer for the restart comparison in onResume.
        myIcons = prefs.getString(getString(R.string.icons), getString(R.string.newicons));

        // A fresh cache on every creation; after recreation only the restored incident list is put
        // back into it.
        fragmentCache = new HashMap<String, Fragment>();
        Boolean mapShowing = false;

        GlobalData global = null;
        FireGlobalData fireGlobal = null;

        // After recreation the fragment manager brings fragments back itself, so this branch
        // normalises what was restored instead of adding new fragments.
        if (savedInstanceState != null) {
            mapShowing = savedInstanceState.getBoolean("HamburgerShown");
            try {
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);

                // Any restored screen other than the incident list is dropped: the back stack is
                // cleared, the fragment removed and the removal executed, then the tagged incident
                // list, or a new one, becomes the base screen. Any exception here leaves whatever
                // the fragment manager restored.
                if (fragment != null && !(fragment instanceof VicIncidentListFragment)) {
                    VicIncidentListFragment incidentList = (VicIncidentListFragment)
                            getSupportFragmentManager().findFragmentByTag(VicIncidentListFragment.TAG);

                    if (incidentList == null) {
                        incidentList = VicIncidentListFragment.newInstance(0);
                    }

                    getSupportFragmentManager().popBackStackImmediate(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().remove(fragment).commit();
                    // Applies the removal now, so it is done before the incident list is put into
                    // the same container.
                    getSupportFragmentManager().executePendingTransactions();

                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                                    incidentList, VicIncidentListFragment.TAG)
                            .commit();
                    fragmentCache.put(DrawerOptions.CURRENT.getValue(), incidentList);
                }
            } catch (Exception e) {
                // do nothing
            }
            mDrawerToggle.setDrawerIndicatorEnabled(true);

            global = savedInstanceState.getParcelable("GlobalData");
            fireGlobal = savedInstanceState.getParcelable("FireGlobalData");

            // The details container exists only in the two-pane layout, so its presence sets
            // mTwoPane; in two-pane mode the map is put back in that pane and mapShowing is set.
            if (findViewById(R.id.details_container) != null) {
                mTwoPane = true;
                mDrawerToggle.setDrawerIndicatorEnabled(true);
                VicMapView mapView = (VicMapView)
                        getSupportFragmentManager().findFragmentByTag(VicMapView.TAG);
                FireGlobalData.getInstance().mapShowing = true;

                if (mapView == null) {
                    mapView = VicMapView.newInstance(0);

                    getSupportFragmentManager().beginTransaction().add(R.id.details_container, mapView, VicMapView.TAG)
                            .commit();
                } else {
                    // An existing map is removed and put back under its tag after the back stack
                    // is cleared, so it is shown again in the details pane.
                    getSupportFragmentManager().popBackStackImmediate(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getSupportFragmentManager().beginTransaction().remove(mapView).commit();
                    getSupportFragmentManager().executePendingTransactions();

                    getSupportFragmentManager().beginTransaction().replace(R.id.details_container,
                                    mapView, VicMapView.TAG)
                            .commit();
                }
            } else {
                // The single-pane layout has no details pane, so a fragment the manager restored
                // for that container is removed.
                mTwoPane = false;
                Fragment map = getSupportFragmentManager().
                        findFragmentById(R.id.details_container);

                if (map != null) {
                    //Remove the fragment
                    getSupportFragmentManager().beginTransaction().remove(map).commit();
                }
            }
        } else {
            // display the incident list as the base screen
            VicIncidentListFragment incidentList = VicIncidentListFragment.newInstance(0);
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, incidentList, IncidentListFragment.TAG)
                    .commit();
            // Seeding the cache means picking Current Fires in the drawer shows this same instance
            // again.
            fragmentCache.put(DrawerOptions.CURRENT.getValue(), incidentList);

            // On first launch a two-pane layout gets a new map in the details pane, so mapShowing
            // starts true.
            if (findViewById(R.id.details_container) != null) {
                mTwoPane = true;
                VicMapView mapView = VicMapView.newInstance(0);

                getSupportFragmentManager().beginTransaction().add(R.id.details_container, mapView,
                                VicMapView.TAG)
                        .commit();
                FireGlobalData.getInstance().mapShowing = true;
            }
        }

        if (global == null) {
            GlobalData.getInstance();
        }

        if (fireGlobal == null) {
            FireGlobalData.getInstance();
        }

        // A launch whose Type extra is FireNotification opens the notification list on top of the
        // base screen, so Back returns to the incident list.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("Type") != null) {
                // valid intent
                String type = getIntent().getStringExtra("Type");

                if (type != null && type.contentEquals("FireNotification")) {
                    NotificationList notificationList = NotificationList.newInstance(1);
                    getSupportFragmentManager().beginTransaction().replace(R.id.main_container,
                            notificationList).addToBackStack(null).commit();

                }
            }
        }

        // Use the WindowInsetsCompat type to handle window insets in
        // a backward-compatible manner

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main_container),
                (view, insets) -> {
                    // Get the Window Inset of the system bars
                    int bottomInset = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()).bottom;

                    int topInset = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()).top;
                    // Apply the top and bottom insets as padding to the view.
                    view.setPadding(view.getPaddingLeft(), topInset,
                            view.getPaddingRight(), bottomInset);

                    // The insets are returned as received, not consumed; the padding above keeps
                    // left and right as they were and replaces only top and bottom with the
                    // system-bar sizes.
                    return insets;
                });

        // The navigation drawer gets the same top and bottom padding, so its content clears the
        // status and navigation bars under edge-to-edge drawing.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.nav_view),
                (view, insets) -> {
                    // Get the Window Inset of the system bars
                    int bottomInset = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()).bottom;

                    int topInset = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()).top;
                    // Apply the top and bottom insets as padding to the view.
                    view.setPadding(view.getPaddingLeft(), topInset,
                            view.getPaddingRight(), bottomInset);

                    return insets;
                });

        // May show the rationale dialog or the system permission request. False means location
        // waits for onRequestPermissionsResult; true lets onResume start location work.
        mRequestingLocationUpdates = checkLocationPermission();
    }

    /**
     * With the flag set, builds a new fused client and callback, then createLocationRequest checks
     * settings and starts updates. Without it, only re-checks permission, which can prompt again,
     * and stores the answer for the next call.
     */
    private void setupLocationServices() {
        if (mRequestingLocationUpdates) {
            // Initialize the FusedLocationClient.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

            // Initialize the LocationCallback.
            mLocationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult == null) {
                        return;
                    }

                    // One result can hold several fixes; each goes through updateLocation
                    // unforced, so only the first ever, or one far enough from the last stored
                    // location, is broadcast.
                    for (Location location : locationResult.getLocations()) {
                        updateLocation(location, false);
                    }
                }
            };

            createLocationRequest();
        } else {
            mRequestingLocationUpdates = checkLocationPermission();
        }
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it asks and returns false
     * at once; the answer comes later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                // ASKED counts how often the rationale dialog was shown; with times < 1 it appears
                // only once while the preference persists, and later rationale cases ask nothing.
                int times = prefs.getInt("ASKED", 0);

                if (times < 1) {
                    prefs.edit()
                            .putInt("ASKED", times + 1)
                            .apply();
                    // Show an explanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.

                    new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                            .setTitle("Location Permission")
                            .setMessage("For best results, please allow this app to access your location")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    //Prompt the user once explanation has been shown
                                    ActivityCompat.requestPermissions(VicMainActivity.this,
                                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                            MY_PERMISSIONS_REQUEST_LOCATION);
                                }
                            })
                            .create()
                            .show();
                }
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }

            return false;
        } else {
            //everything is fine
            return true;
        }
    }

    /**
     * Only the first entry is read because only one permission is requested. A grant sets the flag
     * and starts location work at once, without waiting for the next onResume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, start the location-related task.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        mRequestingLocationUpdates = true;
                        setupLocationServices();
                    }
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Stores whether the hamburger was showing; onCreate reads it back under the same key when
        // state is restored.
        state.putBoolean("HamburgerShown", mDrawerToggle.isDrawerIndicatorEnabled());
        super.onSaveInstanceState(state);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("DEBUG", "on Options - activity");

        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        int itemId = item.getItemId();
        // With the map already showing in two-pane mode, the map is put back into the details pane
        // under its tag and the event falls through to super; otherwise onMapSelected opens it and
        // the menu is rebuilt.
        if (itemId == R.id.mapalert || itemId == R.id.maplist) {
            FireGlobalData data = FireGlobalData.getInstance();

            //The user wants a map - which map is dependent on current view and mTwoPane
            if (data.mapShowing && mTwoPane) {
                VicMapView mapView = (VicMapView) getSupportFragmentManager()
                        .findFragmentByTag(VicMapView.TAG);

                if (mapView == null) {
                    mapView = VicMapView.newInstance(0);
                }

                getSupportFragmentManager().beginTransaction().replace(R.id.details_container, mapView,
                                VicMapView.TAG)
                        .commit();
            } else {
                // lets display a map
                onMapSelected();
                data.mapShowing = true;
                this.invalidateOptionsMenu();
                return true;
            }
        } else if (itemId == R.id.info) {
            Intent infointent = new Intent(this, VicInfo.class);
            startActivity(infointent);
            return true;
        } else if (itemId == android.R.id.home) {
            Log.d("DEBUG", "we are going home");
            onBackPressed();

            return true;
        } else if (itemId == R.id.inapp_alert || itemId == R.id.inapp_fire) {
            // In-app map from a detail screen: when two screens are shown, a new map goes in the
            // details pane and the fire or alert held in the shared globals is selected on it;
            // otherwise the matching onMapSelected overload opens the map for that item.
            FireGlobalData.getInstance().mapShowing = true;

            if (FireGlobalData.twoScreens()) {
                // put the map in the details view
                VicMapView mapFragment = VicMapView.newInstance(1);
                getSupportFragmentManager().beginTransaction().replace(R.id.details_container,
                        mapFragment, VicMapView.TAG).commit();

                if (itemId == R.id.inapp_fire) {
                    mapFragment.selectIncident(FireGlobalData.fire);
                } else {
                    mapFragment.selectAlert(GlobalData.alert);
                }
            } else {
                if (itemId == R.id.inapp_fire) {
                    onMapSelected(FireGlobalData.fire);
                } else {
                    onMapSelected(GlobalData.alert);
                }
            }
            return true;
        } else if (itemId == R.id.detailmap_fire) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // The stored map type picks where the fire map opens: 1 in the app, 2 in an external
            // app through a geo URI. Any other value, including the default 3 when nothing is
            // stored, returns false.
            int mapType = settings.getInt(MapSelectionDialog.MAPTYPE, 3);

            switch (mapType) {
                case 1: {
                    // show map in the app
                    FireGlobalData.getInstance().mapShowing = true;

                    if (FireGlobalData.twoScreens()) {
                        // put the map in the details view

                        VicMapView mapFragment = VicMapView.newInstance(1);

                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.details_container, mapFragment,
                                        VicMapView.TAG).commit();
                        mapFragment.selectIncident(FireGlobalData.fire);
                    } else {
                        onMapSelected(FireGlobalData.fire);
                    }

                    // After either choice the in-app and external entries are removed from this
                    // item's submenu.
                    item.getSubMenu().removeItem(R.id.inapp_fire);
                    item.getSubMenu().removeItem(R.id.exapp_fire);
                    return super.onOptionsItemSelected(item);
                }


                case 2: {
                    // show map in an external app
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse(
                                    "geo:0,0?q="
                                            + FireGlobalData.fire.latitude + "," +
                                            FireGlobalData.fire.longitude + " (" +
                                            FireGlobalData.fire.displayName() + ")"
                            )));

                    item.getSubMenu().removeItem(R.id.inapp_fire);
                    item.getSubMenu().removeItem(R.id.exapp_fire);
                    return super.onOptionsItemSelected(item);
                }

                default:
                    return false;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
        }
    }

    /**
     * Each row gets the MenuList icon and title for its position. A new row view is inflated on
     * every call, and a null entry leaves the layout's defaults.
     */
    private class DrawerListAdapter extends ArrayAdapter<MenuList> {
        private ArrayList<MenuList> items;

        public DrawerListAdapter(Context context, int textViewResourceId, ArrayList<MenuList> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.drawerlist, null);
            MenuList menu = items.get(position);

            if (menu != null) {
                ImageView image = (ImageView) view.findViewById(R.id.image);

                if (image != null) {
                    image.setImageResource(menu.imageId);
                }

                TextView item = (TextView) view.findViewById(R.id.title);
                item.setText(menu.title);
            }

            return view;
        }
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate of the package under TAG; any failure
     * only prints its stack trace.
     */
    private void getShaKey() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.p4g.VICFires", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.v(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.DEFAULT));

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the map, reusing the tagged fragment or creating one with argument 1. Two-pane mode
     * puts it in the details pane; single-pane mode puts it in the main container and hides the
     * hamburger. Either way the change goes on the back stack and mapShowing is set.
     */
    @Override
    public void onMapSelected() {
        VicMapView mapFragment = (VicMapView) getSupportFragmentManager()
                .findFragmentByTag(VicMapView.TAG);

        if (mapFragment == null) {
            mapFragment = VicMapView.newInstance(1);
        }

        int display;

        if (mTwoPane) {
            display = R.id.details_container;
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            display = R.id.main_container;
        }

        getSupportFragmentManager().beginTransaction().replace(display,
                        mapFragment, VicMapView.TAG)
                .addToBackStack(null).commit();
        FireGlobalData.getInstance().mapShowing = true;
    }

    /**
     * Places the map exactly as onMapSelected() does, then hands it the incident to select.
     */
    @Override
    public void onMapSelected(Fire incident) {
        VicMapView mapFragment = (VicMapView) getSupportFragmentManager()
                .findFragmentByTag(VicMapView.TAG);

        if (mapFragment == null) {
            mapFragment = VicMapView.newInstance(1);
        }

        int display;

        if (mTwoPane) {
            display = R.id.details_container;
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            display = R.id.main_container;
        }

        getSupportFragmentManager().beginTransaction().replace(display,
                        mapFragment, VicMapView.TAG)
                .addToBackStack(null).commit();
        FireGlobalData.getInstance().mapShowing = true;

        if (mapFragment != null) {
            mapFragment.selectIncident(incident);
        }
    }

    /**
     * Places the map exactly as onMapSelected() does, then hands it the alert to select.
     */
    @Override
    public void onMapSelected(Alert alert) {
        VicMapView mapFragment = (VicMapView) getSupportFragmentManager()
                .findFragmentByTag(VicMapView.TAG);

        if (mapFragment == null) {
            mapFragment = VicMapView.newInstance(1);
        }

        int display;

        if (mTwoPane) {
            display = R.id.details_container;
        } else {
            mDrawerToggle.setDrawerIndicatorEnabled(false);
            display = R.id.main_container;
        }

        getSupportFragmentManager().beginTransaction().replace(display,
                        mapFragment, VicMapView.TAG)
                .addToBackStack(null).commit();
        FireGlobalData.getInstance().mapShowing = true;

        if (mapFragment != null) {
            mapFragment.selectAlert(alert);
        }
    }

    /* The click listener for the drawer list items
       */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
            // The tapped list position indexes drawerTitles inside selectItem.
            selectItem(position);
        }
    }

    /* Select the drawer item corresponding to the position tapped by user
    */
    private void selectItem(final int position) {
        // Rebuilds the options menu for the screen about to be shown.
        invalidateOptionsMenu();

        Fragment fragment;
        mDrawerList.setItemChecked(position, true);

        // Single-pane mode drops every pushed detail screen so the drawer choice becomes the base
        // screen; two-pane mode keeps the back stack.
        if (!mTwoPane) {
            FragmentManager fm = getSupportFragmentManager();

            while (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
        }

        mDrawerLayout.closeDrawer(GravityCompat.START);

        // A cached fragment for the title is shown again as it was, with the title in the action
        // bar. In two-pane mode the details fragment is cast to a map, a failed cast leaves null
        // and a new map is put in, and mapShowing is set.
        if (fragmentCache != null) {
            fragment = fragmentCache.get(drawerTitles.get(position).title);

            if (fragment != null) {
                getSupportActionBar().setTitle(drawerTitles.get(position).title);

                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment)
                        .commit();

                if (mTwoPane) {
                    VicMapView mapView = null;
                    FragmentManager fm = getSupportFragmentManager();

                    try {
                        mapView = (VicMapView) fm.findFragmentById(R.id.details_container);
                    } catch (Exception e) {
                        // do nothing
                    }

                    if (mapView == null) {
                        Log.d("DEBUG", "no map fragment");
                        mapView = VicMapView.newInstance(0);
                    }

                    if (mapView != null) {
                        getSupportFragmentManager().beginTransaction().replace(R.id.details_container,
                                        mapView, VicMapView.TAG)
                                .commit();
                        FireGlobalData.getInstance().mapShowing = true;
                    }
                }

                return;
            }
        }

        // Without a cached fragment the title chooses which screen to build. Each new fragment is
        // cached under its title so later selections reuse it; Settings and Rate start another
        // activity and cache nothing.
        if (drawerTitles.get(position).title.contentEquals(DrawerOptions.CURRENT.getValue())) {
            //fire icon
            fragment = VicIncidentListFragment.newInstance(position);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, IncidentListFragment.TAG)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.WARNINGS.getValue())) {
            //Warning icon
            fragment = AlertListFragment.newInstance(position);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, AlertListFragment.TAG)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.Twitter.getValue())) {
            //Twitter
            fragment = TwitterFragment.newInstance(position);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, TwitterFragment.TAG)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.RADAR.getValue())) {
            //Radar
            fragment = BomRadar.newInstance(App.appType.shortName());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, BomRadar.TAG)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.DEFINITION.getValue())) {
            // Definition icon
            fragment = VicDefinitionFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment).commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.INFO.getValue())) {
            // Info
            fragment = InfoFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment).commit();
            fragmentCache.put(drawerTitles.get(position).title, fragment);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.SETTINGS.getValue())) {
            Intent settingIntent = new Intent(mContext, SettingsActivity.class);
            // Passes the theme read in onCreate under the Theme extra.
            settingIntent.putExtra("Theme", myTheme);
            startActivity(settingIntent);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.NOTIFICATIONS.getValue())) {
            WatchZoneList fireNotify = WatchZoneList.newInstance(1);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fireNotify)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, fireNotify);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.NOTIFICATIONLIST.getValue())) {
            NotificationList notifList = NotificationList.newInstance(1);
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, notifList)
                    .commit();
            fragmentCache.put(drawerTitles.get(position).title, notifList);
        } else if (drawerTitles.get(position).title.contentEquals(DrawerOptions.RATE.getValue())) {
            launchMarket();
        }
    }

    /**
     * Applies a changed RefreshTime: the pending fetch is cancelled and the next one is scheduled
     * a full interval from now, so 15 gives 900000 ms; 0 leaves no fetch scheduled.
     */
    public void onChangeRefresh() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int refreshTime = prefs.getInt("RefreshTime", 0);
        mHandler.removeCallbacks(mUpdateTimeTask);

        if (refreshTime > 0) {
            mHandler.postDelayed(mUpdateTimeTask, refreshTime * 1000 * 60);
        }
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Logs which renderer the maps SDK picked after the request made in onCreate.
        switch (renderer) {
            case LATEST:
                Log.d(TAG, "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d(TAG, "The legacy version of the renderer is used.");
                break;
        }
    }

    private void launchMarket() {
        // Opens the store listing for this package through a market URI; when no app handles it,
        // startActivity throws ActivityNotFoundException and a toast is shown instead.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unfortunately can't find Play Store", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A null list keeps the previous fire data and schedules no further fetch, which ends the
     * timer chain. The next fetch replaces any pending one, and is scheduled only while the
     * activity is resumed (onResume restarts the timer). The "FireUpdated" broadcast is sent
     * either way so listeners redraw.
     */
    @Override
    public void onFireDataFound(ArrayList<Fire> fires) {
        Log.d("DEBUG", "fire data found");
        // update timer
        if (fires != null) {
            Log.d("DEBUG", "We actually have a fire or two");

            FireGlobalData.getInstance().setFireData(fires);

            // Read through the app context's default preferences, which is the same default file
            // the activity reads elsewhere.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    FireGlobalData.getAppContext());
            int refreshTime = prefs.getInt("RefreshTime", 0);
            mHandler.removeCallbacks(mUpdateTimeTask);
            if (refreshTime > 0 && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                // With RefreshTime 10 the next fetch comes after 10 * 1000 * 60 = 600000 ms.
                mHandler.postDelayed(mUpdateTimeTask, refreshTime * 1000 * 60);
            }
        }

        Intent intent = new Intent("FireUpdated");
        // add data
        intent.putExtra("message", "Fire data updated");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        Log.d("DEBUG", "broadcast messenger sent for FireUpdated");
    }

    @Override
    public void onAlertDataFound(ArrayList<Alert> alerts) {
        Log.d("DEBUG", "alert data found");

        // Null alerts keep the previous list, and the AlertUpdated broadcast is sent either way.
        // Alert fetches ride on the fire timer, so nothing is scheduled here.
        if (alerts != null) {
            GlobalData.getInstance().setAlertData(alerts);
        }

        Intent intent = new Intent("AlertUpdated");
        // add data
        intent.putExtra("message", "Alert data updated");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sets up the location request with a 5 second interval, checks the device location
     * settings and, if they are satisfied and permission is granted, starts location updates.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest.Builder(5000).build();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);

        // Begin by checking if the device has the necessary location settings.
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task =
                mSettingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(@NonNull LocationSettingsResponse locationSettingsResponse) {
                FireGlobalData.getInstance();
                if (ContextCompat.checkSelfPermission(VicMainActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    // The last known fix is forced through so listeners get a location at once,
                    // even if it matches the stored one; continuous updates start right after.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(VicMainActivity.this,
                                    new OnSuccessListener<Location>() {
                                        @Override
                                        public void onSuccess(Location location) {
                                            if (location != null) {
                                                updateLocation(location, true);
                                            }
                                        }
                                    });

                    startLocationUpdates();
                }
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only resolvable failures prompt the user, through the settings dialog with
                // REQUEST_CHECK_SETTINGS as request code; other failures and a failed prompt leave
                // location updates off.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        rae.startResolutionForResult(VicMainActivity.this,
                                REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sie) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * True when there is no previous location or the new fix is more than 100 metres away; for
     * example 150 m returns true and 80 m returns false.
     */
    private Boolean sendUpdate(Location oldLocation, Location newLocation) {
        if (oldLocation == null) {
            return true;
        }

        //Lets see if we need to send the location out again
        float distance = oldLocation.distanceTo(newLocation);
        if (Math.abs(distance) > 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the new location and broadcasts it when it has moved or when forced.
     */
    private void updateLocation(Location location, Boolean force) {
        if (location != null) {
            if (sendUpdate(FireGlobalData.getInstance().currentLocation, location) || force) {
                // lets send messenger data
                Intent intent = new Intent("LocationFound");
                intent.putExtra("message", "We have a location");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            }

            // Stored after the comparison, so the check above measures from the previous fix; the
            // fire and weather globals get the same Location object.
            FireGlobalData.getInstance().currentLocation = location;
            WeatherGlobalData.getInstance().currentLocation = location;
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        // Updates arrive in the callback built by setupLocationServices, which must have run first
        // so the client and callback exist.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,
                    null /* Looper */);
        }
    }

    /**
     * Each constant's display string is its identity: selectItem matches drawer titles against it
     * and fragmentCache uses it as a key, so two constants must not share a string.
     */
    public enum DrawerOptions {
        CURRENT("Current Fires"),
        WARNINGS("Warnings"),
        Twitter("Twitter"),
        RADAR("Rain Radar"),
        DEFINITION("Definitions"),
        NOTIFICATIONS("Watch Zones"),
        NOTIFICATIONLIST("Notifications"),
        SETTINGS("Settings"),
        RATE("Rate this App"),
        INFO("About this App");

        private final String id;

        /**
         * Linear search by exact string; returns null when no constant has that title.
         */
        public static DrawerOptions toDrawerOptions(String value) {
            for (DrawerOptions type : DrawerOptions.values()) {
                if (type.getValue().equals(value)) {
                    return type;
                }
            }

            return null;
        }

        DrawerOptions(String id) {
            this.id = id;
        }

        public String getValue() {
            return id;
        }


        /**
         * Keeps declaration order, so the drawer lists the wanted options in the order declared
         * above.
         */
        public static ArrayList<DrawerOptions> reqOptions() {
            ArrayList<DrawerOptions> options = new ArrayList<DrawerOptions>();

            for (DrawerOptions option : DrawerOptions.values()) {
                if (option.wanted()) {
                    options.add(option);
                }
            }

            return options;
        }

        /**
         * When darkTheme is true, the white Definitions and Settings icons are used. newIcons
         * only affects CURRENT. RATE falls to the default icon.
         */
        public int getImage(Boolean darkTheme, Boolean newIcons) {
            switch (this) {
                case CURRENT:
                    if (newIcons) {
                        return R.drawable.goingfire;
                    } else {
                        return R.drawable.classicgoingfire;
                    }
                case WARNINGS:
                    return R.drawable.warningemergency;
                case Twitter:
                    return R.drawable.twitterlogo;
                case RADAR:
                    return R.drawable.radar;
                case DEFINITION:
                    if (darkTheme) {
                        return R.drawable.openbookwhite;
                    } else {
                        return R.drawable.openbook;
                    }
                case SETTINGS:
                    if (darkTheme) {
                        return R.drawable.settingsbuttonwhite;
                    } else {
                        return R.drawable.settingsbutton;
                    }
                case INFO:
                    return R.drawable.communityupdate;
                case NOTIFICATIONS:
                    return R.drawable.openeye3;
                case NOTIFICATIONLIST:
                    return R.drawable.bell;
                default:
                    return R.drawable.warningadvice;
            }
        }

        /**
         * WARNINGS depends on whether the app type needs alert data; both watch-zone entries
         * appear only for the VIC, QLD, NSW, SA and TAS app types; all other options are always
         * wanted.
         */
        private Boolean wanted() {
            switch (this) {
                case WARNINGS:
                    if (App.appType.alertDataRequired()) {
                        return true;
                    }

                    return false;
                case NOTIFICATIONS:
                    // This local is reused by the NOTIFICATIONLIST case, since all cases of a
                    // switch share one scope.
                    com.p4g.FiresLibrary.App.AppType type = App.appType.appType();
                    switch (type) {
                        case VIC:
                        case QLD:
                        case NSW:
                        case SA:
                        case TAS:
                            return true;
                        default:
                            return false;
                    }
                case NOTIFICATIONLIST:
                    type = App.appType.appType();
                    switch (type) {
                        case VIC:
                        case QLD:
                        case NSW:
                        case SA:
                        case TAS:
                            return true;
                        default:
                            return false;
                    }
                default:
                    return true;
            }
        }
    }
}
