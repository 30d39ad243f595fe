package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The phone's part in the tests: the location permission, fixes from FakeData's track, starting
 * the tracking service as MainActivity asks for it, and waiting on the app's threads.
 */
class TestHost {
    static void setFix(Location location) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    static LatLng trackPoint(int index) {
        Location location = FakeData.getGPS118(index, 1);
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Starts a trip of line 118 whose stops lie on the given points of the track, named "Stop N".
     */
    static TrackerService startTrip(int... stopTrackIndexes) {
        ArrayList<LatLng> routeList = new ArrayList<>();
        ArrayList<String> routeNames = new ArrayList<>();
        for (int index : stopTrackIndexes) {
            routeList.add(trackPoint(index));
            routeNames.add("Stop " + index);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrackerService.class);
        intent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        intent.putExtra("lineNumber", "118");
        intent.putExtra("destination", routeNames.get(routeNames.size() - 1));
        intent.putExtra("RouteList", routeList);
        intent.putExtra("RouteNames", routeNames);
        return Robolectric.buildService(TrackerService.class, intent).create().startCommand(0, 1).get();
    }

    /** Gives the track's point as the phone's fix and waits until the service has handled it. */
    static void feed(int trackIndex) throws Exception {
        final LatLng point = trackPoint(trackIndex);
        setFix(FakeData.getGPS118(trackIndex, 1));
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return point.equals(TrackerService.mLastLocation);
            }
        });
        // The service makes a new LatLng each cycle: a new one means that this fix's cycle is done.
        final LatLng seen = TrackerService.mLastLocation;
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TrackerService.mLastLocation != seen;
            }
        });
    }

    /** Ends the service's thread and gives it the time of a cycle to see that. */
    static void endTrip() throws InterruptedException {
        TrackerService.stopService();
        Thread.sleep(1000);
    }

    /** Runs the main thread's posted work until the condition holds, for at most 15 seconds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
