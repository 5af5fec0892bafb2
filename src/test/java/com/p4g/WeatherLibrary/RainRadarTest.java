/*
 * Drives the rain radar screens of VicMainActivity under Robolectric, serving the radar as PNG
 * files written into Served's data directory at the paths the app downloads. Every picture is a
 * single colour, so the pixel at (0,0) tells which background, overlay or frame a view is showing,
 * and 0 means no picture at all. The main looper is paused, so passes() moves the clock to step
 * the frame animation. Other tests cover the area buttons, refresh, picking another state and town
 * through the radar list, nearest-first ordering with CompareRadar, and which frame files
 * GetAllRadarFiles hands back.
 */
package com.p4g.WeatherLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.p4g.VICFires.Screens;
import com.p4g.VICFires.Served;
import com.p4g.VICFires.VicMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Rain radar: area buttons, downloaded images, the frame animation, refresh, and picking a radar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RainRadarTest {
    /**
     * served.data is the directory whose relative paths the app's radar downloads are answered
     * from.
     */
    @Rule public Served served = new Served();

    /** Serves a 2×2 PNG of one colour at ftp2.bom.gov.au/anon/gen/PATH. */
    void png(String path, int color) throws Exception {
        // The file's path under the data directory mirrors the radar path the app fetches, so
        // mkdirs creates any missing nested directories first.
        File file = served.data.resolve("ftp2.bom.gov.au/anon/gen/" + path).toFile();
        file.getParentFile().mkdirs();
        // Native graphics mode keeps real pixels through compress and later decode, so the colour
        // read back from the view is the one written here. PNG ignores the quality value.
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Background, place names and legend of a radar area. */
    void serveArea(String id) throws Exception {
        // The legend file name carries no area identifier, so every area serves the same white
        // legend.
        png("radar_transparencies/" + id + ".background.png", Color.GREEN);
        png("radar_transparencies/" + id + ".locations.png", Color.BLACK);
        png("radar_transparencies/IDR.legend.0.png", Color.WHITE);
    }

    /**
     * Returns the colour of the view's top-left pixel, or 0 if it has no drawable. None of the
     * colours used here is 0, since black is opaque, so 0 always means nothing shown yet.
     */
    static int shown(View screen, int id) {
        ImageView image = screen.findViewById(id);
        return image.getDrawable() == null ? 0 : ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static void passes(long millis) {
        // Advancing the paused main looper runs every message whose delay falls within the time
        // given.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The drawer's "Rain Radar" row tapped. */
    static BomRadar openRadar(VicMainActivity a) {
        // The fragment is attached after the drawer tap has been processed, so the test waits for
        // both the tagged fragment and its view.
        Screens.openDrawer(a, "Rain Radar");
        Served.waitFor(() -> radar(a) != null && radar(a).getView() != null);
        return radar(a);
    }

    static BomRadar radar(VicMainActivity a) {
        return (BomRadar) a.getSupportFragmentManager().findFragmentByTag(BomRadar.TAG);
    }

    /** Taps the area button with that label and waits until its images are up. */
    static void pickArea(BomRadar radar, String label) {
        RadioGroup areas = radar.getView().findViewById(R.id.radioButtons);
        // Compares each radio button's label with the one wanted; an unknown label clicks nothing,
        // and the wait below then times out.
        for (int i = 0; i < areas.getChildCount(); i++) {
            if (((RadioButton) areas.getChildAt(i)).getText().equals(label)) areas.getChildAt(i).performClick();
        }
        // Waiting for a rain frame also waits for the area's download, since frames show only
        // after it.
        Served.waitFor(() -> shown(radar.getView(), R.id.rain_image) != 0);
    }

    @Test
    public void radarAnimatesServedFramesOfThePickedArea() throws Exception {
        serveArea("IDR663");
        // Frames are written out of time order. The trailing numbers of the names sort red,
        // yellow, blue, so the animation must order by name time, not by file order.
        png("radar/IDR663.T.202405010012.png", Color.BLUE);
        png("radar/IDR663.T.202405010000.png", Color.RED);
        png("radar/IDR663.T.202405010006.png", Color.YELLOW);
        // A frame of the neighbouring area IDR664; cyan must never appear in the 128 km area's
        // animation.
        png("radar/IDR664.T.202405010006.png", Color.CYAN);
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            BomRadar radar = openRadar(a);
            // With no radar chosen yet, the screen opens on Brisbane (Mt Stapylton).
            assertEquals("Brisbane (Mt Stapylton)", a.getSupportActionBar().getTitle().toString());

            // The 128 km button shows area IDR663, whose background, place names and legend are
            // the green, black and white files.
            pickArea(radar, "128 km");
            View screen = radar.getView();
            assertEquals(Color.GREEN, shown(screen, R.id.radar_image));
            assertEquals(Color.BLACK, shown(screen, R.id.location_image));
            assertEquals(Color.WHITE, shown(screen, R.id.radar_legend));
            List<Integer> frames = new ArrayList<>();
            // One sample is taken per step. The first two waits are one second each; the third is
            // 1500 ms, after which the loop has come back to the oldest frame.
            for (int i = 0; i < 4; i++) {
                frames.add(shown(screen, R.id.rain_image));
                passes(i < 2 ? 1000 : 1500);
            }
            // Oldest to newest, then wrapping to the oldest: red, yellow, blue, red.
            assertEquals(Arrays.asList(Color.RED, Color.YELLOW, Color.BLUE, Color.RED), frames);
        }
    }

    @Test
    public void refreshDownloadsAgainAndKeepsOneFrameASecond() throws Exception {
        serveArea("IDR663");
        png("radar/IDR663.T.202405010000.png", Color.RED);
        png("radar/IDR663.T.202405010006.png", Color.YELLOW);
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            BomRadar radar = openRadar(a);
            pickArea(radar, "128 km");

            // A newer frame appears only after the first load, so blue can show only if refresh
            // downloads the list again.
            png("radar/IDR663.T.202405010012.png", Color.BLUE);
            shadowOf(a).clickMenuItem(R.id.refresh);
            // The loading panel is hidden once the refreshed files are in place.
            Served.waitFor(() -> radar.getView().findViewById(R.id.loadingPanel).getVisibility() == View.GONE);
            List<Integer> order = Arrays.asList(Color.RED, Color.YELLOW, Color.BLUE);
            List<Integer> seen = new ArrayList<>();
            // Samples every 250 ms for five seconds and keeps only the changes, so a frame held
            // for a second is recorded once.
            for (int i = 0; i < 20; i++) {
                int frame = shown(radar.getView(), R.id.rain_image);
                if (seen.isEmpty() || seen.get(seen.size() - 1) != frame) seen.add(frame);
                passes(250);
            }
            // Blue must appear, proving the new frame joined the animation.
            assertTrue(seen.toString(), seen.contains(Color.BLUE));
            for (int i = 1; i < seen.size(); i++) {
                // Each change must move to the next colour in time order, wrapping after blue. For
                // example, blue at index 2 must be followed by (2 + 1) % 3 = 0, red. A skipped or
                // repeated frame fails with the sequence in the message.
                assertEquals(seen.toString(), (order.indexOf(seen.get(i - 1)) + 1) % 3, order.indexOf(seen.get(i)));
            }
        }
    }

    @Test
    public void changeRadarPicksStateAndTown() throws Exception {
        // Canberra's area is served, so after the town is picked its only frame, cyan, can show.
        serveArea("IDR403");
        png("radar/IDR403.T.202405010000.png", Color.CYAN);
        try (ActivityController<VicMainActivity> c = Robolectric.buildActivity(VicMainActivity.class).setup()) {
            VicMainActivity a = c.get();
            BomRadar radar = openRadar(a);
            // The change-radar item replaces the radar screen with RadarListView.
            shadowOf(a).clickMenuItem(R.id.changeradar);
            Served.waitFor(() -> {
                Fragment list = a.getSupportFragmentManager().findFragmentByTag(RadarListView.TAG);
                return list != null && list.getView() != null;
            });
            // The state choices are options-menu items, so the menu is built by hand and the item
            // titled "New South Wales" clicked.
            MenuBuilder menu = new MenuBuilder(a);
            a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
            for (int i = 0; i < menu.size(); i++) {
                if ("New South Wales".contentEquals(menu.getItem(i).getTitle())) shadowOf(a).clickMenuItem(menu.getItem(i).getItemId());
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
            // The state is stored by its short name, not by the title shown in the menu.
            assertEquals("NSW", prefs.getString(a.getString(R.string.radar_state), null));

            RecyclerView list = a.getSupportFragmentManager().findFragmentByTag(RadarListView.TAG).getView().findViewById(R.id.list);
            // A RecyclerView creates no child views until measured and laid out; 2000 px is tall
            // enough for the first three rows.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 2000);
            assertEquals("Sydney (Terrey Hills)", ((TextView) list.getChildAt(0)).getText().toString());
            assertEquals("Canberra", ((TextView) list.getChildAt(2)).getText().toString());
            // Canberra is third in the NSW list, so clicking it stores index 2 as the town.
            list.getChildAt(2).performClick();

            // The radar screen may have no view while it is coming back, so the null check comes
            // before reading the pixel.
            Served.waitFor(() -> radar.getView() != null && shown(radar.getView(), R.id.rain_image) == Color.CYAN);
            assertEquals("Canberra", a.getSupportActionBar().getTitle().toString());
            // The town is stored as its position in the state's list, not as a name.
            assertEquals(2, prefs.getInt(a.getString(R.string.radar_town), -1));
        }
    }

    /** The state's radars, nearest to LAT,LON first. */
    static List<Radar> nearest(String state, double lat, double lon) {
        // CompareRadar reads WeatherGlobalData's currentLocation, so it must be set before sorting
        // and is cleared after so later tests start with no location.
        Location here = new Location("test");
        here.setLatitude(lat);
        here.setLongitude(lon);
        WeatherGlobalData.getInstance().currentLocation = here;
        // Sorting a new list leaves the order of the list findRadarsForStateName returned
        // unchanged for the other tests.
        List<Radar> radars = new ArrayList<>(WeatherGlobalData.getInstance().findRadarsForStateName(state));
        radars.sort(new CompareRadar(RuntimeEnvironment.getApplication()));
        WeatherGlobalData.getInstance().currentLocation = null;
        return radars;
    }

    @Test
    public void nearestRadarsAndTheirWindAreas() {
        // Tullamarine, and Kellerberrin in the WA wheatbelt
        assertEquals("Melbourne Airport", nearest("VIC", -37.69, 144.85).get(0).name);
        // Kellerberrin's nearest radar is South Doodlakine, and index 4 of its areas shows IDR583.
        List<Radar> wa = nearest("WA", -31.63, 117.72);
        assertEquals("South Doodlakine", wa.get(0).name);
        assertEquals("IDR583", wa.get(0).radarAreas.get(4).showIdentifier());
        // A second WA point further south-east picks a different nearest radar whose index 4 area
        // shows IDR383.
        assertEquals("IDR383", nearest("WA", -33.1, 119.0).get(0).radarAreas.get(4).showIdentifier());
    }

    @Test
    public void radarsAndFramesForAState() throws Exception {
        WeatherGlobalData data = WeatherGlobalData.getInstance();
        List<Radar> qld = data.findRadarsForStateName("QLD");
        // Unsorted, the QLD list starts with Brisbane (Mt Stapylton), the radar the screen opens
        // on.
        assertEquals(14, qld.size());
        assertEquals("Brisbane (Mt Stapylton)", qld.get(0).name);
        // Index 4 of a radar's areas is its Wind area.
        RadarArea wind = qld.get(0).radarAreas.get(4);
        assertEquals("Wind", wind.area);
        // the Wind area draws its own frames over its doppler map's background
        assertEquals("IDR663", wind.showIdentifier());
        // Index 0 shows IDR664, the area whose cyan frame the animation test keeps out of the 128
        // km area.
        assertEquals("IDR664", qld.get(0).radarAreas.get(0).showIdentifier());
        assertEquals("Yarrawonga", data.findRadarsForStateName("NSW").get(9).name);
        // Only short state names are recognised; the full name gives null, not an empty list.
        assertNull(data.findRadarsForStateName("Queensland"));

        // Frames are fake one-byte files: GetAllRadarFiles only downloads them, so content serves
        // as a marker of which file was fetched.
        File dir = served.data.resolve("ftp2.bom.gov.au/anon/gen/radar").toFile();
        dir.mkdirs();
        png("radar_transparencies/IDR663.background.png", Color.GREEN);
        for (int minute = 0; minute < 7; minute++) {
            // Seven frames of IDR66I, with name times 0000 to 0060 in steps of 10, each holding
            // its minute digit 0 to 6 as its only byte.
            Files.write(new File(dir, "IDR66I.T.2024050100" + minute + "0.png").toPath(), new byte[] {(byte) minute});
        }
        // An IDR663 frame holding 9 is newer than every IDR66I frame. It must not be picked, since
        // the Wind area takes its background from IDR663 but its frames from IDR66I.
        Files.write(new File(dir, "IDR663.T.202405010070.png").toPath(), new byte[] {9});
        Map<String, String> files = new HashMap<>();
        // The callback gets a map from the app's file names to downloaded local paths, merged into
        // files here.
        new GetAllRadarFiles(RuntimeEnvironment.getApplication(), files::putAll, wind);
        Served.waitFor(() -> !files.isEmpty());
        // no place names or legend served: only the background and the six newest frames, oldest first
        assertEquals(7, files.size());
        // The background is listed under the key "Background".
        assertTrue(files.containsKey("Background"));
        for (int frame = 0; frame < 6; frame++) {
            String path = files.get(GetAllRadarFiles.RadarFiles.rainFiles(frame).mapName());
            // Frame 0 holds byte 1, so the oldest of the seven (byte 0) was dropped and the six
            // newest kept in time order.
            assertEquals(frame + 1, Files.readAllBytes(new File(path).toPath())[0]);
        }
    }
}
