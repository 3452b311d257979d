/*
 * Stand-in for Google Maps' CameraUpdateFactory.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        // Zoom is not clamped, unlike Google Maps.
        return map -> new CameraPosition(target, zoom);
    }
}
