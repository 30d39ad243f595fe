/*
 * Shows every minute of the day as a scrollable list, asks the stop server for departures near the
 * phone's fix at the chosen time, and lists one row per stop and line; tapping a row starts
 * tracking that trip. A background thread polls the static flags every 200 ms. When executeTask is
 * set, it reads the location, queries RestGrabber with packetClass.currentTime and hands the
 * response to the main thread. There showStops rebuilds printPackets and departureAdapter
 * together, so a row position in the departure list indexes its PrintPacket. Times come in through
 * onTimeSet, both from the picker and from a settled touch scroll of the time list.
 */
package com.example.golamrab.mopsibus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.golamrab.mopsibus.classes.CustomLinearLayoutManager;
import com.example.golamrab.mopsibus.classes.CustomPagerSnapHelper;
import com.example.golamrab.mopsibus.classes.GPSTracker;
import com.example.golamrab.mopsibus.classes.PacketClass;
import com.example.golamrab.mopsibus.classes.RestGrabber;
import com.example.golamrab.mopsibus.classes.TimeListAdapter;
import com.example.golamrab.mopsibus.classes.TimeListItem;
import com.example.golamrab.mopsibus.classes.TimePickerFragment;
import com.example.golamrab.mopsibus.classes.response.structures.BusStop;
import com.example.golamrab.mopsibus.classes.response.structures.Compability;
import com.example.golamrab.mopsibus.classes.response.structures.Line;
import com.example.golamrab.mopsibus.classes.response.structures.NearestBusResponse;
import com.example.golamrab.mopsibus.classes.response.structures.PrintPacket;
import com.example.golamrab.mopsibus.classes.response.structures.Route;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.InvalidPropertiesFormatException;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    /**
     * Stops the running trip's service; set when a trip starts.
     */
    public static Intent serviceIntentStop;
    /**
     * True while the user scrolls the time list by touch. The time picker clears it.
     */
    public static boolean onTouch = false;
    /**
     * Raised by the time picker: clear the shown list, then query the departures again.
     */
    public static boolean firstLoad = false;
    /**
     * Polled by personalThread, which clears it and runs one departure query. Being static, it is
     * shared by every instance of this screen.
     */
    public static boolean executeTask = false;

    /**
     * Loop condition of personalThread. It is set just before the thread starts and cleared in
     * onDestroy, so the thread ends after its current pass.
     */
    private boolean isThreadRunning;
    /**
     * Shared with the time picker; its currentTime is the time each query sends.
     */
    private PacketClass packetClass;
    private TimePickerFragment timePickerFragment;
    /**
     * One entry per row of departureList, in the same order, so a tapped position finds its lines
     * here. It is changed only on the main thread: in showStops and in the clear that
     * personalThread posts.
     */
    private List<PrintPacket> printPackets = new ArrayList<>();
    /**
     * Holds the shown row strings; it is always cleared and filled alongside printPackets.
     */
    private ArrayAdapter<String> departureAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asked for without waiting on the answer. GPSTracker checks the permission again on
            // every query and returns null until it is granted, which shows as "No location fix".
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // One item for each minute of the day, "00:00" to "23:59".
        List<TimeListItem> timeListItems = new ArrayList<>();
        try {
            // 24 * 60 = 1440 items, so adapter position i is minute i: 13 * 60 + 20 = 800 is
            // 13:20.
            for (int i = 0; i < 24 * 60; i++)
                timeListItems.add(new TimeListItem(String.format("%02d:%02d", i / 60, i % 60)));
        } catch (InvalidPropertiesFormatException e) {
            // The exception is only logged; the list then holds just the items added before the
            // failure.
            e.printStackTrace();
        }
        final RecyclerView timeList = findViewById(R.id.timeList);
        final CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        timeList.setLayoutManager(layoutManager);
        final TimeListAdapter timeListAdapter = new TimeListAdapter(timeListItems, this);
        timeList.setAdapter(timeListAdapter);
        final CustomPagerSnapHelper snapHelper = new CustomPagerSnapHelper();
        // The snap helper settles a scroll on one item, which findSnapView reads back in the
        // scroll listener.
        snapHelper.attachToRecyclerView(timeList);

        packetClass = new PacketClass(timeList);
        // A picker that was open when the screen was recreated comes back without its packet.
        timePickerFragment = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("timePicker");
        if (timePickerFragment == null)
            timePickerFragment = new TimePickerFragment();
        // Set on a restored fragment as well as a new one, because the packet belongs to this
        // activity's own time list.
        timePickerFragment.setPacketClass(packetClass);
        // The list starts at the current time, and the first query goes out for it.
        timePickerFragment.onTimeSet(null, Compability.getCurrentHour(), Compability.getCurrentMinute());

        // Where the user scrolls the list by hand, the time it settles on becomes the chosen time.
        timeList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Marks the coming scroll as the user's, so the scroll listener below acts on it.
                onTouch = true;
                // Returning false leaves the event to the RecyclerView, so it still scrolls.
                return false;
            }
        });
        timeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Only a scroll that has come to rest after a touch picks a time; a scroll with no
                // touch before it does not feed back into onTimeSet.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || !onTouch)
                    return;
                View snapView = snapHelper.findSnapView(layoutManager);
                // The settled item's adapter position is its minute of the day, and the item gives
                // back hour and minute.
                TimeListItem timeListItem = timeListAdapter.getTimeListItem(layoutManager.getPosition(snapView));
                timePickerFragment.onTimeSet(null, timeListItem.getHour(), timeListItem.getMinute());
            }
        });

        Button timeButton = findViewById(R.id.timeButton);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag matches the lookup in onCreate, so a picker left open survives
                // recreation and is found again.
                timePickerFragment.show(getSupportFragmentManager(), "timePicker");
            }
        });

        // Starts empty; showStops adds one three-line string per stop and line.
        departureAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView departureList = findViewById(R.id.departureList);
        departureList.setAdapter(departureAdapter);
        departureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the first line of the tapped row's group, the one first after the sort in
                // showStops; its route is what the trip follows.
                startTrip(printPackets.get(position).lineList.get(0));
            }
        });

        // Set before start, so the loop's first check passes.
        isThreadRunning = true;
        new personalThread().start();
    }

    @Override
    public void onDestroy() {
        // Only the polling thread is stopped; a query already in progress finishes its pass first.
        isThreadRunning = false;
        super.onDestroy();
    }

    /**
     * Starts tracking the line's trip along its route, then opens the map screen.
     */
    private void startTrip(Line line) {
        ArrayList<LatLng> routeList = new ArrayList<>();
        ArrayList<String> routeNames = new ArrayList<>();
        // Points and names go as two parallel lists, so index i of each describes the same stop on
        // the route.
        for (Route route : line.route) {
            routeList.add(new LatLng(route.latitude, route.longitude));
            routeNames.add(route.name);
        }
        Intent serviceIntent = new Intent(this, TrackerService.class);
        serviceIntent.setAction(Constants.ACTION.STARTFOREGROUND_ACTION);
        serviceIntent.putExtra("lineNumber", line.line);
        serviceIntent.putExtra("destination", line.destination);
        serviceIntent.putExtra("RouteList", routeList);
        serviceIntent.putExtra("RouteNames", routeNames);
        startService(serviceIntent);

        // Kept static so the map screen can later stop this same service; it carries only the stop
        // action and no extras.
        serviceIntentStop = new Intent(this, TrackerService.class);
        serviceIntentStop.setAction(Constants.ACTION.STOPFOREGROUND_ACTION);
        startActivity(new Intent(this, TrackerMapsActivity.class));
    }

    /**
     * Can be called from any thread, since the text is set on the main thread.
     */
    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.statusText)).setText(status);
            }
        });
    }

    /**
     * Lists one row for each stop and line: the stop, the line and its destination, and its
     * departures in time order.
     */
    private void showStops(NearestBusResponse response) {
        // Both lists are emptied and refilled together, so row positions keep matching
        // printPackets.
        printPackets.clear();
        departureAdapter.clear();
        for (BusStop busStop : response.bus_stops) {
            for (List<Line> lineList : busStop.lineMap.values()) {
                // Sorts in place the list held in the stop's lineMap.
                Collections.sort(lineList);
                PrintPacket printPacket = new PrintPacket(lineList, busStop.name + " (" + busStop.distance + " m)");
                StringBuilder departures = new StringBuilder();
                for (Line line : lineList)
                    departures.append(line.departure_time).append(' ');
                printPackets.add(printPacket);
                // One row per group: the stop with its distance, the first line's number and
                // destination, and every departure joined by spaces. For example, a group leaving
                // at 12:10, 12:30 and 12:50 gives the row's last line "12:10 12:30 12:50".
                departureAdapter.add(printPacket.stopDetails + "\n" + lineList.get(0).line + " to "
                        + lineList.get(0).destination + "\n" + departures.toString().trim());
            }
        }
        ((TextView) findViewById(R.id.statusText)).setText(printPackets.isEmpty() ? "No stops nearby" : "");
    }

    /**
     * An inner class, so it reads the activity's fields and posts to its main thread.
     */
    class personalThread extends Thread {
        public void run() {
            // Polls the flags that the time picker raises, and queries the stop server off the
            // main thread.
            while (isThreadRunning) {
                if (executeTask) {
                    // Cleared before the query runs, so a request raised during a slow query is
                    // seen on a later pass and not lost.
                    executeTask = false;
                    if (firstLoad) {
                        firstLoad = false;
                        // The clear is posted to the main thread, which owns the two lists.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                printPackets.clear();
                                departureAdapter.clear();
                            }
                        });
                    }
                    // A new tracker for each query; it reads the phone's last known fix on this
                    // thread.
                    Location location = new GPSTracker(MainActivity.this).tryGetLocation();
                    if (location == null) {
                        showStatus("No location fix");
                    } else {
                        showStatus("Searching...");
                        // A network call, made here so it does not block the main thread.
                        final NearestBusResponse response = RestGrabber.getFilteredStopList(location.getLatitude(), location.getLongitude(), packetClass.currentTime);
                        // A null response shows as a status line and leaves the current rows as
                        // they are.
                        if (response == null) {
                            showStatus("No answer from the stop server");
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showStops(response);
                                }
                            });
                        }
                    }
                }
                try {
                    // 200 ms between passes bounds how long a raised flag waits before it is
                    // handled.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
