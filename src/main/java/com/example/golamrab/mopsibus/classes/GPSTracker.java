package com.example.golamrab.mopsibus.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

/**
 * Reads the phone's location from its LocationManager.
 */
public class GPSTracker {
    private Context context;

    public GPSTracker(Context context) {
        this.context = context;
    }

    /**
     * Returns the newest fix that the phone holds, from GPS or else from the network, or null when
     * there is none or the location permission is not granted.
     */
    public Location tryGetLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return null;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null)
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        return location;
    }
}
