/*
 * Stand-in for Google Maps' MarkerOptions.
 */

package com.google.android.gms.maps.model;

public class MarkerOptions {
    private LatLng position;

    /** A stand-in map draws no marker to drag, so this changes nothing. */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
