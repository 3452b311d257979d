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
    private final c_2 map = new c_2();

    public MapView(Context context) {
        super(context);
    }

    /** getMapAsync: the map is handed over later on the main looper, once it is "ready". */
    public void a(i callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** onCreate */
    public void a(Bundle savedInstanceState) {
    }

    /** onResume */
    public void a() {
    }

    /** onPause */
    public void b() {
    }

    /** onDestroy */
    public void c() {
    }

    /** onSaveInstanceState */
    public void b(Bundle outState) {
    }

    /** onLowMemory */
    public void d() {
    }

    /** For tests: the map this view shows. */
    public c_2 getMap() {
        return map;
    }
}
