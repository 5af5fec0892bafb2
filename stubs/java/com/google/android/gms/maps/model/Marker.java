// Stand-in for the Google Maps SDK's Marker (play-services-maps needs Google Play services on a
// device). A marker GoogleMap.addMarker put on the map; it hands remove() and showInfoWindow()
// back to that map.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final String id;
    private final MarkerOptions options;
    private final Consumer<Marker> remover;
    private final Consumer<Marker> infoWindowShower;

    /** Made by the stand-in GoogleMap, which passes how it removes the marker and shows its window. */
    public Marker(String id, MarkerOptions options, Consumer<Marker> remover, Consumer<Marker> infoWindowShower) {
        this.id = id;
        this.options = options;
        this.remover = remover;
        this.infoWindowShower = infoWindowShower;
    }

    /** Unique on its map. */
    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }

    public void remove() {
        remover.accept(this);
    }
}
