// Stand-in for Google Maps' Marker: one marker on the GoogleMap stand-in, until it is removed.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    public final LatLng position;
    public final BitmapDescriptor icon;

    public Marker(List<Marker> map, LatLng position, BitmapDescriptor icon) {
        this.map = map;
        this.position = position;
        this.icon = icon;
    }

    public void remove() {
        map.remove(this);
    }
}
