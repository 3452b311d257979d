/*
 * Stand-in for Google Maps' OnMapReadyCallback.
 */

package com.google.android.gms.maps;

public interface i {
    void onMapReady(c_2 map);
}
