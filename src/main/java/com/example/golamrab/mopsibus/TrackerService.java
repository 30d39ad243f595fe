/*
 * Tracks a bus trip in a foreground service. A start intent carries the route's stop coordinates
 * and names, and a background thread then takes a GPS fix on each pass, sleeping about 800 ms
 * between passes. Each pass records a short fix history and a smoothed trail, updates a running
 * speed estimate, and marks stops visited in route order when the bus comes within a small circle
 * of them. The results go into public static fields: current, previous and next stop names,
 * distance and ETA. Stop changes raise a vibration and a notification whose End Trip action comes
 * back to onStartCommand. The volatile isThreadRunning flag is shared by the service, the thread
 * and static callers, and clearing it ends the loop.
 */
package com.example.golamrab.mopsibus;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.golamrab.mopsibus.classes.GPSTracker;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class TrackerService extends Service {
    private int startmode;
    /**
     * Parallel lists indexed by stop position along the route; VisitStatus gets one false entry
     * per MarkerPoints entry when a trip starts.
     */
    public static List<LatLng> MarkerPoints;
    public static List<String> MarkerNames;
    public static List<Boolean> VisitStatus;
    public static LatLng mLastLocation;
    /**
     * Radius in degrees, compared against a plain Euclidean distance of latitude and longitude
     * differences, not meters.
     */
    public static final Double REDIUS = 0.000425;
    /**
     * Every status string stays "--" until the tracking thread reaches a stop and overwrites it.
     */
    public static String lastStopName="--";
    public static String previousStopName="--";
    public static String nextStopName="--";
    public static String currentStopName="--";
    public static String nextStopTime="--";
    public static String nextStopDistance="--";

    private final boolean IS_DEBUG = false;
    /**
     * Milliseconds slept between passes of the tracking loop; the debug value is used only when
     * IS_DEBUG is true.
     */
    private final int CYCLE_DELAY = 800;
    private final int CYCLE_DELAY_DEBUG = 1;
    /**
     * Smoothed speed in meters per second; the starting 13.8889 m/s equals 50 km/h and is the
     * value used for ETAs until movement updates it.
     */
    private double busSpeed = 13.8889;
    /**
     * Set when the trip starts and at the end of each loop pass that got a fix; the speed update
     * measures elapsed time from it.
     */
    private long mLastRecordedTime = 0;

    private Intent endTripIntent;
    private PendingIntent endTripPendingIntent;
    private LatLng nextStopLocation;
    private String lineNumber;
    private Thread newPThread;
    /**
     * Coordinates of stops marked visited; a set, so two stops with equal coordinates count once
     * in getStatusCount.
     */
    private static Set<LatLng> StopSet = new HashSet<LatLng>();
    private static volatile Boolean isThreadRunning = false;
    private LocationManager locationManager;
    /**
     * Newest fix first; the loop trims before adding, so it holds at most 11 fixes.
     */
    private Deque<Location> mLocationHistory = new ArrayDeque<>();
    private Intent notificationIntent;
    private PendingIntent pendingnotificationIntent;
    private NotificationManager mNotificationManager;
    private NotificationChannel mChannel;
    private Notification.Builder notificationBuilder;
    /**
     * One fixed id, so each notify call replaces the previous trip notification instead of
     * stacking.
     */
    private int notifyID = 1;
    private String CHANNEL_ID;
    public static SmoothWayProvider wayProvider = new SmoothWayProvider() ;
    private long count;

    public TrackerService() {
        startmode = -1;
    }

    /**
     * Number of distinct stop coordinates marked visited during the current trip.
     */
    public static int getStatusCount() {
        return StopSet.size();
    }

    /**
     * Builds a new GPSTracker on every call; the loop treats a null result as no fix this pass.
     */
    private Location getGPS() {
        GPSTracker gps = new GPSTracker(this);
        return gps.tryGetLocation();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients only start the service with intents.
        return null;
    }

    public static boolean isRunning() {
        return isThreadRunning;
    }

    /**
     * Only clears the flag; the loop ends at its next check, and the service itself keeps running.
     */
    public static void stopService() {
        isThreadRunning = false;
    }

    /**
     * Prepares the notification manager, channel id and both pending intents that showNotification
     * reads, so it has to run before any notification is built.
     */
    public void notificationProcess() {
        mNotificationManager = (NotificationManager)
                getSystemService(NOTIFICATION_SERVICE);
        CHANNEL_ID = "mopsi_channel";
        String name = getString(R.string.channel_name);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Notification channels exist only from Android O, and there the builder below must name
        // this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction(Constants.ACTION.MAIN_ACTION);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward rather than stacking a
        // new one.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingnotificationIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        endTripIntent = new Intent(this, TrackerService.class);
        endTripIntent.setAction(Constants.ACTION.END_TRIP_ACTION);
        // Tapping End Trip delivers END_TRIP_ACTION back to this service's onStartCommand.
        endTripPendingIntent = PendingIntent.getService(this, 0,
                endTripIntent, 0);
    }

    public void showNotification(String titleText, String BodyText, boolean isOnStop) {
        showNotification(titleText, BodyText, isOnStop, false);
    }

    /**
     * When the device is unlocked, nothing is shown while TrackerMapsActivity.OnTOP is true, and
     * detail updates (details true) are shown only on the lock screen.
     */
    public void showNotification(String titleText, String BodyText, boolean isOnStop, boolean details) {
        KeyguardManager myKM = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        if( !myKM.inKeyguardRestrictedInputMode()) {
            if(TrackerMapsActivity.OnTOP)
                return;
            else if(details)
                return;
        }
        BitmapDrawable bitmapdraw;
        if(isOnStop)
            bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.on_stop);
        else
            bitmapdraw = (BitmapDrawable) getResources().getDrawable(R.drawable.on_bus);
        int width = 120;
        int height = 120;
        // The large icon is the stop or bus drawable, scaled to 120 by 120 pixels without
        // filtering.
        Bitmap on_Bus = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), width, height, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The builder is created once per service instance; later calls only change its title,
            // text and icon before rebuilding.
            if(notificationBuilder==null)
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.mopsi_dog_notification)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setChannelId(CHANNEL_ID)
                        .setContentIntent(pendingnotificationIntent)
                        .addAction(R.drawable.end_trip, "End Trip",
                                endTripPendingIntent)
                        .setVibrate(new long[]{0})
                        .setAutoCancel(true);
        } else {
            if(notificationBuilder==null){
                Log.d("stage","1");
                notificationBuilder = new Notification.Builder(this)
                        .setSmallIcon(R.drawable.mopsi_dog_notification)
                        .setPriority(Notification.PRIORITY_MAX)
                        .setContentIntent(pendingnotificationIntent)
                        .addAction(R.drawable.end_trip, "End Trip",
                                endTripPendingIntent)
                        .setVibrate(new long[]{0})
                        .setAutoCancel(true);
            }
        }

        if(notificationBuilder!=null) {
            notificationBuilder.setContentTitle(titleText)
                    .setContentText(BodyText)
                    .setLargeIcon(on_Bus);
            Notification notification = notificationBuilder.build();
            // Auto-cancel is set on the built notification as well as on the builder, so tapping
            // it dismisses it.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(notifyID, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Clears startmode on every start command.
        startmode = -1;
        // A sticky restart after the system killed the service brings no intent, and no trip.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Each start replaces the visited-stop set and the trail, so a new trip never inherits the
        // previous trip's progress.
        if (intent.getAction().equals(Constants.ACTION.STARTFOREGROUND_ACTION)) {
            try {
                StopSet = new HashSet<LatLng>();
                wayProvider = new SmoothWayProvider();
                isThreadRunning = true;
                lineNumber = (String) intent.getSerializableExtra("lineNumber");
                lastStopName = (String) intent.getSerializableExtra("destination");
                VIBRATOR = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                newPThread = new personalThread();
                newPThread.start();
                mLastRecordedTime = System.currentTimeMillis();
                // The route extras must be serializable lists; MarkerPoints and MarkerNames are
                // read with matching indices by the loop.
                MarkerPoints = (List<LatLng>) intent.getSerializableExtra("RouteList");
                MarkerNames = (List<String>) intent.getSerializableExtra("RouteNames");
                VisitStatus = new ArrayList<Boolean>();

                for (int i = 0; i < MarkerPoints.size(); i++)
                    VisitStatus.add(false);
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                notificationProcess();
            } catch (Exception e) {
                try {
                    isThreadRunning = false;
                    if (MainActivity.serviceIntentStop != null)
                        startService(MainActivity.serviceIntentStop);
                } catch (Exception ee) {
                }
            }
            // The foreground notification is posted even after a setup failure, keeping the
            // process in the foreground until a stop action arrives.
            Notification.Builder foregroundBuilder = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.mopsi_dog_notification);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                foregroundBuilder.setChannelId(CHANNEL_ID);
            startForeground(Constants.NOTIFICATION_ID.TRACKER_SERVICE, foregroundBuilder.build());
        } else if (intent.getAction().equals(Constants.ACTION.END_TRIP_ACTION)) {
            isThreadRunning = false;
            // Closing system dialogs collapses the notification shade that the End Trip button was
            // pressed from.
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(notifyID);
            stopForeground(true);
            stopSelf();
        } else if (intent.getAction().equals(Constants.ACTION.STOPFOREGROUND_ACTION)) {
            // Handles the stop action exactly as End Trip: stop the loop, cancel the trip
            // notification, leave the foreground, stop the service.
            isThreadRunning = false;
            Intent it = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(it);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.cancel(notifyID);
            stopForeground(true);
            stopSelf();
        }
        // Only the no-intent branch returns START_NOT_STICKY; every other start asks to be
        // restarted if killed.
        return START_STICKY;
    }

    /**
     * For example, with the multiplier 1, a center of (60.0, 30.0) and a check point of (60.0003,
     * 30.0003) give d = sqrt(2 × 0.0003²) ≈ 0.000424, which is within 0.000425, so the point is
     * inside. Callers widen the circle with multipliers 1.2 and 1.4.
     */
    public boolean isInsideCircle(Double centerLat, Double centerLong, Double checkLat, Double checkLong, double radiusMultiplier) {
        double d = Math.sqrt(Math.pow(centerLat - checkLat, 2) + Math.pow(centerLong - checkLong, 2));
        return (d <= REDIUS * radiusMultiplier);
    }

    // Haversine distance, returned in meters
    public double distanceBetween(double Latitude1, double Longitude1, double Latitude2, double Longitude2) {
        // The Earth's radius is given in miles, and the result is converted with 1609.344 meters
        // per mile. For example, a latitude difference of 0.001° gives about 0.0691 miles, or
        // about 111.2 m.
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(Latitude2 - Latitude1);
        double dLng = Math.toRadians(Longitude2 - Longitude1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(Math.toRadians(Latitude1)) * Math.cos(Math.toRadians(Latitude2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;
        double meterConversion = 1609.344;
        return Math.abs(dist * meterConversion);
    }

    /**
     * Uses the plain REDIUS circle, which is the test for entering or leaving a stop.
     */
    public boolean isInsideCircle(Double centerLat, Double centerLong, Double checkLat, Double checkLong) {
        return isInsideCircle(centerLat, centerLong, checkLat, checkLong, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public long getCount() { return count; }

    /**
     * Obtained in onStartCommand and used by the tracking thread to vibrate for one second when it
     * reaches a stop.
     */
    Vibrator VIBRATOR;

    class personalThread extends Thread {
        /**
         * Formatting in GMT turns the millisecond count into a duration rather than a wall-clock
         * time. For example, 500 m at 13.8889 m/s is 36 s, that is 36000 ms, which formats as
         * "0:36"; an hour or more switches to H:mm:ss.
         */
        public void timeCalculation(long millisecondNeeded){
            Date d = new Date(millisecondNeeded);
            if (millisecondNeeded < 3600000) {
                SimpleDateFormat df = new SimpleDateFormat("m:ss");
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                nextStopTime = df.format(d);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("H:mm:ss");
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                nextStopTime = df.format(d);
            }
        }
        @Override
        public void run() {
            try {
                // The flag is read at the top of each pass, so clearing it lets the current pass
                // finish first.
                while (isThreadRunning) {

                    boolean isNewLocation = false;
                    Location newLocation = getGPS();

                    // A null fix goes straight to the next pass, skipping the sleep and leaving
                    // mLastRecordedTime unchanged.
                    if(newLocation == null)
                        continue;

                    // A fix counts as new only when it differs from the previous head of the
                    // history, so the first fix of a trip and repeated identical fixes skip all
                    // stop processing.
                    if(mLocationHistory.size() != 0){
                        if(newLocation.getLatitude() != mLocationHistory.getFirst().getLatitude() ||
                                newLocation.getLongitude() != mLocationHistory.getFirst().getLongitude())
                        {
                            isNewLocation = true;
                        }
                    }

                    if(mLocationHistory.size() > 10){
                        mLocationHistory.removeLast();
                    }

                    mLocationHistory.addFirst(newLocation);
                    // Updated on every fix, even one that repeats the last.
                    mLastLocation = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());

                    if(newLocation == null)
                        continue;

                    if(isNewLocation){
                        LatLng lastInsertedPoint = wayProvider.getTop();
                        if(lastInsertedPoint != null){
                            // Adds to the trail only points more than 1.5 m from
                            // wayProvider.getTop(), or any point when getTop returns null.
                            if (distanceBetween(lastInsertedPoint.latitude, lastInsertedPoint.longitude,
                                    newLocation.getLatitude(), newLocation.getLongitude()) > 1.5)
                            {
                                wayProvider.put(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
                            }
                        }
                        else{
                            wayProvider.put(new LatLng(newLocation.getLatitude(), newLocation.getLongitude()));
                        }

                        List<Location> mLocationHistoryList = new ArrayList<Location>(mLocationHistory);
                        if(mLocationHistory.size() >= 2){
                            double movedDistance = distanceBetween(mLocationHistoryList.get(0).getLatitude(), mLocationHistoryList.get(0).getLongitude(),
                                    mLocationHistoryList.get(1).getLatitude(), mLocationHistoryList.get(1).getLongitude());
                            // Steps of 0.335 m or less between the two newest fixes leave the
                            // speed estimate unchanged.
                            if(movedDistance > 0.335)
                            {
                                long newTime = System.currentTimeMillis();
                                // The elapsed time includes the 800 ms sleep plus this pass's work
                                // and is truncated to whole seconds, so a pass under 1000 ms in
                                // total makes it 0 and skips the update.
                                long timeDiff = newTime - mLastRecordedTime;
                                long timeDiffInSecond = timeDiff / 1000;
                                if(timeDiffInSecond != 0){
                                    // Meters between the two newest fixes over the seconds taken.
                                    double velocity = movedDistance / timeDiffInSecond;
                                    // Moving average weighting the old speed 50 to 1. For example,
                                    // with the starting 13.8889 m/s and a measured 5 m/s, the
                                    // result is (694.445 + 5) / 51 ≈ 13.71 m/s. It is floored at 1
                                    // m/s, so the ETA division never uses zero.
                                    busSpeed = ((busSpeed * 50) + velocity) / 51;
                                    if (busSpeed < 1){
                                        busSpeed = 1;
                                    }
                                }
                            }
                        }

                        // Scans stops in route order; the first stop newly reached breaks out of
                        // the loop, so one pass marks at most one arrival.
                        for (int i = 0; i < MarkerPoints.size(); i++) {
                            Double BusStopLat = MarkerPoints.get(i).latitude;
                            Double BusStopLong = MarkerPoints.get(i).longitude;
                            boolean inCircle = isInsideCircle(BusStopLat, BusStopLong, newLocation.getLatitude(), newLocation.getLongitude());

                            // Unvisited stops are tested for arrival; visited ones are tested for
                            // departure in the else branch.
                            if(!VisitStatus.get(i)){
                                if (inCircle) {
                                    boolean lastStopVisited;
                                    // The first stop needs no predecessor; any later stop is
                                    // accepted directly only when the stop before it is already
                                    // visited.
                                    if(i==0){
                                        lastStopVisited =true;
                                    }else{
                                        lastStopVisited = VisitStatus.get(i - 1);
                                    }

                                    if (lastStopVisited) {
                                        VisitStatus.set(i, true);
                                        StopSet.add(MarkerPoints.get(i));
                                        currentStopName = MarkerNames.get(i);
                                        if(i!=0){
                                            previousStopName = MarkerNames.get(i-1);
                                        }else{
                                            previousStopName = "--";
                                        }
                                        // Next-stop fields are set only when a later stop exists;
                                        // on arriving at the final stop they keep their earlier
                                        // values.
                                        if(i < MarkerNames.size() - 1){
                                            nextStopLocation = MarkerPoints.get(i+1);
                                            nextStopName = MarkerNames.get(i+1);
                                            double nextStopDistanceD = distanceBetween(newLocation.getLatitude(), newLocation.getLongitude(), nextStopLocation.latitude, nextStopLocation.longitude);
                                            nextStopDistance = ""+Math.round(nextStopDistanceD);
                                            double secondNeeded = nextStopDistanceD / busSpeed;
                                            // Seconds are rounded before converting to
                                            // milliseconds, so the ETA always shows whole seconds.
                                            long millisecondNeeded = Math.round(secondNeeded) * 1000;
                                            timeCalculation(millisecondNeeded);
                                        }                                       
                                        VIBRATOR.vibrate(1000);
                                        showNotification("Now: " + currentStopName, "Next: " + nextStopName, true);
                                        break;
                                    } else {
                                        // Previous stop was missed: accept this one only if the recent fixes were also near it
                                        boolean lastLocationStatus = false;
                                        boolean secondLastLocationStatus = false;

                                        if(mLocationHistoryList.size() == 1){
                                            lastLocationStatus = true;
                                            secondLastLocationStatus = true;
                                        }
                                        else if(mLocationHistoryList.size() == 2){
                                            lastLocationStatus = isInsideCircle(BusStopLat, BusStopLong, mLocationHistoryList.get(1).getLatitude(), mLocationHistoryList.get(1).getLongitude(), 1.2);
                                            secondLastLocationStatus = true;
                                        }
                                        else{
                                            // The previous fix must be within 1.2 times the radius
                                            // and the one before it within 1.4 times, so the
                                            // arrival holds over three consecutive fixes.
                                            lastLocationStatus = isInsideCircle(BusStopLat, BusStopLong, mLocationHistoryList.get(1).getLatitude(), mLocationHistoryList.get(1).getLongitude(), 1.2);
                                            secondLastLocationStatus = isInsideCircle(BusStopLat, BusStopLong, mLocationHistoryList.get(2).getLatitude(), mLocationHistoryList.get(2).getLongitude(), 1.4);
                                        }

                                        if (lastLocationStatus && secondLastLocationStatus) {
                                            // Accepting a stop after skipped ones marks every stop
                                            // up to it as visited, which keeps the in-order rule
                                            // true for later stops.
                                            for(int j=0;j<=i;j++){
                                                VisitStatus.set(j, true);
                                                StopSet.add(MarkerPoints.get(j));
                                            }
                                            currentStopName = MarkerNames.get(i);
                                            if(i!=0){
                                                previousStopName = MarkerNames.get(i-1);
                                            }else{
                                                previousStopName = "--";
                                            }
                                            if(i < MarkerNames.size() - 1){
                                                nextStopLocation = MarkerPoints.get(i+1);
                                                nextStopName = MarkerNames.get(i+1);
                                                // Any exception while computing distance or ETA is
                                                // ignored here, so the arrival is still notified.
                                                try {
                                                    double nextStopDistanceD = distanceBetween(newLocation.getLatitude(), newLocation.getLongitude(), nextStopLocation.latitude, nextStopLocation.longitude);
                                                    nextStopDistance = ""+Math.round(nextStopDistanceD);
                                                    double secondNeeded = nextStopDistanceD / busSpeed;
                                                    long millisecondNeeded = Math.round(secondNeeded) * 1000;
                                                    timeCalculation(millisecondNeeded);
                                                }catch (Exception e) {
                                                }
                                            }
                                            VIBRATOR.vibrate(1000);
                                            showNotification("Now: " + currentStopName, "Next: " + nextStopName, true);
                                            break;
                                        }
                                    }
                                }
                            } else {
                                // Leaving the circle of the last visited stop switches to "On route";
                                // earlier visited stops are passed over. The equals check keeps this
                                // from firing a new notification every cycle.
                                if(inCircle || (i < VisitStatus.size() - 1 && VisitStatus.get(i + 1))){

                                } else{
                                    if(!currentStopName.equals("On route")) {
                                        previousStopName = currentStopName;
                                        currentStopName = "On route";
                                        showNotification("Next: " + nextStopName, "ETA: " + nextStopTime, false);
                                    }
                                }
                            }
                        }

                        // These detail notifications are shown only when the device is locked;
                        // showNotification drops them otherwise.
                        if(currentStopName.equals("On route")){
                            showNotification("Next: " + nextStopName, "ETA: " + nextStopTime, false, true);
                        }else{
                            showNotification("Now: " + currentStopName, "Next: " + nextStopName, true, true);
                        }
                        // Recomputes distance and ETA from the current fix on every new-location
                        // pass, so they shrink as the bus approaches the next stop.
                        if(nextStopLocation!=null) {
                            double nextStopDistanceD = distanceBetween(newLocation.getLatitude(), newLocation.getLongitude(), nextStopLocation.latitude, nextStopLocation.longitude);
                            nextStopDistance = ""+Math.round(nextStopDistanceD);
                            double secondNeeded = nextStopDistanceD / busSpeed;
                            long millisecondNeeded = Math.round(secondNeeded) * 1000;
                            timeCalculation(millisecondNeeded);
                        }
                    }

                    // Taken just before sleeping, so the next speed update measures the sleep plus
                    // the next GPS fetch and processing.
                    mLastRecordedTime = System.currentTimeMillis();
                    Thread.sleep(IS_DEBUG ? CYCLE_DELAY_DEBUG : CYCLE_DELAY);
                }
            } catch (InterruptedException e) {
                System.out.println("sleep interrupted");
            }
        }
    }
}
