/*
 * Checks that Settings choices take effect back on the main screen: picking the light theme makes
 * VicMainActivity finish and start itself again, and the seek bar's value sets how long until the
 * fire feed is fetched again. The test drives each activity's lifecycle by hand through its
 * controller, swaps the served feed between the first and second loads, and moves the shadow
 * system clock across the refresh period while the main looper runs.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.SettingsActivity;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule public Served served = new Served();

    /**
     * Light theme and a 5-minute refresh chosen in Settings: back in VicMainActivity it restarts
     * light, and the feed is fetched again 5 minutes on.
     */
    @Test
    public void themeChangeRestartsMainScreenAndRefreshFollowsSlider() throws Exception {
        // The activity as first started, with one fire loaded; that count of 1 is what the later
        // checks compare against.
        ActivityController<VicMainActivity> dark = Screens.startWithOneFire(served);

        Screens.openDrawer(dark.get(), "Settings");
        // Paused and stopped as when Settings covers it, so that restart and resume later run the
        // path that notices the new theme.
        dark.pause().stop();
        // Settings is built from the Intent the drawer entry fired; closing the controller at the
        // end of the try tears it down before the main screen comes back.
        try (ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                Screens.started(dark.get(), SettingsActivity.class)).setup()) {
            settings.get().findViewById(R.id.light).performClick();
            ((SeekBar) settings.get().findViewById(R.id.Selector)).setProgress(5);
        }
        // Coming back with a changed theme makes the activity finish and start a new instance of
        // itself, whose Intent is captured next.
        dark.restart().resume();
        assertTrue(dark.get().isFinishing());
        Intent again = Screens.started(dark.get(), VicMainActivity.class);
        // The old instance is torn down so only the relaunched one is running while the clock
        // moves.
        dark.pause().stop().destroy();

        // A two-fire feed replaces the one-fire one, so a second fetch shows as the list growing
        // from 1 to 2.
        served.putResource(Screens.FEED, "screens/two-fires.json");
        try (ActivityController<VicMainActivity> light = Robolectric.buildActivity(VicMainActivity.class, again).setup()) {
            assertEquals(Color.WHITE,
                    ((ColorDrawable) light.get().findViewById(R.id.drawer_layout).getBackground()).getColor());
            int header = ((TextView) light.get().findViewById(R.id.app_version_name)).getCurrentTextColor();
            // Luminance below 0.5 means dark text, which the white drawer of the light theme
            // needs.
            assertTrue("dark text on the white drawer", Color.luminance(header) < 0.5f);
            // Four minutes is still under the five set on the seek bar, so after half a second of
            // real idling the single fire from the first load must still be all there is.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
            idleForReal(500);
            assertEquals("fetched before 5 minutes", 1, FireGlobalData.getInstance().getAllFires().size());
            // The fifth minute reaches the period, so the refetch runs and the served two fires
            // arrive.
            ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 2);
        }
    }

    /** Runs the main looper for that many real milliseconds, while a download could land. */
    private static void idleForReal(long millis) throws InterruptedException {
        // Real time rather than shadow time, because downloads run on real threads; 500 ms is
        // 500,000,000 ns on the nanoTime scale.
        long end = System.nanoTime() + millis * 1_000_000;
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
