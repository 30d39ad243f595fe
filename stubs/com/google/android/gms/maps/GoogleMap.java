// Stand-in for Google Maps' GoogleMap: draws nothing, and keeps in plain sight what is on the map
// (markers, polylines, the camera and its move listener) so that a run can read it.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public LatLng cameraTarget;
    public float cameraZoom;
    public OnCameraMoveStartedListener onCameraMoveStartedListener;

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;

        void onCameraMoveStarted(int reason);
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        onCameraMoveStartedListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options.position, options.icon);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.points, options.width, options.color);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.target != null)
            cameraTarget = update.target;
        if (update.zoom != null)
            cameraZoom = update.zoom;
    }

    /**
     * Moves the camera at once and calls no camera listener, unlike Google Maps, which animates
     * over time and reports the move to OnCameraMoveStartedListener.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }
}
