// The start command's host (README "Start the app"): the app can't run on a device here, so this
// plays the device's part under Robolectric. It starts the stand-in server on a data folder, feeds
// a location to the location service, launches the manifest's launcher activity through the
// Application, lets the start-up downloads finish, opens a drawer entry and plays taps as a user
// would, then prints what the screen shows and saves a screenshot. Named so that surefire's
// default includes leave it out of `mvn test`; run it with -Dtest=StartApp.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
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
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /** The app's local broadcasts: one arriving means work is still landing on the screen. */
    private static final String[] BROADCASTS = {"FireUpdated", "AlertUpdated", "WindUpdated",
            "WindPopUpdated", "ZoneUpdated", "TwitterUpdated", "LocationFound", "UpdateALlData"};
    private static final long QUIET_MS = 1500;
    private static final long WAIT_MS = 30000;

    private final Set<String> received = new HashSet<>();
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
        // permission screen is there, as on every device
        shadowOf(app).checkActivities(true);
        String controller = app.getPackageManager().buildRequestPermissionsIntent(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}).getPackage();
        ComponentName permissions = new ComponentName(controller, controller + ".GrantPermissionsActivity");
        IntentFilter request = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        request.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(permissions);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(permissions, request);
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
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            activity = launch(launch);
            settle("FireUpdated");
            if (location != null) { // a later fix, as the location service sends while the app listens
                Location next = new Location(location);
                next.setTime(location.getTime() + 5000);
                shadowOf(locations).simulateLocation(next);
                settle(null);
            }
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

    /** Starts the activity an intent names, as the system does when the app or the launcher asks. */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent() != null ? intent.getComponent()
                : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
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

    /** An activity of this app that the current one started comes up on top of it. */
    private void followStartedActivity() throws ClassNotFoundException {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) return;
        ComponentName target = next.resolveActivity(activity.getPackageManager());
        if (target != null && target.getPackageName().equals(activity.getPackageName())) {
            activity = launch(next);
        }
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
     * A user's tap by label: an options-menu item with that title, "Back", or a view showing that
     * text (in a dialog on top first), as a list row when it is in one.
     */
    private void tap(String label) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShowing = dialog != null && dialog.isShowing();
        if (label.equalsIgnoreCase("Back")) {
            if (dialogShowing) dialog.dismiss();
            else activity.onBackPressed();
            settle(null);
            return;
        }
        View view = dialogShowing ? shown(dialog.getWindow().getDecorView(), label) : null;
        if (view == null) view = shown(activity.getWindow().getDecorView(), label);
        if (view != null) {
            click(view);
        } else {
            Menu menu = optionsMenu();
            MenuItem item = null;
            for (int i = 0; i < menu.size(); i++) {
                if (label.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) item = menu.getItem(i);
            }
            if (item == null) {
                throw new IllegalArgumentException("nothing to tap named \"" + label + "\" on " + texts(activity.getWindow().getDecorView()));
            }
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
        settle(null);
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
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            List<String> dialogLines = new ArrayList<>();
            walk(dialog.getWindow().getDecorView(), dialogLines, false);
            dialogLines.forEach(line -> System.out.println("  " + line));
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
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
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
