package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void drawerListsEntries() {
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            ListView drawer = c.get().findViewById(R.id.left_drawer);
            assertEquals(10, drawer.getAdapter().getCount());
        }
    }
}
