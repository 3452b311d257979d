/*
 * Stand-in for Google Maps' MarkerOptions.
 */

package com.google.android.gms.maps.model;

public class e_2 {
    private LatLng position;

    /**
     * One of the marker's on/off display options (its callers don't tell which); a stand-in map
     * draws nothing, so it changes nothing.
     */
    public e_2 a(boolean enabled) {
        return this;
    }

    /** position */
    public e_2 a(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
