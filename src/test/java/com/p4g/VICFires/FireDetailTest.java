package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.FireUpdate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FireDetailTest {
    static final String QLD_INCIDENTS = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/"
            + "Current_Incidents_Public/FeatureServer/0/query";

    @Rule public Served served = new Served();

    /** A tapped fire row opens its detail with the history AusFiresServer served. */
    @Test
    public void firesRowOpensWithHistory() throws Exception {
        served.putResource(QLD_INCIDENTS, "firedetail/incidents.json");
        served.putResource("firesserver.example/AUSFiresServer/getfirehistory/324058812.json", "firedetail/history.json");
        FireGlobalData.getInstance().setFireData(new ArrayList<>());
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ListFragment list = (ListFragment) WarningsTest.main(activity);
            Served.waitFor(() -> list.getListView().getAdapter().getCount() == 1);
            ListView rows = list.getListView();
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

            Served.waitFor(() -> WarningsTest.main(activity) instanceof FireData
                    && ((FireData) WarningsTest.main(activity)).getUpdatesShown());
            FireData detail = (FireData) WarningsTest.main(activity);
            ListView lines = detail.getListView();
            ListAdapter adapter = lines.getAdapter();
            assertEquals("QF3-24-058812", text(adapter, lines, 0, R.id.value));
            int history = adapter.getCount() - 3;
            assertEquals("History", text(adapter, lines, history, R.id.title));
            assertEquals("Contained", text(adapter, lines, history + 2, R.id.status));
            assertEquals("35 ha", text(adapter, lines, history + 2, R.id.size));
        }
    }

    static String text(ListAdapter adapter, ListView lines, int position, int id) {
        return ((TextView) adapter.getView(position, null, lines).findViewById(id)).getText().toString();
    }

    /** Each update's fields are read; the text "null" counts as none (vehicles then 0). */
    @Test
    public void decodeHistoryReadsUpdates() throws Exception {
        List<FireUpdate> updates = FireUpdate.decodeHistory(Served.resource("firedetail/history.json"));
        assertEquals(2, updates.size());
        FireUpdate first = updates.get(0);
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
        List<FireUpdate> updates = FireUpdate.decodeHistory(
                "[{\"updates\":[{\"reportDate\":1727654400000,\"size\":\"5 ha\",\"status\":\"Going\",\"vehicles\":\"two\"}]}]");
        assertEquals(1, updates.size());
        assertEquals("Going", updates.get(0).getStatus());
        assertNull(updates.get(0).getVehicles());
    }
}
