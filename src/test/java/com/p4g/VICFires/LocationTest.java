/*
 * Feeds fake GPS fixes through Robolectric's LocationManager shadow and checks their effect on the
 * QLD fire list in VicMainActivity. The fix simulated before start is the one the first list
 * measures from. A later fix reaches FireGlobalData, and a pull-down refresh then re-sorts the
 * rows by the new distances. Pausing and resuming the activity shows the GPS request is dropped in
 * the background and made once on return.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.p4g.FiresLibrary.FireGlobalData;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Location: the device's fix reaches the app while it is in front, and the fire list shows distances from it, nearest first. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule public Served served = new Served();

    /**
     * Stamped with the wall clock so the fix is current; GPS is the provider whose requests the
     * test counts later.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void fixesGiveDistancesAndNearestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted before the activity starts, ahead of any location call it
        // makes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix(-26.2, 152.66)); // the last known fix, near Gympie
        served.putResource(CurrentFiresTest.QLD_FEED, "fires/qld.json");
        try (ActivityController<VicMainActivity> c = CurrentFiresTest.start()) {
            VicMainActivity activity = c.get();
            // Waits for all three served fires before reading rows, since the download runs in the
            // background.
            Served.waitFor(() -> CurrentFiresTest.rows(activity).size() == 3);
            // Distances are from the first fix near Gympie: the Gympie fire leads at 1.2 km, and
            // Toowoomba is farthest at 166.4 km.
            assertEquals(Arrays.asList(CurrentFiresTest.GYMPIE + "|Safe|Grass Fire||No Alert Level|1.2 km",
                    CurrentFiresTest.BRISBANE + "|Going|Vegetation Fire|4|Advice|144.3 km",
                    CurrentFiresTest.TOOWOOMBA + "|Patrolled|Vegetation Fire|2|Watch and Act|166.4 km"),
                    CurrentFiresTest.rows(activity));

            Location toowoomba = fix(-27.56, 151.96); // a new fix while the app listens
            shadowOf(locations).simulateLocation(toowoomba);
            // Waits until the new fix is the app's current location before refreshing, so the
            // refresh measures from it.
            Served.waitFor(() -> FireGlobalData.getInstance().currentLocation.getLongitude() == 151.96);
            CurrentFiresTest.pullDown(activity.findViewById(R.id.contentview));
            // From the Toowoomba fix the order reverses: Toowoomba nearest, then Brisbane, then
            // Gympie.
            Served.waitFor(() -> CurrentFiresTest.locations(activity).equals(Arrays.asList(CurrentFiresTest.TOOWOOMBA,
                    CurrentFiresTest.BRISBANE, CurrentFiresTest.GYMPIE)));

            c.pause(); // no updates in the background, one request again after the return
            assertEquals(0, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size());
            c.resume();
            Served.waitFor(() -> shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).size() == 1);
        }
    }
}
