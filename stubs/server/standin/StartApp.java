// The start command's host (README "Start the app"): the app can't run on a device here, so this
// plays the device's part under Robolectric. It starts the stand-in server on a data folder, feeds
// a location to the location service, launches the manifest's launcher activity through the
// Application, lets the start-up downloads finish, hands the push service a token and data
// messages as Firebase would, opens a drawer entry and plays taps as a user would (Back and Up
// with the system's part of them), then prints what the screen shows and saves a screenshot.
// Named so that surefire's default includes leave it out of `mvn test`; run it with -Dtest=StartApp.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StartApp.UpShadow.class)
public class StartApp {
    /** The app's local broadcasts: one arriving means work is still landing on the screen. */
    private static final String[] BROADCASTS = {"FireUpdated", "AlertUpdated", "WindUpdated",
            "WindPopUpdated", "ZoneUpdated", "TwitterUpdated", "LocationFound", "UpdateALlData"};
    private static final long QUIET_MS = 1500;
    private static final long WAIT_MS = 30000;

    /** The task's activities, bottom first: only the top one is resumed, those under it stopped. */
    private static final List<ActivityController<? extends Activity>> task = new ArrayList<>();

    private final Set<String> received = new HashSet<>();
    private final List<String> sent = new ArrayList<>();
    private long lastEvent;
    private Activity activity;

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("data");
        if (dir == null || !Files.isDirectory(Path.of(dir))) {
            throw new IllegalArgumentException("-Ddata=DIR must name the data folder (README \"Start the app\"): " + dir);
        }
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        Application app = RuntimeEnvironment.getApplication();
        // an intent no activity here takes fails as on a device without that app; the system's
        // permission screen and chooser, and a browser, are there, as on every phone
        shadowOf(app).checkActivities(true);
        String controller = app.getPackageManager().buildRequestPermissionsIntent(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}).getPackage();
        systemActivity(new ComponentName(controller, controller + ".GrantPermissionsActivity"),
                new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS));
        systemActivity(new ComponentName("android", "com.android.internal.app.ChooserActivity"), new IntentFilter(Intent.ACTION_CHOOSER));
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        systemActivity(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), web);
        Location location = location(System.getProperty("location"));
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (location != null) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(location);
        }
        BroadcastReceiver events = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
                lastEvent = System.currentTimeMillis();
            }
        };
        for (String action : BROADCASTS) {
            LocalBroadcastManager.getInstance(app).registerReceiver(events, new IntentFilter(action));
        }

        StandInServer server = StandInServer.start(Path.of(dir));
        try {
            task.clear();
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            settle("FireUpdated");
            if (location != null) { // a later fix, as the location service sends while the app listens
                Location next = new Location(location);
                next.setTime(location.getTime() + 5000);
                shadowOf(locations).simulateLocation(next);
                settle(null);
            }
            push(app);
            String screen = System.getProperty("screen");
            if (screen != null && !screen.isEmpty()) {
                openDrawerEntry(screen);
            }
            String taps = System.getProperty("tap");
            if (taps != null) {
                for (String label : taps.split(";")) {
                    if (!label.trim().isEmpty()) tap(label.trim());
                }
            }
            print();
            shoot(Path.of(System.getProperty("shot", "target/screen.png")));
        } finally {
            server.stop();
        }
    }

    /** "lat,lon" as a GPS fix taken now. */
    private static Location location(String latLon) {
        if (latLon == null || latLon.isEmpty()) return null;
        String[] parts = latLon.split(",");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(parts[0].trim()));
        location.setLongitude(Double.parseDouble(parts[1].trim()));
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** An activity of the system's, taking the intents that match the filter. */
    private static void systemActivity(ComponentName component, IntentFilter filter) {
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(component);
        shadowOf(packages).addIntentFilterForActivity(component, filter);
    }

    /**
     * Hands the push service (the manifest's MESSAGING_EVENT service) the token and the data
     * messages given, as Firebase does: on a worker thread, one service instance.
     */
    private void push(Application app) throws Exception {
        String token = System.getProperty("token");
        String messages = System.getProperty("push");
        if (token == null && messages == null) return;
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        FirebaseMessagingService service = (FirebaseMessagingService) Robolectric
                .buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        if (token != null) onWorker(() -> service.onNewToken(token));
        for (String message : messages == null ? new String[0] : messages.split(";")) {
            RemoteMessage.Builder data = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com");
            for (String pair : message.split("\\|")) {
                if (pair.contains("=")) data.addData(pair.substring(0, pair.indexOf('=')).trim(), pair.substring(pair.indexOf('=') + 1).trim());
            }
            onWorker(() -> service.onMessageReceived(data.build()));
        }
        settle(null);
    }

    private static void onWorker(Runnable work) throws Exception {
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            worker.submit(work).get();
        } finally {
            worker.shutdown();
        }
    }

    /**
     * Starts the activity an intent names on top of the task, as the system does when the app or
     * the launcher asks (FLAG_ACTIVITY_CLEAR_TOP: the activity's instance in the task and those
     * above it finish first).
     */
    private void launch(Intent intent) throws ClassNotFoundException {
        String name = component(intent).getClassName();
        int instance = position(name, task.size());
        // Only FLAG_ACTIVITY_CLEAR_TOP is honoured here; launch modes and other flags are ignored,
        // so a new instance is always built and set up. The system would instead hand the intent
        // to the kept instance's onNewIntent when the target is singleTop or
        // FLAG_ACTIVITY_SINGLE_TOP is set.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && instance >= 0) {
            for (ActivityController<? extends Activity> cleared : task.subList(instance, task.size())) cleared.get().finish();
        }
        // The old top is paused and stopped before the new activity is created. On a device only
        // onPause comes first; the new activity is created, started and resumed, and the old one's
        // onStop follows.
        if (!task.isEmpty()) task.get(task.size() - 1).pause().stop();
        destroyFinished();
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        task.add(Robolectric.buildActivity(type, intent).setup());
        activity = task.get(task.size() - 1).get();
    }

    /** A finished activity on top goes, and the one under it comes back (Back, finish()). */
    private void resumeUnderFinished() {
        if (task.size() < 2 || !activity.isFinishing()) return;
        // The top is stopped and destroyed before the activity under it restarts and resumes. On a
        // device the one under it is restarted and resumed right after the top's onPause, and the
        // top's onStop and onDestroy come afterwards.
        task.get(task.size() - 1).pause().stop();
        destroyFinished();
        task.get(task.size() - 1).restart().resume();
        activity = task.get(task.size() - 1).get();
    }

    private static void destroyFinished() {
        for (int i = task.size() - 1; i >= 0; i--) {
            if (task.get(i).get().isFinishing()) task.remove(i).destroy();
        }
    }

    private static ComponentName component(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
    }

    /** The position of the lowest activity of that class among the task's first ones; -1 if none. */
    private static int position(String className, int first) {
        for (int i = 0; i < first; i++) {
            if (task.get(i).get().getClass().getName().equals(className)) return i;
        }
        return -1;
    }

    /**
     * The system's part of Up, which Robolectric leaves out (its Activity.navigateUpTo does
     * nothing): as Activity.navigateUpTo says, an instance of the target under this activity in
     * the task is cleared to and started again with the intent; without one, this activity
     * simply finishes.
     */
    @Implements(Activity.class)
    public static class UpShadow extends ShadowActivity {
        @Implementation
        protected boolean navigateUpTo(Intent upIntent) {
            // When no instance of the target lies under this activity, only this activity
            // finishes. Android's navigateUpTo instead finishes each activity of the task down to
            // its root.
            boolean found = position(component(upIntent).getClassName(), task.size() - 1) >= 0;
            if (found) realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            else realActivity.finish();
            return found;
        }
    }

    /**
     * Runs the main looper with its clock following the real one until the awaited broadcast has
     * come (when one is named) and no broadcast has come for QUIET_MS; gives up after WAIT_MS.
     */
    private void settle(String awaited) throws Exception {
        long start = System.currentTimeMillis();
        long last = start;
        lastEvent = Math.max(lastEvent, start);
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            followStartedActivity();
            resumeUnderFinished();
            boolean arrived = awaited == null || received.contains(awaited);
            if (arrived && now - lastEvent >= QUIET_MS) return;
            if (now - start > WAIT_MS) {
                System.out.println("(still waiting" + (arrived ? "" : " for " + awaited) + " after "
                        + WAIT_MS / 1000 + " s: the screen as it is now)");
                return;
            }
            Thread.sleep(20);
        }
    }

    /**
     * An activity of this app that was started comes up on top; an intent for another app (the
     * system's chooser, a browser) is printed as sent.
     */
    private void followStartedActivity() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return;
        ComponentName target = next.resolveActivity(activity.getPackageManager());
        if (target != null && target.getPackageName().equals(activity.getPackageName())) {
            launch(next);
        } else {
            sent.add(describe(next));
        }
    }

    /** An intent's action, data, type and extras (an intent in them, as the chooser's, in brackets). */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) text.append(' ').append(intent.getData());
        if (intent.getType() != null) text.append(' ').append(intent.getType());
        Bundle extras = intent.getExtras();
        for (String key : extras == null ? Set.<String>of() : extras.keySet()) {
            Object value = extras.get(key);
            text.append(" | ").append(key.substring(key.lastIndexOf('.') + 1)).append('=').append(
                    value instanceof Intent ? "[" + describe((Intent) value) + "]"
                            : shorten(value instanceof Object[] ? Arrays.toString((Object[]) value) : String.valueOf(value)));
        }
        return text.toString();
    }

    private static String shorten(String text) {
        text = text.trim().replaceAll("\\s+", " ");
        return text.length() <= 160 ? text : text.substring(0, 160) + "...";
    }

    /** Opens the drawer and taps the entry with that title. */
    private void openDrawerEntry(String title) throws Exception {
        View decor = activity.getWindow().getDecorView();
        DrawerLayout drawerLayout = find(decor, DrawerLayout.class);
        if (drawerLayout == null) throw new IllegalStateException("no drawer on " + activity);
        drawerLayout.openDrawer(Gravity.START, false);
        settle(null);
        View drawer = null;
        for (int i = 0; i < drawerLayout.getChildCount(); i++) {
            View child = drawerLayout.getChildAt(i);
            if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) drawer = child;
        }
        View entry = shown(drawer, title);
        if (entry == null) {
            throw new IllegalArgumentException("no drawer entry \"" + title + "\"; the drawer shows: " + texts(drawer));
        }
        click(entry);
        settle(null);
    }

    /**
     * A user's tap by label: "Back", "Up" (the action bar's home), "Swipe:TEXT" (a list row dragged
     * away), a view showing that text (in a dialog on top first; as a list row when it is in one), a
     * map marker's title, an options-menu item's title, else a posted notification's title or text.
     */
    private void tap(String label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShowing = dialog != null && dialog.isShowing();
        if (label.equalsIgnoreCase("Back")) {
            // A dialog is dismissed outright. A real Back on a dialog calls cancel(), which also
            // runs its OnCancelListener and does nothing when the dialog was made not cancelable.
            if (dialogShowing) dialog.dismiss();
            else activity.onBackPressed();
            settle(null);
            return;
        }
        if (label.equalsIgnoreCase("Up")) {
            ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
            if (bar == null || (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) == 0) {
                throw new IllegalArgumentException("no Up on " + activity.getClass().getSimpleName() + "'s action bar");
            }
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new MenuBuilder(activity).add(0, android.R.id.home, 0, label));
            settle(null);
            return;
        }
        if (label.regionMatches(true, 0, "Swipe:", 0, 6)) { // a finger dragged across a list's row
            View row = withText(activity.getWindow().getDecorView(), label.substring(6));
            while (row != null && !(row.getParent() instanceof RecyclerView)) row = row.getParent() instanceof View ? (View) row.getParent() : null;
            if (row == null) throw new IllegalArgumentException("no list row showing \"" + label.substring(6) + "\"");
            float y = row.getTop() + row.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                ((View) row.getParent()).dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100 + i * 90, y, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle(null);
            return;
        }
        View view = dialogShowing ? shown(dialog.getWindow().getDecorView(), label) : null;
        if (view == null) view = shown(activity.getWindow().getDecorView(), label);
        Marker marker = view == null ? marker(label) : null;
        if (view != null) {
            click(view);
        } else if (marker != null) {
            marker.showInfoWindow();
        } else {
            Menu menu = optionsMenu();
            MenuItem item = null;
            for (int i = 0; i < menu.size(); i++) {
                if (label.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) item = menu.getItem(i);
            }
            StatusBarNotification posted = item == null ? notification(label) : null;
            if (item != null) {
                activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
            } else if (posted != null) { // its content intent; auto-cancel takes it off
                if ((posted.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) notifications().cancel(posted.getTag(), posted.getId());
                posted.getNotification().contentIntent.send();
            } else {
                throw new IllegalArgumentException("nothing to tap named \"" + label + "\" on " + texts(activity.getWindow().getDecorView()));
            }
        }
        settle(null);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The posted notification with that title or text. */
    private static StatusBarNotification notification(String label) {
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Bundle extras = posted.getNotification().extras;
            if (label.equalsIgnoreCase(String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE)))
                    || label.equalsIgnoreCase(String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT)))) return posted;
        }
        return null;
    }

    /**
     * The maps on the screen. The Maps stand-in draws no map, so the host lists what a user would
     * see on it: its markers, which a tap by title opens (its info window; tap that to go on).
     */
    private List<GoogleMap> maps() {
        List<GoogleMap> maps = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof SupportMapFragment && fragment.isVisible()) ((SupportMapFragment) fragment).getMapAsync(maps::add);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    private Marker marker(String title) {
        for (GoogleMap map : maps()) {
            for (Marker marker : map.markers()) {
                if (title.equalsIgnoreCase(marker.getTitle())) return marker;
            }
        }
        return null;
    }

    /** The options menu as the action bar builds it for the screen now showing. */
    private Menu optionsMenu() {
        Menu menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Clicks a view; in a list row, the row (an AdapterView item) or the row's first clickable view. */
    private static void click(View view) {
        for (View row = view; row.getParent() instanceof View; row = (View) row.getParent()) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                return;
            }
            if (parent instanceof RecyclerView && !view.isClickable()) {
                View target = clickable(row);
                (target != null ? target : row).performClick();
                return;
            }
        }
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
    }

    /** The first view, in drawing order, that passes the test (a hidden view and what it holds are passed over). */
    private static View first(View view, Predicate<View> test) {
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (test.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = first(group.getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        return first(view, View::isClickable);
    }

    private static <T> T find(View view, Class<T> type) {
        return type.cast(first(view, type::isInstance));
    }

    /** The view showing that text, after scrolling a list to the row that has it, as a user would. */
    private View shown(View root, String text) throws Exception {
        View view = withText(root, text);
        AdapterView<?> list = view == null ? find(root, AdapterView.class) : null;
        if (list == null || list.getAdapter() == null) return view;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (withText(list.getAdapter().getView(i, null, list), text) != null) {
                list.setSelection(i);
                settle(null);
                return withText(root, text);
            }
        }
        return null;
    }

    private static View withText(View view, String text) {
        return first(view, v -> v instanceof TextView && text.equalsIgnoreCase(((TextView) v).getText().toString().trim()));
    }

    /** Prints the screen: title, the window's texts in order (list rows one a line), dialog, toasts. */
    private void print() {
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished: the app has closed)" : "") + " ==");
        CharSequence title = activity instanceof AppCompatActivity && ((AppCompatActivity) activity).getSupportActionBar() != null
                ? ((AppCompatActivity) activity).getSupportActionBar().getTitle() : activity.getTitle();
        System.out.println("Title: " + title);
        Menu menu = optionsMenu();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) items.add(String.valueOf(menu.getItem(i).getTitle()));
        }
        System.out.println("Menu: " + String.join(" | ", items));
        List<String> lines = new ArrayList<>();
        walk(activity.getWindow().getDecorView(), lines, false);
        lines.forEach(System.out::println);
        for (GoogleMap map : maps()) {
            System.out.println("Map: " + map.markers().size() + " markers, " + map.polygons().size() + " polygons");
            for (Marker marker : map.markers()) {
                System.out.println("  * " + marker.getTitle() + " | " + marker.getSnippet() + " at "
                        + marker.getPosition().latitude + "," + marker.getPosition().longitude);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            List<String> dialogLines = new ArrayList<>();
            walk(dialog.getWindow().getDecorView(), dialogLines, false);
            dialogLines.forEach(line -> System.out.println("  " + line));
        }
        sent.forEach(intent -> System.out.println("Sent: " + intent));
        for (StatusBarNotification posted : notifications().getActiveNotifications()) {
            Notification notification = posted.getNotification();
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + " (channel " + notification.getChannelId() + ")");
        }
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            Object text = toast.getView() != null ? texts(toast.getView())
                    : ReflectionHelpers.getField(Shadow.extract(toast), "text");
            System.out.println("Toast: " + text);
        }
    }

    /**
     * Visible texts in order; a list's rows one a line ("- " on the screen, "+ " scrolled off it);
     * a closed drawer printed as "Drawer:".
     */
    private static void walk(View view, List<String> lines, boolean inDrawer) {
        boolean drawer = !inDrawer && view.getLayoutParams() instanceof DrawerLayout.LayoutParams
                && ((DrawerLayout.LayoutParams) view.getLayoutParams()).gravity != Gravity.NO_GRAVITY;
        if (view.getVisibility() == View.GONE || (view.getVisibility() != View.VISIBLE && !drawer)) return;
        if (drawer) {
            lines.add("Drawer:");
            inDrawer = true;
        }
        String indent = inDrawer ? "  " : "";
        if (view instanceof WebView) {
            lines.add(indent + "Web: " + web((WebView) view));
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) view;
            int first = list.getFirstVisiblePosition();
            for (int i = 0; i < list.getAdapter().getCount(); i++) { // rows scrolled off the screen too
                View shown = i >= first && i - first < list.getChildCount() ? list.getChildAt(i - first) : null;
                String row = texts(shown != null ? shown : list.getAdapter().getView(i, null, list));
                if (!row.isEmpty()) lines.add(indent + (shown != null ? "- " : "+ ") + row);
            }
        } else if (view instanceof RecyclerView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                String row = texts(list.getChildAt(i));
                if (!row.isEmpty()) lines.add(indent + "- " + row);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) walk(group.getChildAt(i), lines, inDrawer);
        } else if (text(view) != null) {
            lines.add(indent + text(view));
        }
    }

    /** What a web view was given: the text of its HTML (tags dropped) and its URL, shortened. */
    private static String web(WebView view) {
        ShadowWebView web = shadowOf(view);
        String html = web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data
                : web.getLastLoadData() != null ? web.getLastLoadData().data : null;
        String text = html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString();
        return shorten(text + (web.getLastLoadedUrl() != null ? " " + web.getLastLoadedUrl() : ""));
    }

    /** The visible texts under a view joined with " | ". */
    private static String texts(View view) {
        List<String> parts = new ArrayList<>();
        collect(view, parts);
        return String.join(" | ", parts);
    }

    private static void collect(View view, List<String> parts) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), parts);
        } else if (text(view) != null) {
            parts.add(text(view));
        }
    }

    /** A TextView's text, a check box's state as [x] or [ ] before it; null when it shows none. */
    private static String text(View view) {
        if (!(view instanceof TextView)) return null;
        String text = ((TextView) view).getText().toString().trim().replaceAll("\\s+", " ");
        if (view instanceof CompoundButton) {
            return ((((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") + text).trim();
        }
        return text.isEmpty() ? null : text;
    }

    /** Draws the activity's window, and a dialog showing on it, into a PNG. */
    private void shoot(Path file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((bitmap.getWidth() - top.getWidth()) / 2f, (bitmap.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        if (file.toAbsolutePath().getParent() != null) Files.createDirectories(file.toAbsolutePath().getParent());
        try (OutputStream out = new FileOutputStream(file.toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.toAbsolutePath());
    }
}
