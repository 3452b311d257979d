/*
 * Stand-in for Google Maps' Marker: a point on a GoogleMap. Equal only to itself, so it can key a
 * HashMap.
 */

package com.google.android.gms.maps.model;

import com.google.android.gms.maps.c_2;

public class d_2 {
    private final c_2 map;
    private final LatLng position;

    public d_2(c_2 map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    /** remove */
    public void a() {
        map.getMarkers().remove(this);
    }

    /** getPosition */
    public LatLng b() {
        return position;
    }
}
