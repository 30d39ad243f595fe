package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class EndTripTest {
    private TrackerService service;
    private NotificationManager notificationManager;

    @Before
    public void startTrip() {
        // The fix lies on the trip's first stop, track point 0.
        TestHost.setFix(FakeData.getGPS118(0, 1));
        service = TestHost.startTrip(0, 61, 97);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        service.showNotification("Now: Stop 0", "Next: Stop 61", true);
        assertNotNull(shadowOf(notificationManager).getNotification(1));
        // Set by hand, as startTrip in MainActivity would, because no main screen started this
        // trip.
        MainActivity.serviceIntentStop = new Intent(RuntimeEnvironment.getApplication(), TrackerService.class)
                .setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
    }

    @After
    public void endTrip() throws InterruptedException {
        TestHost.endTrip();
    }

    private void assertEndedBy(Intent intent) {
        // Flags 0 and start id 2, which follow the start command with id 1 that began the trip.
        service.onStartCommand(intent, 0, 2);
        assertFalse(TrackerService.isRunning());
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertTrue(shadowOf(service).isForegroundStopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void theMapScreensEndTripButtonStopsTheServiceAndClosesTheScreen() {
        ActivityController<TrackerMapsActivity> controller = Robolectric.buildActivity(TrackerMapsActivity.class).setup();
        controller.get().findViewById(R.id.endTripButton).performClick();
        assertFalse(TrackerService.isRunning());
        // The button stops the service with the very intent that MainActivity kept.
        assertEquals(MainActivity.serviceIntentStop, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());
        assertNull(shadowOf(notificationManager).getNotification(1));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theNotificationsEndTripActionEndsTheTrip() {
        Notification notification = shadowOf(notificationManager).getNotification(1);
        // The intent saved in the action's PendingIntent goes straight to the service, as a tap on
        // the action would send it.
        assertEndedBy(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
    }

    @Test
    public void theStopIntentEndsTheTrip() {
        assertEndedBy(MainActivity.serviceIntentStop);
    }

    @Test
    public void theEndTripBroadcastEndsTheTrip() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION.END_TRIP_ACTION));
        // Idling the main looper delivers the broadcast, and its receiver answers by starting the
        // service with the intent checked below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TrackerService.class.getName(), intent.getComponent().getClassName());
        assertEndedBy(intent);
    }

    @Test
    public void tappingTheNotificationOpensTheMainScreen() {
        Notification notification = shadowOf(notificationManager).getNotification(1);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.ACTION.MAIN_ACTION, intent.getAction());
    }
}
