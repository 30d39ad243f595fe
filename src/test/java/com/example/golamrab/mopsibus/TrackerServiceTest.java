/*
 * Robolectric tests of TrackerService. They feed fake GPS fixes through TestHost and read the
 * service's static state: the visit flags, the stop names, the distance and time to the next stop,
 * and the way provider. They also check the notification and vibration on arrival, a sticky
 * restart with no intent, and a stop reached after a missed one. The static fields outlive each
 * test, so @After ends the trip before the next one starts.
 */
package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
    @After
    public void endTrip() throws InterruptedException {
        TestHost.endTrip();
    }

    @Test
    public void marksTheStopsVisitedInRouteOrderAndTellsTheNextStop() throws Exception {
        TestHost.setFix(FakeData.getGPS118(0, 1));
        TrackerService service = TestHost.startTrip(0, 61, 97);
        // The foreground notification uses id 101; the stop updates read later use id 1, so they
        // are a separate notification.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());

        TestHost.feed(0);
        TestHost.feed(2);
        // One flag per stop, in trip order.
        assertEquals(Arrays.asList(true, false, false), TrackerService.VisitStatus);
        assertEquals("Stop 0", TrackerService.currentStopName);
        TestHost.feed(30);
        assertEquals("On route", TrackerService.currentStopName);
        assertEquals("Stop 0", TrackerService.previousStopName);
        TestHost.feed(61);

        assertEquals(Arrays.asList(true, true, false), TrackerService.VisitStatus);
        // getStatusCount matches the number of true flags, two of three here.
        assertEquals(2, TrackerService.getStatusCount());
        assertEquals("Stop 61", TrackerService.currentStopName);
        assertEquals("Stop 0", TrackerService.previousStopName);
        assertEquals("Stop 97", TrackerService.nextStopName);
        // 865 m to the next stop at the starting 13.8889 m/s.
        assertEquals("865", TrackerService.nextStopDistance);
        // 865 m at 13.8889 m/s is about 62.3 s, shown as 1:02.
        assertEquals("1:02", TrackerService.nextStopTime);
        assertEquals(TestHost.trackPoint(61), TrackerService.wayProvider.getTop());
        assertEquals(3, TrackerService.wayProvider.size());

        Notification notification = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        assertEquals("Now: Stop 61", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Next: Stop 97", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("End Trip", notification.actions[0].title);
        // Arriving at a stop vibrates for one second.
        assertEquals(1000, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // No fix for 1.3 s, then 27 m on: the speed becomes (13.8889 * 50 + 27 / 1) / 51 m/s.
        TestHost.feed(61);
        TestHost.setFix(null);
        Thread.sleep(1300);
        TestHost.feed(62);
        // 843 m at about 14.15 m/s, which is (694.4 + 27) / 51, is about 59.6 s, and the assertion
        // expects 1:00 for it.
        assertEquals("843", TrackerService.nextStopDistance);
        assertEquals("1:00", TrackerService.nextStopTime);
    }

    @Test
    public void aStickyRestartWithNoIntentStopsTheService() {
        TrackerService service = Robolectric.buildService(TrackerService.class).create().get();
        // A null intent is what the system passes on a sticky restart; with no trip to resume, the
        // service stops itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aStopAfterAMissedOneCountsOnlyWhenTheLastFixesWereNearItToo() throws Exception {
        // The fix starts at track point 200, before the trip's first stop at 208.
        TestHost.setFix(FakeData.getGPS118(200, 1));
        TestHost.startTrip(208, 238, 350);
        TestHost.feed(200);
        // 237 is near the second stop, but the fix before it is not.
        TestHost.feed(237);
        assertEquals(Arrays.asList(false, false, false), TrackerService.VisitStatus);
        TestHost.feed(238);

        // Once 238 counts, the missed stop 208 is flagged visited too, and the order of the flags
        // stays the route order.
        assertEquals(Arrays.asList(true, true, false), TrackerService.VisitStatus);
        assertEquals(2, TrackerService.getStatusCount());
        assertEquals("Stop 238", TrackerService.currentStopName);
        assertEquals("Stop 208", TrackerService.previousStopName);
        assertEquals("Stop 350", TrackerService.nextStopName);
        // Still at the stop, far from the one before it.
        TestHost.feed(239);
        assertEquals("Stop 238", TrackerService.currentStopName);
    }
}
