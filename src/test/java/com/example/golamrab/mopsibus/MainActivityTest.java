package com.example.golamrab.mopsibus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.golamrab.mopsibus.classes.TimePickerFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import stopserver.StopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startStopServer() throws Exception {
        System.setProperty("mopsibus.server", StopServer.start());
    }

    @After
    public void closeScreen() {
        controller.pause().stop().destroy();
    }

    private MainActivity pickTime(int hour, int minute) {
        MainActivity activity = controller.get();
        activity.findViewById(R.id.timeButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((TimePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("timePicker")).onTimeSet(null, hour, minute);
        return activity;
    }

    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++)
            rows.append(list.getItemAtPosition(i)).append("\n\n");
        return rows.toString();
    }

    private static Callable<Boolean> listShows(final ListView list, final String row) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).contains(row);
            }
        };
    }

    @Test
    public void listsTheNextDeparturesNearTheFixForThePickedTime() throws Exception {
        TestHost.setFix(FakeData.getGPS118(0, 1));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = pickTime(12, 0).findViewById(R.id.departureList);
        TestHost.idleUntil(listShows(list, "Station Square (0 m)\n118 to Harbour Centre\n12:10 12:30 12:50"));
        System.out.println(rows(list));
    }
}
