/*
 * Shows a running bus trip on a Google map, reading everything from static state in
 * TrackerService. onCreate builds the layout, the scaled status icons and the two buttons.
 * onMapReady stores the map and turns off camera following when the user drags it. onStart
 * launches a background polling thread that, every 850 ms, copies stop names onto text views and
 * moves the dog marker to the last location through MopsiApplication. The same thread redraws the
 * route when wayProvider grows, recentres the camera while following, and rebuilds the stop
 * markers when the status count changes. Every view and map change is posted with runOnUiThread,
 * and the thread finishes the activity once the service stops or the activity is destroyed.
 */
package com.example.golamrab.mopsibus;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class TrackerMapsActivity extends AppCompatActivity implements OnMapReadyCallback {
    /**
     * Static flag that is true between onResume and onPause, so other classes can tell whether
     * this screen is in the foreground.
     */
    public static boolean OnTOP = false;
    /**
     * Volatile because the main thread writes it in onCreate and onDestroy while the polling
     * thread reads it in its loop condition; clearing it lets the loop exit after its current
     * sleep.
     */
    private volatile boolean isThreadRunning;
    private Thread newPThread;
    private GoogleMap mMap = null;
    private final boolean IS_DEBUG = false;

    private boolean firstTimeMapActivities = false;

    /**
     * Starts true, is cleared by a user drag on the map and is set again by the follow button; the
     * polling thread reads it to decide whether to recentre.
     */
    private boolean shouldFollow = true;

    /**
     * Stop markers currently on the map; they are added on the UI thread and removed as a batch
     * when the status count changes.
     */
    private List<Marker> markerlist = new ArrayList<>();


    /**
     * Status count the stop markers were last built from; -1 means none have been built yet.
     */
    private int StatusCount = -1;
    /**
     * Route size last drawn; -1 differs from any list size, so the first poll always draws.
     */
    private int wayProviderCount = -1;

    /**
     * Both status icons are scaled once in onCreate, so the polling thread reuses them instead of
     * decoding them on every tick.
     */
    private Bitmap on_Bus ;
    private Bitmap on_Stop ;

    private Polyline lastConnection;
    @Override
    protected void onResume() {
        super.onResume();
        OnTOP = true;
    }

    @Override
    protected void onPause() {
        OnTOP = false;
        super.onPause();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onStart starts the thread, so the loop condition holds on the first pass.
        isThreadRunning = true;
        setContentView(R.layout.service_activity_maps);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        // onMapReady arrives later; until then mMap stays null and the polling loop skips all map
        // work.
        mapFragment.getMapAsync(this);

        firstTimeMapActivities = false;

        Button button=findViewById(R.id.followButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shouldFollow = true;
            }
        });

        BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.on_bus);
        on_Bus = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 120, 120, false);
        bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.on_stop);
        on_Stop = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(),120, 120, false);



        Button buttonET = findViewById(R.id.endTripButton);
        buttonET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null intent means MainActivity never started the service, so only a log line
                // is written.
                if(MainActivity.serviceIntentStop != null) {
                    TrackerService.stopService();
                    // Stop service
                    stopService(MainActivity.serviceIntentStop);
                }
                else {
                    Log.d("Service>>>","No Service found previously");
                }
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // Removes the notification posted with id 1 before the screen closes.
                notificationManager.cancel(1);

                finish();
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("TrackingFlow","Tracker Map Starting");

        if(!TrackerService.isRunning()) {
            finishActivity(11145);
        }

        // A polling thread is started on the first onStart, and on a later one only once the old
        // thread has ended, so a screen that is left and shown again keeps one thread.
        if(newPThread == null || !newPThread.isAlive()) {
            newPThread = new personalThread();
            newPThread.start();
        }
    }

    private void drawWayOnMap() {
        // Runs on the polling thread. If the route had 5 points last time and still has 5, nothing
        // is drawn; at 6 it redraws. The size is stored before the check for fewer than 2 points,
        // so a one-point route is not rechecked every tick.
        if(wayProviderCount == TrackerService.wayProvider.size()) {
            return;
        }
        else {
            wayProviderCount = TrackerService.wayProvider.size();
        }

        final PolylineOptions lineOptions = new PolylineOptions();
        if(TrackerService.wayProvider.size() < 2) {
            return;
        }

        //Add the last marker and its direct top to the list
        List<LatLng> newPair = new ArrayList<LatLng>();
        newPair.add(TrackerService.wayProvider.getSecondTop());
        newPair.add(TrackerService.wayProvider.getTop());


        // add the smoothed route points
        lineOptions.addAll(TrackerService.wayProvider.getSmoothPoints());

        lineOptions.width(10);
        lineOptions.color(Color.BLUE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mMap is not null here because the only caller runs after the null check in the
                // polling loop.
                lastConnection = mMap.addPolyline(lineOptions);
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Moves the task to the background instead of destroying the activity, so the polling
        // thread and the trip keep going.
        moveTaskToBack(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        isThreadRunning = false;
        Log.d("TrackingFlow","Tracker Map Destroying");
        super.onDestroy();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener(){

            @Override
            public void onCameraMoveStarted(int i) {

                // Only a user gesture turns following off; the code's own moveCamera and
                // animateCamera calls report other reasons and leave it on.
                if (i == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                    shouldFollow = false;
                }
            }
        });

    }

    /**
     * Polling loop that drives every screen and map update while the service runs.
     */
    class personalThread extends Thread {
        public void run() {
            // Ends as soon as the service stops or onDestroy clears the flag, checked once per
            // tick.
            while (TrackerService.isRunning() && isThreadRunning) {

                // The text and status image are refreshed on every tick, even before the map is
                // ready.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView tboxnext = findViewById(R.id.nextStopName);
                        tboxnext.setText("Next: " + TrackerService.nextStopName);

                        TextView tboxETA = findViewById(R.id.nextStopETA);
                        tboxETA.setText("ETA: " + TrackerService.nextStopTime);

                        TextView currentStop = findViewById(R.id.currentPlace);
                        currentStop.setText("Now: " + TrackerService.currentStopName);

                        tboxnext = findViewById(R.id.previousStop);
                        tboxnext.setText("Previous: " + TrackerService.previousStopName);


                        // The exact text "On route" selects the bus icon; any other current stop
                        // name shows the stop icon.
                        if(TrackerService.currentStopName.equals("On route")) {
                            ImageView view = findViewById(R.id.statusImage);
                            view.setImageBitmap(on_Bus);
                        }
                        else {
                            ImageView view = findViewById(R.id.statusImage);
                            view.setImageBitmap(on_Stop);
                        }




                    }
                });

                if (mMap != null && TrackerService.mLastLocation != null) {
                    // Have an update on map

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MopsiApplication app = ((MopsiApplication) getApplication());
                            // Both posts run on the UI thread in the order they were queued, so
                            // the old dog marker is removed before the new one is added.
                            app.deleteMopsiDogMarkerTMA();
                        }
                    });

                    int height = 90;


                    int width = 90;
                    // The dog icon is decoded and scaled to 90 by 90 on every tick, off the UI
                    // thread.
                    BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.mopsi_dog);
                    Bitmap b = bitmapdraw.getBitmap();
                    Bitmap smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                    BitmapDescriptor mapMarker = BitmapDescriptorFactory.fromBitmap(smallMarker);

                    final MarkerOptions mopsiDogMarker = new MarkerOptions();
                    mopsiDogMarker.position(TrackerService.mLastLocation);
                    mopsiDogMarker.icon(mapMarker);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Marker newMarker = mMap.addMarker(mopsiDogMarker);
                            MopsiApplication app = ((MopsiApplication) getApplication());
                            app.addMopsiDogMarkerTMA(newMarker);
                        }
                    });

                    // way on map
                    drawWayOnMap();



                    // The camera is centred on the last location first, then zoomed to level 16.
                    final CameraUpdate center = CameraUpdateFactory.newLatLng(TrackerService.mLastLocation);
                    final CameraUpdate zoom = CameraUpdateFactory.zoomTo(16.0f);



                    if(shouldFollow) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mMap.moveCamera(center);
                                mMap.animateCamera(zoom);
                            }
                        });
                    }


                    height = 100;
                    width = 100;
                    bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.bus_icon);
                    b = bitmapdraw.getBitmap();
                    smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                    final BitmapDescriptor mapMarker2 = BitmapDescriptorFactory.fromBitmap(smallMarker);

                    height = 100;
                    width = 100;
                    bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.bus_icon_green);
                    b = bitmapdraw.getBitmap();
                    smallMarker = Bitmap.createScaledBitmap(b, width, height, false);
                    final  BitmapDescriptor mapMarker3 = BitmapDescriptorFactory.fromBitmap(smallMarker);


                    // Stop markers are rebuilt only when the service reports a new status count,
                    // not on every tick.
                    if(StatusCount != TrackerService.getStatusCount()) {
                        StatusCount = TrackerService.getStatusCount();
                        // The old list is kept here, since markerlist is replaced below before
                        // this runs on the UI thread.
                        final List<Marker> oldMarkerlist = markerlist;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (Marker mk : oldMarkerlist) {
                                    mk.remove();

                                }
                            }
                        });

                        // The field is reassigned before the add runnables are posted; they read
                        // markerlist when they run, so new markers go into this new list.
                        markerlist = new ArrayList<>();


                        for (int i = 0; i < TrackerService.MarkerPoints.size(); i++) {


                            final LatLng point = TrackerService.MarkerPoints.get(i);
                            final MarkerOptions options = new MarkerOptions();
                            options.position(point);
                            // Visited stops get the green icon, the others the plain one
                            if (TrackerService.VisitStatus.get(i)) {
                                options.icon(mapMarker3);
                            } else {
                                options.icon(mapMarker2);
                            }


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    markerlist.add(mMap.addMarker(options));

                                }
                            });
                        }

                    }
                }

                try {
                    // Sets the 850 ms polling interval; an interrupt is only logged and the loop
                    // carries on.
                    Thread.sleep(850);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Reached once the loop ends, whether the service stopped or the activity was
            // destroyed.
            finish();
            Log.d("Finished", "Activity finished");
        }
    }


}
