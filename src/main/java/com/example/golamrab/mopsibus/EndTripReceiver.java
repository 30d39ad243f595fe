/*
 * Turns any received broadcast into a start-service request that delivers the end-trip action to
 * TrackerService.
 */
package com.example.golamrab.mopsibus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class EndTripReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The incoming intent's action and extras are ignored.
        Intent endTripIntent = new Intent(context, TrackerService.class);
        endTripIntent.setAction(Constants.ACTION.END_TRIP_ACTION);
        context.startService(endTripIntent);
    }
}
