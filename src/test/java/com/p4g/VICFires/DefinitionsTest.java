/*
 * Opens the drawer's Definitions entry and reads every row of its list through the adapter. It
 * collects the visible section headings and the term before each row's colon. The last expected
 * term matches the planned label of the QLD constant in App.AppType.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DefinitionsTest {
    /** The drawer's Definitions shows the QLD rows: each with its icon, a heading where the type changes. */
    @Test
    public void drawerShowsQldDefinitions() {
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            Screens.openDrawer(c.get(), "Definitions");
            ListFragment shown = (ListFragment) c.get().getSupportFragmentManager()
                    .findFragmentById(R.id.main_container);
            assertEquals(VicDefinitionFragment.class, shown.getClass());
            ListView list = shown.getListView();

            List<String> headings = new ArrayList<>();
            List<String> starts = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                TextView heading = row.findViewById(R.id.separator);
                // A heading shows only on the first row of each type, so four warning rows
                // followed by four status rows give the two headings.
                if (heading.getVisibility() == View.VISIBLE) {
                    headings.add(heading.getText().toString());
                }
                // Every row must carry an icon, whether it has a heading or not.
                assertNotNull("icon of row " + i, ((ImageView) row.findViewById(R.id.image)).getDrawable());
                String text = ((TextView) row.findViewById(R.id.text)).getText().toString();
                // A row text without ':' makes indexOf return -1 and substring throw, failing the
                // test at that row.
                starts.add(text.substring(0, text.indexOf(':')));
            }
            assertEquals(Arrays.asList("Warning", "Status"), headings);
            assertEquals(Arrays.asList("Emergency Warning", "Watch and Act", "Advice", "Notification",
                    "Going", "Contained", "Patrolled", "Planned Burn"), starts);
        }
    }
}
