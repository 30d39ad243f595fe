/*
 * Robolectric test of TrackerMapsActivity during a running trip. It seeds TestHost with a GPS fix
 * and a three-stop trip, feeds track points, builds the activity and captures the GoogleMap handed
 * out by the map fragment, then checks the polling threads, the text views, the status image, the
 * marker colours, the polyline and how the camera follows the bus. The controller and map fields
 * are shared by the helpers. The @After method tears the activity down before the trip is ended,
 * so that each test starts from a clean TestHost.
 */
package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TrackerMapsActivityTest {
    /**
     * Marker centre colours: BUS marks the bus, PLAIN a stop not yet visited and GREEN a visited
     * one, as waitForTheMap and the marker assertions use them.
     */
    private static final int BUS = Color.rgb(121, 85, 72), PLAIN = Color.rgb(229, 57, 53), GREEN = Color.rgb(67, 160, 71);
    /**
     * Drives the activity lifecycle, and is the way every helper reaches the activity's views.
     */
    private ActivityController<TrackerMapsActivity> controller;
    /**
     * Set only when the fragment's getMapAsync callback runs on the main looper, so it stays null
     * until the looper has been idled.
     */
    private GoogleMap map;

    @After
    public void endTrip() throws InterruptedException {
        controller.pause().stop().destroy();
        TestHost.endTrip();
    }

    /**
     * Samples the middle pixel and rebuilds it with Color.rgb, which sets alpha to 255, so a
     * partly transparent icon still equals an opaque constant; for example, 0x80795548 becomes
     * 0xFF795548, which is BUS.
     */
    private static int centreColour(Bitmap bitmap) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(pixel), Color.green(pixel), Color.blue(pixel));
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Thread.getAllStackTraces lists only live threads, so this is the set of polling threads
     * running right now; the test takes the difference with an earlier snapshot.
     */
    private static Set<Thread> pollingThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof TrackerMapsActivity.personalThread)
                threads.add(thread);
        return threads;
    }

    /** The colours of the markers at the point, oldest first. */
    private List<Integer> markersAt(LatLng point) {
        // The GoogleMap stub keeps markers in an ArrayList in the order they were added, and
        // Marker.remove takes a marker out of it, so the result lists only the markers still
        // shown.
        List<Integer> colours = new ArrayList<>();
        for (Marker marker : map.markers)
            if (marker.position.equals(point))
                colours.add(centreColour(marker.icon.bitmap));
        return colours;
    }

    /** Waits until the map shows just the bus and the three stops, so many of them green. */
    private void waitForTheMap(final LatLng bus, final int visited) throws Exception {
        // idleUntil calls this check again and again until it holds, so the map and its markers
        // are read afresh on each pass.
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (map == null)
                    return false;
                int green = 0;
                for (Marker marker : map.markers)
                    green += centreColour(marker.icon.bitmap) == GREEN ? 1 : 0;
                // Four markers means three stops plus a single bus; visited 1, for example,
                // expects stop 0 green and stops 61 and 97 plain.
                return map.markers.size() == 4 && green == visited && markersAt(bus).contains(BUS);
            }
        });
    }

    @Test
    public void showsTheTripTheBusItsWayAndTheStops() throws Exception {
        // Stops are named after track indexes ("Stop 61" at trackPoint(61)); feeding 0, 2 and 30
        // leaves the bus past the first stop and on its way to the second.
        TestHost.setFix(FakeData.getGPS118(0, 1));
        TestHost.startTrip(0, 61, 97);
        TestHost.feed(0);
        TestHost.feed(2);
        TestHost.feed(30);
        // Taken before the activity exists, so that threads left running by earlier work are not
        // counted.
        Set<Thread> before = pollingThreads();
        controller = Robolectric.buildActivity(TrackerMapsActivity.class).setup();
        SupportMapFragment fragment = (SupportMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.map);
        // Only the map is captured here; the assertions wait for it through waitForTheMap.
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        // Leaving the screen and coming back keeps one polling thread.
        controller.pause().stop().start().resume();
        // Removing the earlier threads leaves only those the activity started, and one means the
        // restart did not add a second poller.
        Set<Thread> polling = pollingThreads();
        polling.removeAll(before);
        assertEquals(1, polling.size());
        waitForTheMap(TestHost.trackPoint(30), 1);

        assertEquals("Next: Stop 61", text(R.id.nextStopName));
        assertEquals("ETA: " + TrackerService.nextStopTime, text(R.id.nextStopETA));
        assertEquals("Now: On route", text(R.id.currentPlace));
        assertEquals("Previous: Stop 0", text(R.id.previousStop));
        Bitmap status = ((BitmapDrawable) ((ImageView) controller.get().findViewById(R.id.statusImage)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(33, 100, 243), centreColour(status));
        assertEquals(List.of(GREEN), markersAt(TestHost.trackPoint(0)));
        assertEquals(List.of(PLAIN), markersAt(TestHost.trackPoint(61)));
        // The Polyline stub has no remove, so older lines stay in the list and only the last one
        // is the current way.
        Polyline way = map.polylines.get(map.polylines.size() - 1);
        assertEquals(TrackerService.wayProvider.getSmoothPoints(), way.points);
        assertEquals(Color.BLUE, way.color);
        // Before any drag the camera follows the bus, at zoom 16.
        assertEquals(TestHost.trackPoint(30), map.cameraTarget);
        assertEquals(16f, map.cameraZoom, 0);

        // A drag stops the following: the camera stays where the user put it while the bus moves.
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE);
        // Idles for one second of wall time, so the activity can take in the drag before the
        // camera is moved by hand.
        final long cycle = System.currentTimeMillis() + 1000;
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > cycle;
            }
        });
        // Plays the user's pan by setting the target directly, since the stub takes no gestures.
        map.cameraTarget = TestHost.trackPoint(500);
        TestHost.feed(61);
        // Visited 2 expects stops 0 and 61 green, with the bus now at 61.
        waitForTheMap(TestHost.trackPoint(61), 2);
        assertEquals(TestHost.trackPoint(500), map.cameraTarget);
        // Only the newest bus marker shows, and the visited stops' plain markers are gone.
        assertEquals(List.of(GREEN), markersAt(TestHost.trackPoint(0)));
        assertEquals("Now: Stop 61", text(R.id.currentPlace));

        // The follow button brings the camera back onto the bus, here at trackPoint(61).
        controller.get().findViewById(R.id.followButton).performClick();
        TestHost.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TestHost.trackPoint(61).equals(map.cameraTarget);
            }
        });

        // Back moves the task to the background instead of finishing the activity.
        controller.get().onBackPressed();
        assertTrue(shadowOf(controller.get()).isTaskMovedToBack());
    }
}
