package com.solnonix.selfie.ui;

import android.os.Bundle;

import com.google.android.gms.maps.h;

class MapViewRunnable implements Runnable {

    final MainActivity activity;

    MapViewRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Does nothing when the activity has no mapView; otherwise runs the map setup calls in
        // order.
        if (activity.mapView != null) {
            activity.mapView.a((Bundle) null);
            h.a(activity);
            activity.mapView.a();
        }
    }
}
