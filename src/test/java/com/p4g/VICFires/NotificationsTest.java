/*
 * Drives the push-message path end to end under Robolectric: each test hands data messages to a
 * freshly created MyFirebaseMessagingService, then checks the rows kept in DBHelper and
 * FireGlobalData, the notifications and channels posted to the shadow NotificationManager, and the
 * list VicMainActivity shows. setUp empties the notifications table and installs two watch zones
 * before every test, so counts start from zero and channel ids follow from the zone names. The
 * helpers push, titled, rows and swipe are shared by the tests. rows forces a layout pass so
 * RecyclerView children exist, and swipe calls it first for the same reason.
 */
package com.p4g.VICFires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.p4g.FiresLibrary.CompareFireNotification;
import com.p4g.FiresLibrary.DBHelper;
import com.p4g.FiresLibrary.FireGlobalData;
import com.p4g.FiresLibrary.FireNotification;
import com.p4g.FiresLibrary.NotificationList;
import com.p4g.FiresLibrary.WatchZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule public Served served = new Served();   // the app's own downloads at start find an empty server

    /**
     * Created anew in setUp for each test; push and the detail test call its onMessageReceived
     * directly, so delivery does not go through any real push channel.
     */
    private MyFirebaseMessagingService service;

    /**
     * Start from no rows and the device's two watch zones, as GetZoneData stores them.
     */
    @Before
    public void setUp() throws Exception {
        // Rows left by an earlier test would inflate the stored and listed counts asserted below,
        // so the table is emptied first.
        new DBHelper(RuntimeEnvironment.getApplication()).deleteAllNotifications();
        // identifier and name are set to the same string and both zones share one location and
        // distance, so the assertions on titles, channel ids and list headers hold whichever of
        // the two fields the app reads.
        ArrayList<WatchZone> zones = new ArrayList<>();
        for (String name : new String[] {"Bob's Hill", "Work"}) {
            WatchZone zone = new WatchZone();
            zone.identifier = name;
            zone.name = name;
            zone.location = new LatLng(-27.5, 153.0);
            zone.distance = 5;
            zones.add(zone);
        }
        // The zones live in the FireGlobalData singleton, so the service and the activity built
        // later both see them.
        FireGlobalData.getInstance().setWatchZoneData(zones);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** A data message as the push service's host hands it on. */
    private void push(String zone, String text, String date) {
        // FireId is derived from the zone, so messages to one zone share a fire id, e.g. "F-Work".
        // Message and IncidentDate are added only when non-null, which lets a test send a message
        // lacking either key.
        RemoteMessage.Builder message = new RemoteMessage.Builder("device-1@fcm.googleapis.com")
                .addData("WatchZone", zone).addData("FireId", "F-" + zone).addData("Type", "Fire");
        if (text != null) message.addData("Message", text);
        if (date != null) message.addData("IncidentDate", date);
        service.onMessageReceived(message.build());
    }

    /**
     * The shadow records every notification posted through the application's NotificationManager,
     * so tests can count and inspect them.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Returns the first posted notification whose EXTRA_TITLE equals title; throwing instead of
     * returning null makes a missing notification fail right at the lookup.
     */
    private static Notification titled(String title) {
        for (Notification n : notifications().getAllNotifications())
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
        throw new AssertionError("no notification " + title);
    }

    @Test
    public void twoMessagesForTwoZonesAreStoredNotifiedAndListedAndTheTapOpensTheList() throws Exception {
        push("Bob's Hill", "Grass fire near Bob's Hill", "05/01/24 3:07PM");
        push("Work", "Bushfire near Work", "05/01/24 4:07PM");

        // One stored entry per message, two zones with one message each.
        assertEquals(2, FireGlobalData.getInstance().getNotifications().size());
        Notification hill = titled("Latest for Watch Zone: Bob's Hill");
        assertEquals("Grass fire near Bob's Hill", hill.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel id is "QLD" followed by the zone name, so each zone gets its own channel and
        // its own sound setting.
        assertEquals("QLDBob's Hill", hill.getChannelId());
        assertEquals(App.appType.notificationLogo(), hill.getSmallIcon().getResId());
        // The channel's sound is an android.resource URI built from the package name and
        // R.raw.notification.
        assertEquals(Uri.parse("android.resource://com.p4g.VICFires/" + R.raw.notification),
                ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotificationChannel("QLDBob's Hill").getSound());
        assertEquals("QLDWork", titled("Latest for Watch Zone: Work").getChannelId());
        // Each zone also gets a summary titled "Watch Zone: <zone> summary" whose text counts that
        // zone's messages, here 1 for Work.
        assertEquals("1 notification for Watch Zone. Tap here to open app.", titled("Watch Zone: Work summary")
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(4, notifications().size());   // a message and a summary per zone

        // Sending the content PendingIntent is what a tap does; the shadow application records the
        // activity it starts, and the activity is then built from that same intent.
        hill.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class, tapped).setup()) {
            VicMainActivity activity = c.get();
            // The list fragment is attached asynchronously, so the test polls until the main
            // container holds a NotificationList before reading rows.
            Served.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof NotificationList);
            // Rows alternate a zone header and its messages, with Bob's Hill's group before
            // Work's.
            assertEquals(List.of("Watch Zone: Bob's Hill", "Grass fire near Bob's Hill", "Watch Zone: Work", "Bushfire near Work"),
                    rows(activity.findViewById(R.id.list)));
        }
    }

    @Test
    public void incidentDateIsReadOrFallsBackToNowAndAMessageWithoutMessageIsIgnored() throws Exception {
        // Four messages to one zone: a readable date, an unreadable one, no date, and one with no
        // Message key.
        push("Work", "dated", "05/01/24 3:07PM");
        push("Work", "garbled date", "5 January");
        push("Work", "no date", null);
        push("Work", null, "05/01/24 3:07PM");

        assertEquals(2, notifications().size());   // the zone's one, replaced by each message, and its summary
        // The summary counts 3, not 4: the message without Message text is neither notified nor
        // stored.
        assertEquals("3 notifications for Watch Zone. Tap here to open app.", titled("Watch Zone: Work summary")
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Date dated = null, garbled = null;
        int stored = 0;
        // Picks out each stored row by its message text; stored counts them so the check below
        // confirms the fourth push left no row.
        for (FireNotification n : FireGlobalData.getInstance().getNotifications()) {
            if (n.message.equals("dated")) dated = n.reportDate;
            if (n.message.equals("garbled date")) garbled = n.reportDate;
            // A message with no IncidentDate key keeps a null reportDate rather than the time of
            // receipt.
            if (n.message.equals("no date")) assertNull(n.reportDate);
            stored++;
        }
        assertEquals(3, stored);
        // The assertion fixes the format as day, month, two-digit year and a 12-hour clock:
        // "05/01/24 3:07PM" is 5 January 2024 at 15:07 in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-01-05 15:07"), dated);
        // An unreadable date falls back to the time of receipt; the two-minute tolerance covers
        // the test's own run time.
        assertTrue(Math.abs(garbled.getTime() - System.currentTimeMillis()) < 120_000);
    }

    @Test
    public void swipeDeletesARowOrAZonesRowsAndClearAllDeletesAll() throws Exception {
        // Two messages for Bob's Hill an hour apart and one for Work, so the order within a zone
        // can be observed.
        push("Bob's Hill", "first", "05/01/24 3:07PM");
        push("Bob's Hill", "second", "05/01/24 4:07PM");
        push("Work", "third", "05/01/24 5:07PM");
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity activity = c.get();
            ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
            // The wait checks both that the list view exists and that all five rows (two headers,
            // three messages) are laid out, since the adapter fills after the fragment appears.
            Served.waitFor(() -> activity.findViewById(R.id.list) instanceof RecyclerView
                    && rows(activity.findViewById(R.id.list)).size() == 5);
            RecyclerView list = activity.findViewById(R.id.list);
            // Within a zone the later message comes first: "second" at 4:07PM precedes "first" at
            // 3:07PM.
            assertEquals(List.of("Watch Zone: Bob's Hill", "second", "first", "Watch Zone: Work", "third"), rows(list));

            // Swiping the message row at adapter position 2 ("first") removes only that row.
            swipe(list, 2);
            assertEquals(List.of("Watch Zone: Bob's Hill", "second", "Watch Zone: Work", "third"), rows(list));
            // Swiping a zone header removes the header and every message of that zone, in the list
            // and in the database, as the count check below confirms.
            swipe(list, 0);
            assertEquals(List.of("Watch Zone: Work", "third"), rows(list));
            assertEquals(0, new DBHelper(activity).numberOfNotificationsForWatchZone("Bob's Hill"));

            list.findViewHolderForAdapterPosition(1).itemView.performClick();   // no fire in the feed has it
            // Tapping a message whose FireId matches no fire in the feed shows this toast instead
            // of opening a detail screen.
            assertEquals("Fire information is unavailable. Information may have expired",
                    org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // clear_all empties both the visible list and the notifications table.
            shadowOf(activity).clickMenuItem(R.id.clear_all);
            assertEquals(List.of(), rows(list));
            assertEquals(0, new DBHelper(activity).numberOfRows());
        }
    }

    /** A notification whose FireId is a fire in the current feed opens that fire's detail from the list. */
    @Test
    public void aNotificationOfAFireInTheFeedOpensItsDetail() throws Exception {
        // The feed holds one fire; the pushed FireId "QF1" must match it for the detail screen to
        // open.
        try (ActivityController<VicMainActivity> c = Screens.startWithOneFire(served)) {
            VicMainActivity activity = c.get();
            // Built without Type or IncidentDate, unlike push, and with an explicit FireId.
            service.onMessageReceived(new RemoteMessage.Builder("device-1@fcm.googleapis.com")
                    .addData("WatchZone", "Work").addData("Message", "Fire near Work").addData("FireId", "QF1").build());
            Screens.openDrawer(activity, "Notifications");
            // Two rows: the Work header and this one message.
            Served.waitFor(() -> activity.findViewById(R.id.list) instanceof RecyclerView
                    && rows(activity.findViewById(R.id.list)).size() == 2);
            ((RecyclerView) activity.findViewById(R.id.list)).findViewHolderForAdapterPosition(1).itemView.performClick();
            // Tapping the message row opens FireData in the main container, and the global current
            // fire becomes the fire whose id matched.
            Served.waitFor(() -> WarningsTest.main(activity) instanceof com.p4g.FiresLibrary.FireData);
            assertEquals("QF1", FireGlobalData.fire.fireId);
        }
    }

    /** Without a chosen order, notifications sort by fire id. */
    @Test
    public void notificationsSortByFireIdWhenNoOrderIsChosen() {
        // Three notifications with only fireId set and out of order, QF3, QF1, QF2; sorted by
        // fireId ascending they become QF1, QF2, QF3.
        List<FireNotification> list = new ArrayList<>();
        for (String id : new String[] {"QF3", "QF1", "QF2"}) {
            FireNotification notification = new FireNotification();
            notification.fireId = id;
            list.add(notification);
        }
        list.sort(new CompareFireNotification(RuntimeEnvironment.getApplication()));
        assertEquals("QF1", list.get(0).fireId);
        assertEquals("QF3", list.get(2).fireId);
    }

    /** A stored notification is read back by its id. */
    @Test
    public void aStoredNotificationIsReadByItsId() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        // The row is written with raw SQL, bypassing the service, so only getData's lookup is
        // exercised; the id goes in as the text '7' and is looked up with the int 7.
        db.getWritableDatabase().execSQL("insert into NotificationsTable (id, Message) values ('7', 'Grass fire')");
        try (Cursor row = db.getData(7)) {
            assertTrue(row.moveToFirst());
            assertEquals("Grass fire", row.getString(row.getColumnIndex(DBHelper.MESSAGE)));
        }
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 1920 so RecyclerView creates its child
     * views; without this pass getChildCount returns zero. Only rows that fit that height are
     * read, and each child must be a TextView or the cast fails.
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.add(((TextView) list.getChildAt(i)).getText().toString());
        return texts;
    }

    /** A finger dragged across the row to the right, then lifted; the swipe's animation runs out. */
    private static void swipe(RecyclerView list, int position) {
        // Lays the list out so the view holder at position exists and has real bounds to aim the
        // touches at.
        rows(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Touches at the row's vertical centre so every event stays within that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down at x 100, ten moves 10 ms apart stepping 90 px each to x 1000, then up at x 1000
        // after 110 ms: a 900 px drag to the right.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100 + i * 90, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 1000, y, 0));
        // Advancing the main looper two seconds lets the swipe animation and the resulting removal
        // finish before the next rows call.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}
