/*
 * Helpers shared by the screen tests: startWithOneFire serves a one-fire feed and waits until it
 * is loaded, openDrawer finds a drawer entry by title and taps it, and sent and started drain the
 * activity's recorded started intents until one matches. Each call to sent consumes intents, so
 * intents passed over are gone for later calls.
 */
package com.p4g.VICFires;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.p4g.FiresLibrary.FireGlobalData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test support for the screens the drawer and the library's main screen open: a start with one
 * served fire, a tap on a drawer entry, and the intents the app sends.
 */
public final class Screens {
    /** The QLD incident feed's HOST/PATH on the stand-in server. */
    static final String FEED = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/"
            + "Current_Incidents_Public/FeatureServer/0/query";

    /**
     * Only static helpers; the class is never instantiated.
     */
    private Screens() {
    }

    /** Serves a feed of one fire and starts VicMainActivity, which downloads it (no fires left from other tests). */
    static ActivityController<VicMainActivity> startWithOneFire(Served served) throws IOException {
        served.putResource(FEED, "screens/one-fire.json");
        // With the global list emptied, the count of 1 awaited below can only come from this
        // activity's download.
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        ActivityController<VicMainActivity> main = Robolectric.buildActivity(VicMainActivity.class).setup();
        Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 1);
        return main;
    }

    /** Taps the drawer entry with that title, as a user does. */
    public static void openDrawer(VicMainActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Adapter items are MenuList entries matched on title; the first match wins.
            if (((MenuList) drawer.getAdapter().getItem(i)).title.equals(title)) {
                shadowOf(drawer).performItemClick(i);
                // Idling the main looper runs whatever the click queued on the main thread, so the
                // opened screen is in place on return.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title);
    }

    /** The next intent the activity sent that matches, passing over others (permission requests). */
    static Intent sent(Activity activity, Predicate<Intent> wanted) {
        Intent next;
        // Each call removes the intent it returns and every intent before it from the recorded
        // queue; null ends the search with a failure.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (wanted.test(next)) {
                return next;
            }
        }
        throw new AssertionError("no such intent sent");
    }

    /** The next intent the activity sent to start an activity of that class. */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Intents with no explicit component, such as action-only ones, are skipped.
        return sent(activity, i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(screen.getName()));
    }

    /** The next intent the activity sent with that action. */
    static Intent sent(Activity activity, String action) {
        return sent(activity, i -> action.equals(i.getAction()));
    }
}
