/*
 * Drives the main screen under Robolectric against a local stop server started once for the class,
 * whose address reaches the app through the mopsibus.server system property. Times are picked
 * through the real TimePickerDialog: the time button opens the fragment, the dialog's time is set,
 * its OK button is clicked, and idling the main looper runs what that posts. The query runs on the
 * activity's own thread, so each test waits with TestHost.idleUntil for a row or status text
 * instead of asserting at once.
 */
package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.golamrab.mopsibus.classes.TimeListAdapter;
import com.example.golamrab.mopsibus.classes.TimePickerFragment;
import com.example.golamrab.mopsibus.classes.response.structures.Compability;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stopserver.StopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static String stopServer;
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startStopServer() throws Exception {
        stopServer = StopServer.start();
    }

    @Before
    public void useTheStopServer() {
        // Reset before each test, because one test points it at a closed port.
        System.setProperty("mopsibus.server", stopServer);
    }

    @After
    public void closeScreen() {
        // Destroying the screen also ends its polling thread.
        controller.pause().stop().destroy();
    }

    private MainActivity openAt(int hour, int minute) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return pickTime(hour, minute);
    }

    private MainActivity pickTime(int hour, int minute) {
        controller.get().findViewById(R.id.timeButton).performClick();
        // Idling shows the dialog, so setPickerTime can find it through its fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return setPickerTime(hour, minute);
    }

    private MainActivity setPickerTime(int hour, int minute) {
        MainActivity activity = controller.get();
        // Looked up by the same tag the time button uses.
        TimePickerDialog dialog = (TimePickerDialog) ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).getDialog();
        dialog.updateTime(hour, minute);
        // The OK button hands the dialog's time to the picker, as a user's tap would.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            rows.append(list.getItemAtPosition(i)).append("\n\n");
        return rows.toString();
    }

    /**
     * A condition for idleUntil: the status text equals the given string exactly.
     */
    private static Callable<Boolean> shows(final TextView text, final String status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.getText().toString().equals(status);
            }
        };
    }

    private static Callable<Boolean> lists(final ListView list, final String row) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains(row);
            }
        };
    }

    private static String shownTime(MainActivity activity) {
        RecyclerView timeList = activity.findViewById(R.id.timeList);
        // Reads the time at the top of the list.
        int position = ((LinearLayoutManager) timeList.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        return ((TimeListAdapter) timeList.getAdapter()).getTimeListItem(position).getValue();
    }

    @Test
    public void listsTheNextDeparturesNearTheFixForThePickedTime() throws Exception {
        TestHost.setFix(FakeData.getGPS118(0, 1));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Right after launch, before any pick, the list stands at the current time.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%02d:%02d", Compability.getCurrentHour(), Compability.getCurrentMinute()), shownTime(controller.get()));

        ListView list = pickTime(12, 0).findViewById(R.id.departureList);
        TestHost.idleUntil(lists(list, "Station Square (0 m)\n118 to Harbour Centre\n12:10 12:30 12:50"));
        assertEquals("12:00", shownTime(controller.get()));
        // The nearest stop comes first, each line's departures in time order; line 21 back to
        // Station Square is an arrival here and is not listed.
        assertEquals(Arrays.asList("Station Square (0 m)\n118 to Station Square\n12:06 12:26 12:46",
                "Station Square (0 m)\n21 to Mill Road\n12:00 12:15 12:30",
                "Station Square (0 m)\n118 to Harbour Centre\n12:10 12:30 12:50",
                "Mill Road (753 m)\n118 to Station Square\n12:04 12:24 12:44",
                "Mill Road (753 m)\n21 to Mill Road\n12:03 12:18 12:33",
                "Mill Road (753 m)\n118 to Harbour Centre\n12:12 12:32 12:52"),
                Arrays.asList(rows(list).split("\n\n")));

        pickTime(21, 55);
        TestHost.idleUntil(lists(list, "Station Square (0 m)\n21 to Mill Road\n22:00\n"));
        // The same six stop and line pairs as at 12:00.
        assertEquals(6, list.getCount());
    }

    @Test
    public void thePickedTimeIsListedInSummerTimeAndAfterTheScreenTurns() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone summer = TimeZone.getTimeZone("Europe/Helsinki");
        // Makes the default zone one that is in daylight saving now, Helsinki or else Sydney, so
        // the picked 12:00 must hold under a summer offset. The old zone is restored before the
        // rest of the test runs.
        TimeZone.setDefault(summer.inDaylightTime(new Date()) ? summer : TimeZone.getTimeZone("Australia/Sydney"));
        try {
            TestHost.setFix(FakeData.getGPS118(0, 1));
            ListView list = openAt(12, 0).findViewById(R.id.departureList);
            TestHost.idleUntil(lists(list, "Station Square (0 m)\n118 to Harbour Centre\n12:10 12:30 12:50"));
        } finally {
            TimeZone.setDefault(zone);
        }

        controller.get().findViewById(R.id.timeButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is left open while the activity is rebuilt, so the restored fragment must get
        // the new activity's packet before 13:20 can be queried.
        controller.recreate();
        ListView list = setPickerTime(13, 20).findViewById(R.id.departureList);
        TestHost.idleUntil(lists(list, "Station Square (0 m)\n21 to Mill Road\n13:30 13:45 14:00"));
    }

    @Test
    public void aTouchScrollThatSettlesPicksTheTimeInView() throws Exception {
        TestHost.setFix(FakeData.getGPS118(0, 1));
        ListView list = openAt(12, 0).findViewById(R.id.departureList);
        RecyclerView timeList = controller.get().findViewById(R.id.timeList);
        // The touch-down sets MainActivity.onTouch, so the scroll to item 800 (13 * 60 + 20)
        // counts as the user's. Five seconds of idling let the smooth scroll settle.
        timeList.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        timeList.smoothScrollToPosition(13 * 60 + 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        TestHost.idleUntil(lists(list, "Station Square (0 m)\n21 to Mill Road\n13:30 13:45 14:00"));
        assertEquals("13:20", shownTime(controller.get()));
    }

    @Test
    public void tappingALineStartsItsTripAndOpensTheMap() throws Exception {
        TestHost.setFix(FakeData.getGPS118(0, 1));
        ListView list = openAt(12, 0).findViewById(R.id.departureList);
        String line21 = "Station Square (0 m)\n21 to Mill Road\n12:00 12:15 12:30";
        TestHost.idleUntil(lists(list, line21));
        // The row index is looked up from the shown text, so the tap does not depend on row order.
        int row = Arrays.asList(rows(list).split("\n\n")).indexOf(line21);
        shadowOf(list).performItemClick(row);

        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(Constants.ACTION.STARTFOREGROUND_ACTION, service.getAction());
        assertEquals("21", service.getSerializableExtra("lineNumber"));
        assertEquals("Mill Road", service.getSerializableExtra("destination"));
        assertEquals(Arrays.asList(new LatLng(60.20459, 24.67315), new LatLng(60.20591, 24.68652)), service.getSerializableExtra("RouteList"));
        assertEquals(Arrays.asList("Station Square", "Mill Road"), service.getSerializableExtra("RouteNames"));
        assertEquals(Constants.ACTION.STOPFOREGROUND_ACTION, MainActivity.serviceIntentStop.getAction());
        assertEquals(TrackerMapsActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theStatusTellsWhenThereIsNoFixOrNoAnswerOrNoStop() throws Exception {
        TextView status = openAt(12, 0).findViewById(R.id.statusText);
        // No fix has been given yet, so the query stops at the location.
        TestHost.idleUntil(shows(status, "No location fix"));

        TestHost.setFix(FakeData.getGPS118(0, 1));
        pickTime(23, 55);
        // At 23:55 the answer is expected to hold no stop, so printPackets stays empty.
        TestHost.idleUntil(shows(status, "No stops nearby"));

        // Port 1 on the local host is expected to give no answer, which the screen reports as a
        // null response.
        System.setProperty("mopsibus.server", "127.0.0.1:1");
        pickTime(12, 0);
        TestHost.idleUntil(shows(status, "No answer from the stop server"));
    }
}
