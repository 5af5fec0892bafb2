/*
 * Tests the fire detail screen in four ways. With served incident and history files, it opens a
 * fire from the list and reads the detail lines through their adapter. It checks the two-pane
 * layout where the detail sits beside the list, and a detail restored without its fire. It also
 * feeds FireUpdate.decodeHistory good and broken JSON directly. Fire data lives in the
 * FireGlobalData singleton, so each UI test empties it before launching.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.p4g.FiresLibrary.DetailLine;
import com.p4g.FiresLibrary.Fire;
import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.FireUpdate;
import com.p4g.FiresLibrary.IncidentDetailActivity;
import com.p4g.FiresLibrary.MyMainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FireDetailTest {
    static final String QLD_INCIDENTS = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/"
            + "Current_Incidents_Public/FeatureServer/0/query";

    @Rule public Served served = new Served();

    /** A tapped fire row opens its detail with the history AusFiresServer served. */
    @Test
    public void firesRowOpensWithHistory() throws Exception {
        // Two resources are served: the incident list, and the history the detail screen downloads
        // for that incident.
        served.putResource(QLD_INCIDENTS, "firedetail/incidents.json");
        served.putResource("firesserver.example/AUSFiresServer/getfirehistory/324058812.json", "firedetail/history.json");
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ListFragment list = (ListFragment) WarningsTest.main(activity);
            Served.waitFor(() -> list.getListView().getAdapter().getCount() == 1);
            ListView rows = list.getListView();
            // performItemClick is given the row's view, built by the adapter, as a real tap would
            // be.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

            // The detail replaces the list in the main container, and its history arrives by a
            // second download, so the wait covers both.
            Served.waitFor(() -> WarningsTest.main(activity) instanceof FireData
                    && ((FireData) WarningsTest.main(activity)).getUpdatesShown());
            FireData detail = (FireData) WarningsTest.main(activity);
            ListView lines = detail.getListView();
            ListAdapter adapter = lines.getAdapter();
            assertEquals("QF3-24-058812", text(adapter, lines, 0, R.id.value));
            // The last three lines are the History title and the two updates in history.json. With
            // 10 lines, history is 7, the first update is 8 and the second is 9.
            int history = adapter.getCount() - 3;
            assertEquals("History", text(adapter, lines, history, R.id.title));
            assertEquals("Contained", text(adapter, lines, history + 2, R.id.status));
            assertEquals("35 ha", text(adapter, lines, history + 2, R.id.size));
            // the first update's row (no size), recycled for the second, shows the second's size
            View recycled = adapter.getView(history + 1, null, lines);
            // The first update has no size, so its row hides llsize. Handing that view to getView
            // for the second update must show the size block again.
            assertEquals(View.VISIBLE, adapter.getView(history + 2, recycled, lines).findViewById(R.id.llsize).getVisibility());
        }
    }

    /** Two panes: a second fire picked from the list shows in the same detail with its own history. */
    @Test
    @Config(qualifiers = "large")
    public void secondFirePickedBesideTheListGetsItsHistory() throws Exception {
        // The large qualifier puts the list and the detail side by side. The same history file
        // answers both fires' history paths.
        served.putResource(Screens.FEED, "screens/two-fires.json")
                .putResource("firesserver.example/AUSFiresServer/getfirehistory/1.json", "firedetail/history.json")
                .putResource("firesserver.example/AUSFiresServer/getfirehistory/2.json", "firedetail/history.json");
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        // This run only loads the two fires into the shared singleton; MyMainActivity below starts
        // from that data.
        try (ActivityController<VicMainActivity> app = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            Served.waitFor(() -> FireGlobalData.getInstance().getAllFires().size() == 2);
        }
        try (ActivityController<MyMainActivity> main = Robolectric.buildActivity(MyMainActivity.class).setup()) {
            ListView list = ((ListFragment) main.get().getSupportFragmentManager().findFragmentByTag("INCIDENTLIST")).getListView();
            for (int row = 0; row < 2; row++) {
                shadowOf(list).performItemClick(row);
                String id = ((Fire) list.getAdapter().getItem(row)).fireId;
                // The wait ends when the detail shows the clicked fire's id on its first line and
                // its History title, three lines from the end, has arrived.
                Served.waitFor(() -> {
                    ListFragment detail = (ListFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.details_container);
                    ListAdapter lines = detail == null ? null : detail.getListAdapter();
                    return lines != null && id.equals(((DetailLine) lines.getItem(0)).getDlValue())
                            && "History".equals(((DetailLine) lines.getItem(lines.getCount() - 3)).getTitle());
                });
            }
        }
    }

    /** A detail screen restored without its fire (the process was gone meanwhile) opens empty. */
    @Test
    public void detailRestoredWithoutItsFireOpensEmpty() {
        Fire fire = new Fire();
        fire.fireId = "QF1";
        Intent open = new Intent(RuntimeEnvironment.getApplication(), IncidentDetailActivity.class).putExtra("Fire", fire);
        try (ActivityController<IncidentDetailActivity> detail = Robolectric.buildActivity(IncidentDetailActivity.class, open).setup()) {
            // Called after setup and before recreate, so the rebuilt fragment finds no fire and
            // must leave its adapter unset instead of failing.
            FireData.newInstance(null);   // a new process holds no shared fire
            detail.recreate();
            assertNull(((ListFragment) detail.get().getSupportFragmentManager().findFragmentById(R.id.content_frag)).getListAdapter());
        }
    }

    /**
     * Builds the row fresh and reads one TextView's text.
     */
    static String text(ListAdapter adapter, ListView lines, int position, int id) {
        return ((TextView) adapter.getView(position, null, lines).findViewById(id)).getText().toString();
    }

    /** Each update's fields are read; the text "null" counts as none (vehicles then 0). */
    @Test
    public void decodeHistoryReadsUpdates() throws Exception {
        List<FireUpdate> updates = FireUpdate.decodeHistory(Served.resource("firedetail/history.json"));
        assertEquals(2, updates.size());
        FireUpdate first = updates.get(0);
        // reportDate is read as milliseconds into a Date.
        assertEquals(new Date(1727654400000L), first.getReportDate());
        assertNull(first.getSize());
        assertEquals("Going", first.getStatus());
        assertEquals(Integer.valueOf(2), first.getVehicles());
        assertNull(first.getExpectedContainment());
        assertEquals("35 ha", updates.get(1).getSize());
        assertEquals("Tomorrow afternoon", updates.get(1).getExpectedContainment());
    }

    /** Broken JSON gives no updates; an update stops at its first bad field and keeps those before it. */
    @Test
    public void decodeHistoryOnBrokenJson() {
        assertTrue(FireUpdate.decodeHistory("<html><body>502 Bad Gateway</body></html>").isEmpty());
        assertTrue(FireUpdate.decodeHistory("[]").isEmpty());
        // vehicles is the last field here and is not a number. reportDate, size and status are
        // therefore kept, and the update still counts.
        List<FireUpdate> updates = FireUpdate.decodeHistory(
                "[{\"updates\":[{\"reportDate\":1727654400000,\"size\":\"5 ha\",\"status\":\"Going\",\"vehicles\":\"two\"}]}]");
        assertEquals(1, updates.size());
        assertEquals("Going", updates.get(0).getStatus());
        assertNull(updates.get(0).getVehicles());
    }
}
