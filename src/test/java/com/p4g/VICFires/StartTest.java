/*
 * Drives VicMainActivity through Robolectric to check the start screen and navigation. It covers
 * the drawer's titles, header text and icons, that each drawer entry puts the matching fragment
 * into the main container, and that Settings and Rate this App fire Intents. It also checks that a
 * theme changed while the activity is stopped makes it restart, and that on a large landscape
 * screen a map pane sits beside the list and follows the filter. Most tests start from
 * CurrentFiresTest.start, and shown idles the main looper before reading the container so pending
 * fragment transactions have committed.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.p4g.FiresLibrary.InfoFragment;
import com.p4g.FiresLibrary.SettingsActivity;
import com.p4g.FiresLibrary.TwitterFragment;
import com.p4g.FiresLibrary.WatchZoneList;
import com.p4g.WeatherLibrary.BomRadar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Start and navigation: the drawer and the screens its entries open, restart on a new theme, two panes, Rate this App. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public Served served = new Served();

    /**
     * Fragment transactions commit on the main looper, so idling first makes the lookup see the
     * screen the last click asked for, not the one before it.
     */
    private static Fragment shown(VicMainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void drawerEntriesOpenTheirScreens() {
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) {
            VicMainActivity activity = c.get();
            ListView drawer = activity.findViewById(R.id.left_drawer);
            List<String> titles = new ArrayList<>();
            // Each row is built afresh from the adapter with no recycled view, which needs no
            // layout pass to read its title.
            for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
                titles.add(((TextView) drawer.getAdapter().getView(i, null, drawer).findViewById(R.id.title)).getText().toString());
            }
            // The order is the drawer's row order, so it is what positions index into: Watch Zones
            // at 5, as WatchZonesTest uses.
            assertEquals(Arrays.asList("Current Fires", "Warnings", "Twitter", "Rain Radar", "Definitions",
                    "Watch Zones", "Notifications", "Settings", "Rate this App", "About this App"), titles);
            assertEquals("QLD Fires - Version 2.4.11", ((TextView) activity.findViewById(R.id.app_version_name)).getText());
            // getCreatedFromResId tells which drawable resource the image was loaded from, so the
            // header logo and row icon are checked by resource id.
            assertEquals(R.drawable.logo_qld, shadowOf(((ImageView) activity.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
            ImageView firstIcon = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.image);
            assertEquals(R.drawable.goingfire, shadowOf(firstIcon.getDrawable()).getCreatedFromResId());
            assertTrue(shown(activity) instanceof VicIncidentListFragment);

            // Pairs of drawer title and the fragment class it must show; Current Fires comes last,
            // so returning to the first screen after visiting the others is checked too.
            Object[][] screens = {{"Warnings", AlertListFragment.class}, {"Twitter", TwitterFragment.class},
                    {"Rain Radar", BomRadar.class}, {"Definitions", VicDefinitionFragment.class},
                    {"Watch Zones", WatchZoneList.class},
                    {"About this App", InfoFragment.class}, {"Current Fires", VicIncidentListFragment.class}};
            for (Object[] screen : screens) {
                Screens.openDrawer(activity, (String) screen[0]);
                // The title is the assertion message, so a failure names the entry whose screen
                // was wrong.
                assertEquals((String) screen[0], screen[1], shown(activity).getClass());
            }
            // Settings is an activity rather than a fragment, so it is checked through the next
            // started Intent.
            Screens.openDrawer(activity, "Settings");
            assertEquals(SettingsActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void themeChangedElsewhereRestartsTheScreen() {
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) {
            c.pause().stop(); // e.g. in Settings
            // commit writes synchronously, so nothing is pending when the activity comes back and
            // reads the theme.
            PreferenceManager.getDefaultSharedPreferences(c.get()).edit().putString("theme", "light").commit();
            // Returning from stopped is where the activity sees the changed theme; it then
            // finishes and starts a fresh instance of itself.
            c.restart().start().resume();
            assertTrue(c.get().isFinishing());
            assertEquals(VicMainActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * The large-land qualifier gives a large landscape configuration, the one in which
     * details_container holds a map beside the list.
     */
    @Test
    @Config(qualifiers = "large-land")
    public void largeScreenShowsTheMapBesideTheListAndTheMapFollowsTheFilter() throws Exception {
        served.putResource(CurrentFiresTest.QLD_FEED, "fires/qld.json");
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) {
            VicMainActivity activity = c.get();
            // The served feed gives three rows; waiting for them means the download has reached
            // the list and so the map.
            Served.waitFor(() -> CurrentFiresTest.rows(activity).size() == 3);
            VicMapView map = (VicMapView) activity.getSupportFragmentManager().findFragmentById(R.id.details_container);
            assertEquals(3, map.fireMarkers.size());

            // Opens the filter screen from the menu; idling commits its fragment before its list
            // is read.
            shadowOf(activity).clickMenuItem(R.id.newfilter);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView filters = activity.findViewById(R.id.list);
            filters.getChildAt(2).findViewById(R.id.filter_onoff).performClick(); // Safe
            // Back closes the filter screen, and the list and map are rebuilt with the one fire
            // left.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, CurrentFiresTest.rows(activity).size());
            // Looked up again so the check reads whichever fragment now fills the pane, not the
            // reference taken before filtering.
            map = (VicMapView) activity.getSupportFragmentManager().findFragmentById(R.id.details_container);
            assertEquals(1, map.fireMarkers.size());
        }
    }

    @Test
    public void rateThisAppOpensTheStoreOrSaysThereIsNone() {
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) {
            VicMainActivity activity = c.get();
            Screens.openDrawer(activity, "Rate this App");
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.p4g.VICFires", store.getDataString());

            // With checkActivities on, starting an Intent that no activity handles throws, so the
            // second tap takes the path that shows the toast.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no store on this device
            Screens.openDrawer(activity, "Rate this App");
            assertEquals("Unfortunately can't find Play Store", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void qldActivityShowsItsLayout() {
        try (ActivityController<VicMainActivityQld> c = Robolectric.buildActivity(VicMainActivityQld.class).setup()) {
            // The content root's first child must be a lone TextView showing app_name.
            TextView content = (TextView) c.get().<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
            assertNotNull(content);
            assertEquals(c.get().getString(R.string.app_name), content.getText().toString());
        }
    }
}
