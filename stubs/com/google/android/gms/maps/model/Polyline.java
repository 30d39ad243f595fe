// Stand-in for Google Maps' Polyline: one line on the GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polyline {
    public final List<LatLng> points;
    public final float width;
    public final int color;

    public Polyline(List<LatLng> points, float width, int color) {
        this.points = points;
        this.width = width;
        this.color = color;
    }
}
