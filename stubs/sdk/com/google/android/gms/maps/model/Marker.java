/*
 * Stand-in for Google Maps' Marker: a point on a GoogleMap. Equal only to itself, so it can key a
 * HashMap.
 */

package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public class Marker {
    private final GoogleMap map;
    private final LatLng position;

    public Marker(GoogleMap map, LatLng position) {
        this.map = map;
        this.position = position;
    }

    public void remove() {
        map.getMarkers().remove(this);
    }

    public LatLng getPosition() {
        return position;
    }
}
