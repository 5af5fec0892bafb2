// Stand-in for the Google Maps SDK's Circle (play-services-maps needs Google Play services on a
// device). A circle GoogleMap.addCircle put on the map; remove() takes it off again.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Circle {
    private final CircleOptions options;
    private final Consumer<Circle> remover;

    /** Made by the stand-in GoogleMap, which passes how it removes the circle. */
    public Circle(CircleOptions options, Consumer<Circle> remover) {
        this.options = options;
        this.remover = remover;
    }

    public void remove() {
        remover.accept(this);
    }
}
