/*
 * Stand-in for Google Maps' CameraUpdateFactory.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private static final float MAX_ZOOM = 21;

    /** newLatLngZoom */
    public static CameraUpdate a(LatLng target, float zoom) {
        return map -> new CameraPosition(target, zoom);
    }

    /**
     * Centres bounds and zooms so they fit in the map's view less padding on each side, with
     * Web Mercator zoom levels (the world is 256 dp wide at zoom 0), from 0 to MAX_ZOOM.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> {
            float density = map.view.getResources().getDisplayMetrics().density;
            double width = Math.max(1, map.view.getWidth() - 2 * padding) / density / 256;
            double height = Math.max(1, map.view.getHeight() - 2 * padding) / density / 256;
            double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
            double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
            double zoom = Math.log(Math.min(width / lngSpan, height / latSpan)) / Math.log(2);
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            return new CameraPosition(center, (float) Math.max(0, Math.min(MAX_ZOOM, zoom)));
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
