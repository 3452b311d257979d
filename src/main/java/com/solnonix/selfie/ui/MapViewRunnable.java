/*
 * Starts the activity's map view if one exists. It forwards onCreate with no saved state,
 * initializes the Maps SDK, then resumes the view so it can draw.
 */
package com.solnonix.selfie.ui;

import com.google.android.gms.maps.MapsInitializer;

class MapViewRunnable implements Runnable {

    final MainActivity activity;

    MapViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.mapView != null) {
            activity.mapView.onCreate(null);
            MapsInitializer.initialize(activity);
            activity.mapView.onResume();
        }
    }
}
