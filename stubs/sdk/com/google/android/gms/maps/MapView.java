/*
 * Stand-in for Google Maps' MapView: a plain view that holds the GoogleMap it shows. It draws no
 * tiles, so its lifecycle calls have nothing to start, stop or save.
 */

package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    /** The map is handed over later on the main looper, once it is "ready". */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onLowMemory() {
    }

    /** For tests: the map this view shows. */
    public GoogleMap getMap() {
        return map;
    }
}
