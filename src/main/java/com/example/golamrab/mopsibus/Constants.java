/*
 * Shared identifier constants: a notification id and the intent action strings that components
 * send to TrackerService.
 */
package com.example.golamrab.mopsibus;

public class Constants {



    public interface NOTIFICATION_ID {
        int TRACKER_SERVICE = 101;
    }

    public interface ACTION {
        String MAIN_ACTION = "com.example.golamrab.mopsibus.action.main";
        String STARTFOREGROUND_ACTION = "com.example.golamrab.mopsibus.action.startforeground";
        String STOPFOREGROUND_ACTION = "com.example.golamrab.mopsibus.action.stopforeground";
        /**
         * EndTripReceiver sends this action to TrackerService.
         */
        String END_TRIP_ACTION = "com.example.golamrab.mopsibus.action.endtrip";
    }

}
