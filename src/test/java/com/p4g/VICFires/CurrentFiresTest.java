/*
 * Drives the main screen against served QLD feed files. Each test starts the activity, waits with
 * Served.waitFor for the background download to show, then acts as a user would and compares the
 * list's rows. Static singletons survive between tests in one JVM, so start() repoints and empties
 * them before every launch. Preferences are written before start() because the screen reads them
 * when it opens.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.WeatherLibrary.WeatherGlobalData;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Current fires: the QLD feed becomes the list's rows, refreshed, sorted, filtered and mapped outside. */
@RunWith(RobolectricTestRunner.class)
public class CurrentFiresTest {
    static final String QLD_FEED = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/Current_Incidents_Public/FeatureServer/0/query";
    static final String BRISBANE = "Mount Coot-tha Rd, Brisbane";
    static final String GYMPIE = "Bruce Hwy, Gympie";
    static final String TOOWOOMBA = "Range Rd, Toowoomba";

    @Rule public Served served = new Served();

    /**
     * Points the app's singletons (kept from earlier tests in this JVM) at this test's application
     * and drops earlier fires, then starts the app as the launcher does.
     */
    static ActivityController<VicMainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        // The contexts are replaced before getInstance is called. The fire data set next and the
        // activity started below then both work against this test's application, not one from an
        // earlier test.
        ReflectionHelpers.setStaticField(FireGlobalData.class, "context", app);
        ReflectionHelpers.setStaticField(WeatherGlobalData.class, "context", app);
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        FireGlobalData.getInstance().currentLocation = null;
        FireGlobalData.getInstance().fireSelected = 0;
        return Robolectric.buildActivity(VicMainActivity.class).setup();
    }

    /** The fire list's rows as the adapter draws them: location|status|type|vehicles|alert|distance. */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // While the fire list is not on screen, list is null and there are no rows. getView with a
        // null convertView builds each row fresh.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            for (int id : new int[] {R.id.location, R.id.status, R.id.type, R.id.vehicle, R.id.alert, R.id.distance}) {
                // Fields are trimmed and joined by "|", with no bar before the first. An empty
                // vehicle count gives two bars in a row, as in the Gympie row.
                text.append(text.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText().toString().trim());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    static List<String> locations(Activity activity) {
        List<String> locations = new ArrayList<>();
        // split takes a regular expression, so the bar is escaped; unescaped, it would split
        // between every character.
        for (String row : rows(activity)) locations.add(row.split("\\|")[0]);
        return locations;
    }

    /**
     * A user's pull down on the list: the call SwipeRefreshLayout makes to its listener when the
     * pull ends (at the end of a view animation, which Robolectric never runs to its end).
     */
    static void pullDown(SwipeRefreshLayout layout) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    @Test
    public void feedBecomesRowsAndLaterDownloadsReplaceThem() throws Exception {
        // Written before start(), so the refresh timer is scheduled with this 5. Idling the main
        // looper for five minutes below is what fires it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("RefreshTime", 5).commit();
        served.putResource(QLD_FEED, "fires/qld.json");
        try (ActivityController<VicMainActivity> c = start()) {
            VicMainActivity activity = c.get();
            // The download runs off the main thread, so the rows are polled rather than read right
            // after setup.
            Served.waitFor(() -> rows(activity).size() == 3);
            assertEquals(Arrays.asList(BRISBANE + "|Going|Vegetation Fire|4|Advice|",
                    GYMPIE + "|Safe|Grass Fire||No Alert Level|",
                    TOOWOOMBA + "|Patrolled|Vegetation Fire|2|Watch and Act|"), rows(activity));

            served.putResource(QLD_FEED, "fires/qld2.json"); // the refresh timer's download
            // Advancing the main looper's clock runs the queued refresh; the list then holds only
            // the one fire in qld2.json.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            Served.waitFor(() -> locations(activity).equals(Arrays.asList("Beach Rd, Noosa")));

            served.putResource(QLD_FEED, "fires/qld.json"); // a pull down on the list
            // contentview is the SwipeRefreshLayout. Swapping back to qld.json first lets the row
            // count show that the pull caused a fresh download.
            pullDown(activity.findViewById(R.id.contentview));
            Served.waitFor(() -> rows(activity).size() == 3);
        }
    }

    /** A download landing while the screen is paused starts no timer; the resume starts it. */
    @Test
    public void downloadLandingWhilePausedStartsNoTimer() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("RefreshTime", 5).commit();
        served.putResource(QLD_FEED, "fires/qld.json");
        try (ActivityController<VicMainActivity> c = start()) {
            VicMainActivity activity = c.get();
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 3);
            served.putResource(QLD_FEED, "fires/qld2.json");
            // Run by hand so that a download is in flight when pause() comes; its result then
            // lands on a paused screen.
            activity.mUpdateTimeTask.run(); // the timer's download, under way as the user leaves
            c.pause();
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 1); // Noosa's fire
            // The download that lands must not queue the timer while paused, and resume must queue
            // it again.
            assertFalse(activity.mHandler.hasCallbacks(activity.mUpdateTimeTask));
            c.resume();
            assertTrue(activity.mHandler.hasCallbacks(activity.mUpdateTimeTask));
        }
    }

    /** The filter screen, made again by the system after a rotation, does not stop the app. */
    @Test
    public void filterScreenSurvivesRotation() {
        try (ActivityController<VicMainActivity> c = start()) {
            shadowOf(c.get()).clickMenuItem(R.id.newfilter);
            // Idling commits the pending fragment transaction, so the filter screen is in place
            // before recreate() rebuilds the activity as a rotation would.
            shadowOf(Looper.getMainLooper()).idle();
            c.recreate();
            // Passes only if recreate() returns without an exception and the main container then
            // holds the incident list fragment.
            assertTrue(c.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VicIncidentListFragment);
        }
    }

    @Test
    public void sortFilterAndExternalMap() throws Exception {
        served.putResource(QLD_FEED, "fires/qld.json");
        try (ActivityController<VicMainActivity> c = start()) {
            VicMainActivity activity = c.get();
            Served.waitFor(() -> rows(activity).size() == 3);

            shadowOf(activity).clickMenuItem(R.id.sort);
            // The dialog's time button re-sorts the list at once, and the rows are read with no
            // looper idle in between.
            ShadowDialog.getLatestDialog().findViewById(R.id.time).performClick();
            assertEquals(Arrays.asList(TOOWOOMBA, BRISBANE, GYMPIE), locations(activity));

            shadowOf(activity).clickMenuItem(R.id.newfilter);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView filters = activity.findViewById(R.id.list);
            // Only rows the RecyclerView has laid out are children, so the "Safe" filter must be
            // among them. Its switch is clicked and the others are left as they are.
            for (int i = 0; i < filters.getChildCount(); i++) {
                View row = filters.getChildAt(i);
                if (((TextView) row.findViewById(R.id.filter_name)).getText().toString().equals("Safe")) {
                    row.findViewById(R.id.filter_onoff).performClick();
                }
            }
            // Going back and idling applies the filters; of the three fires, only Brisbane's stays
            // listed.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(BRISBANE), locations(activity));

            shadowOf(activity).clickMenuItem(R.id.mapext);
            Intent map = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, map.getAction());
            // The geo URI puts the fire's latitude and longitude in q, followed by its location in
            // brackets as the label.
            assertEquals("geo:0,0?q=-27.475,152.957 (" + BRISBANE + ")", map.getData().toString());
        }
    }

    @Test
    public void feedThatFailsToDownloadLeavesAnEmptyListAndTheAppsMessage() {
        // Nothing is put, so the feed download fails. The test waits for the toast, reads its text
        // through the toast's own view, and checks that the list stays empty and the activity
        // keeps running.
        try (ActivityController<VicMainActivity> c = start()) { // nothing served: 404
            VicMainActivity activity = c.get();
            Served.waitFor(() -> ShadowToast.getLatestToast() != null);
            TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
            assertEquals("No Fire information found", message.getText().toString());
            assertTrue(rows(activity).isEmpty());
            assertFalse(activity.isFinishing());
        }
    }
}
