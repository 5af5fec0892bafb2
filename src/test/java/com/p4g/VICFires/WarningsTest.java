package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WarningsTest {
    static final String QLD_WARNINGS = "services1.arcgis.com/vkTwD8kHw2woKBqV/arcgis/rest/services/"
            + "OCSWarnings_PublicView/FeatureServer/0/query";

    @Rule public Served served = new Served();

    /** The served warnings list on the Warnings screen, most severe first, and a tap shows one. */
    @Test
    public void servedWarningsListAndOpen() throws Exception {
        served.putResource(QLD_WARNINGS, "warnings/qld.json");
        GlobalData.getInstance().setAlertData(new ArrayList<>());
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ListView drawer = activity.findViewById(R.id.left_drawer);
            int warnings = VicMainActivity.DrawerOptions.reqOptions().indexOf(VicMainActivity.DrawerOptions.WARNINGS);
            drawer.performItemClick(null, warnings, warnings);
            Served.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(AlertListFragment.TAG) != null);
            AlertListFragment list = (AlertListFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(AlertListFragment.TAG);
            Served.waitFor(() -> list.getListView().getAdapter().getCount() == 2);

            ListView rows = list.getListView();
            ListAdapter adapter = rows.getAdapter();
            assertEquals("Bushfire Watch and Act - Mount Perry", rowText(adapter, rows, 0));
            assertEquals("Bushfire Advice - Tara", rowText(adapter, rows, 1));

            rows.performItemClick(adapter.getView(1, null, rows), 1, 1);
            Served.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof AlertView);
            WebView web = activity.getSupportFragmentManager().findFragmentById(R.id.main_container)
                    .requireView().findViewById(R.id.webview);
            assertTrue(shadowOf(web).getLastLoadData().data.contains("Kumbarilla Road, Tara"));
        }
    }

    static String rowText(ListAdapter adapter, ListView rows, int position) {
        return ((TextView) adapter.getView(position, null, rows).findViewById(R.id.alert)).getText().toString();
    }
}
