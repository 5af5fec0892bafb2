package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.p4g.FiresLibrary.FireData;
import com.p4g.FiresLibrary.IncidentListFragment;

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
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentByTag(IncidentListFragment.TAG);
            Served.waitFor(() -> list.getListView().getAdapter().getCount() == 1);
            ListView rows = list.getListView();
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);

            Served.waitFor(() -> main(activity) instanceof FireData && ((FireData) main(activity)).getUpdatesShown());
            FireData detail = (FireData) main(activity);
            ListView lines = detail.getListView();
            ListAdapter adapter = lines.getAdapter();
            assertEquals("QF3-24-058812", text(adapter, lines, 0, R.id.value));
            int history = adapter.getCount() - 3;
            assertEquals("History", text(adapter, lines, history, R.id.title));
            assertEquals("Contained", text(adapter, lines, history + 2, R.id.status));
            assertEquals("35 ha", text(adapter, lines, history + 2, R.id.size));
        }
    }

    static Fragment main(VicMainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static String text(ListAdapter adapter, ListView lines, int position, int id) {
        return ((TextView) adapter.getView(position, null, lines).findViewById(id)).getText().toString();
    }
}
