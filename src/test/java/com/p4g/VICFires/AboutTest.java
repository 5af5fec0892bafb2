/*
 * Checks the About screen end to end in a Robolectric activity. The drawer shows InfoFragment, and
 * each entry's click is checked by the intent it sends. The info menu item starts VicInfo, which
 * is then built from that started intent. The expected titles read QLD Fires, the appTitle of
 * AppType.QLD, so the build under test takes the QLD flavour.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.p4g.FiresLibrary.InfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * The drawer's "About this App" shows InfoFragment, whose entries send their intents; the
     * options item info opens VicInfo with the same screen.
     */
    @Test
    public void aboutEntriesSendTheirIntents() {
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity main = c.get();
            Screens.openDrawer(main, "About this App");
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            assertEquals(InfoFragment.class, shown.getClass());
            View info = shown.getView();

            info.findViewById(R.id.email).performClick();
            // The email entry sends a chooser; the actual send intent is the chooser's
            // EXTRA_INTENT, which carries the address and subject.
            Intent email = Screens.sent(main, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, email.getAction());
            assertEquals("feedback@mail.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("Feedback for QLD Fires - Version 2.4.11", email.getStringExtra(Intent.EXTRA_SUBJECT));

            String[] links = new String[3];
            int[] entries = {R.id.p4gURL, R.id.privacypolicy, R.id.twitter};
            // The three entries are clicked in the order of entries, and links collects each
            // resulting view intent's data in that same order, for one array comparison.
            for (int i = 0; i < entries.length; i++) {
                info.findViewById(entries[i]).performClick();
                links[i] = Screens.sent(main, Intent.ACTION_VIEW).getDataString();
            }
            assertArrayEquals(new String[]{"http://www.fires.example",
                    "https://" + main.getString(R.string.privacy_policy),
                    "http://www.twitter.com/example_account"}, links);

            assertNotNull(shadowOf(main).getOptionsMenu().findItem(R.id.info));
            shadowOf(main).clickMenuItem(R.id.info);
            // Built from the intent that Screens.started returns for VicInfo, so the screen opens
            // as the menu item launched it.
            try (ActivityController<VicInfo> about = Robolectric.buildActivity(VicInfo.class,
                    Screens.started(main, VicInfo.class)).setup()) {
                assertEquals("QLD Fires - Version 2.4.11",
                        ((TextView) about.get().findViewById(R.id.title)).getText().toString());
            }
        }
    }
}
