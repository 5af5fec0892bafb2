/*
 * Checks the library's own main screen. Screens.startWithOneFire first runs the app so that a
 * single fire is downloaded, then MyMainActivity is built anew and its INCIDENTLIST fragment must
 * list that fire. Tapping the row records a started intent, which Screens.started passes to a
 * fresh IncidentDetailActivity, so the detail screen is built from exactly what the tap asked for.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.p4g.FiresLibrary.DetailLine;
import com.p4g.FiresLibrary.IncidentDetailActivity;
import com.p4g.FiresLibrary.MyMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LibraryMainTest {
    @Rule public Served served = new Served();

    /** MyMainActivity lists the fires the app downloaded; a tap opens IncidentDetailActivity with that fire. */
    @Test
    public void selectedFireOpensIncidentDetail() throws Exception {
        // Only the download is wanted from the first run, so that activity is closed at once
        // before the library screen is built.
        Screens.startWithOneFire(served).close();

        try (ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class).setup()) {
            ListView list = ((ListFragment) main.get().getSupportFragmentManager()
                    .findFragmentByTag("INCIDENTLIST")).getListView();
            // Exactly one row, the fire that startWithOneFire served.
            assertEquals(1, list.getAdapter().getCount());
            shadowOf(list).performItemClick(0);

            try (ActivityController<IncidentDetailActivity> detail = Robolectric.buildActivity(
                    IncidentDetailActivity.class, Screens.started(main.get(), IncidentDetailActivity.class)).setup()) {
                ListAdapter lines = ((ListFragment) detail.get().getSupportFragmentManager()
                        .findFragmentById(R.id.content_frag)).getListAdapter();
                List<String> values = new ArrayList<>();
                // Reads every detail line's value, so the checks do not depend on which row holds
                // the location or the id.
                for (int i = 0; i < lines.getCount(); i++) {
                    values.add(((DetailLine) lines.getItem(i)).getDlValue());
                }
                // The list itself is the message, so a failure shows every value the screen gave.
                assertTrue(values.toString(), values.contains("Mount Example, Exampleton"));
                assertTrue(values.toString(), values.contains("QF1"));
            }
        }
    }
}
