// Stand-in for the Google Maps SDK's Polygon (play-services-maps needs Google Play services on a
// device). A polygon GoogleMap.addPolygon put on the map; remove() takes it off again.
package com.google.android.gms.maps.model;

import java.util.List;
import java.util.function.Consumer;

public final class Polygon {
    private final PolygonOptions options;
    private final Consumer<Polygon> remover;

    /** Made by the stand-in GoogleMap, which passes how it removes the polygon. */
    public Polygon(PolygonOptions options, Consumer<Polygon> remover) {
        this.options = options;
        this.remover = remover;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public void remove() {
        remover.accept(this);
    }
}
