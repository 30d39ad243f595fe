package com.example.golamrab.mopsibus;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The way the bus has come: its points in the order they were put. TrackerService puts them from
 * its thread while TrackerMapsActivity reads them from its own, so every access is synchronized.
 */
public class SmoothWayProvider {
    private List<LatLng> points = new ArrayList<>();

    public synchronized void put(LatLng point) {
        points.add(point);
    }

    public synchronized int size() {
        return points.size();
    }

    /**
     * The newest point, or null while the way is empty.
     */
    public synchronized LatLng getTop() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    /**
     * The point put before the newest, or null while there are fewer than two.
     */
    public synchronized LatLng getSecondTop() {
        return points.size() < 2 ? null : points.get(points.size() - 2);
    }

    /**
     * The way to draw: each inner point averaged with its two neighbours, the ends as put.
     */
    public synchronized List<LatLng> getSmoothPoints() {
        List<LatLng> smoothPoints = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0 || i == points.size() - 1) {
                smoothPoints.add(points.get(i));
            } else {
                LatLng before = points.get(i - 1), point = points.get(i), after = points.get(i + 1);
                smoothPoints.add(new LatLng((before.latitude + point.latitude + after.latitude) / 3,
                        (before.longitude + point.longitude + after.longitude) / 3));
            }
        }
        return smoothPoints;
    }
}
