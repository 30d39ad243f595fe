package com.example.golamrab.mopsibus;

import android.app.Application;

import com.google.android.gms.maps.model.Marker;

/**
 * Keeps the bus marker that the map screen put last, so that only the newest one shows.
 */
public class MopsiApplication extends Application {
    private Marker mopsiDogMarker;

    public void addMopsiDogMarkerTMA(Marker marker) {
        mopsiDogMarker = marker;
    }

    public void deleteMopsiDogMarkerTMA() {
        if (mopsiDogMarker != null) {
            mopsiDogMarker.remove();
            mopsiDogMarker = null;
        }
    }
}
