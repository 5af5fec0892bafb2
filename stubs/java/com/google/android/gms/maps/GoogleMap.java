// Stand-in for the Google Maps SDK's GoogleMap: the real renderer needs Google Play services on a
// device. Keeps what the app gives it (markers, polygons, circles, map type, camera, layer flags,
// info-window adapter) and calls the app's listeners when those events happen. It draws no map:
// an info window opened by Marker.showInfoWindow is the adapter's view, shown in the map's view.
//
// Host side (what a user does on a real map; not part of the SDK's API):
//   clickInfoWindow(marker) - the user taps a marker's info window (tapping the shown window does
//                             the same);
//   longClick(point)        - the user long-presses the map at point;
//   markers(), polygons()   - what the user sees on the map now.
// A test reaches this map through the app's own field (MyMapView.map) once onMapReady has run.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    /**
     * The SDK's MAP_TYPE_NONE is not defined here.
     */
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        /** The whole window for the marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    /** The map's view; SupportMapFragment gives it a new one when it makes its view again. */
    FrameLayout view;
    private final ArrayList<Marker> markers = new ArrayList<>();
    private final ArrayList<Polygon> polygons = new ArrayList<>();
    private final ArrayList<Circle> circles = new ArrayList<>();
    private int markersMade;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private boolean trafficEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMapLongClickListener mapLongClickListener;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markersMade++, options, this::removeMarker, this::showInfoWindow);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options, polygons::remove);
        polygons.add(polygon);
        return polygon;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles::remove);
        circles.add(circle);
        return circle;
    }

    /** Takes every marker, polygon and circle off the map. */
    public void clear() {
        hideInfoWindow();
        markers.clear();
        polygons.clear();
        circles.clear();
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    /** Throws SecurityException without a location permission, like the real my-location layer. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && view.getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my-location layer needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        // This returns nothing here, while the SDK's setIndoorEnabled returns whether indoor maps
        // could be turned on.
        indoorEnabled = enabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    /** Moves the camera at once: nothing is animated here. */
    public void animateCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        animateCamera(update);
        // onFinish runs before this call returns, while the SDK calls it later, once the animation
        // ends.
        if (callback != null) {
            callback.onFinish();
        }
    }

    /** Camera moves are immediate here, so no animation is ever left to stop. */
    public void stopAnimation() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** Host: the user taps the marker's info window. */
    public void clickInfoWindow(Marker marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** Host: the user long-presses the map at point. */
    public void longClick(LatLng point) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(point);
        }
    }

    /** Host: the markers on the map now, in the order they were added. */
    public List<Marker> markers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Host: the polygons on the map now. */
    public List<Polygon> polygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    private void removeMarker(Marker marker) {
        if (marker == infoWindowMarker) {
            hideInfoWindow();
        }
        markers.remove(marker);
    }

    /** Shows the adapter's view for a marker on this map, in a window that takes the taps. */
    private void showInfoWindow(Marker marker) {
        hideInfoWindow();
        // Without an adapter nothing is shown here, while the SDK shows its default window for a
        // marker that has a title.
        if (infoWindowAdapter == null || !markers.contains(marker)) {
            return;
        }
        View content = infoWindowAdapter.getInfoWindow(marker);
        if (content == null) {
            content = infoWindowAdapter.getInfoContents(marker);
        }
        // With no content nothing is shown here, while the SDK falls back to its default window
        // with the marker's title and snippet.
        if (content == null) {
            return;
        }
        if (content.getParent() != null) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        FrameLayout window = new FrameLayout(view.getContext());
        window.addView(content);
        window.setOnClickListener(v -> clickInfoWindow(marker));
        // The adapter's view stays live here, so its children get taps, while the SDK draws an
        // info window as a still image.
        view.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        infoWindow = window;
        infoWindowMarker = marker;
    }

    private void hideInfoWindow() {
        if (infoWindow != null && infoWindow.getParent() != null) {
            ((ViewGroup) infoWindow.getParent()).removeView(infoWindow);
        }
        infoWindow = null;
        infoWindowMarker = null;
    }
}
