/*
 * Stand-in for Google Maps' GoogleMap: keeps its markers, its camera and its listeners, and draws
 * nothing. Tests see the markers and camera through getMarkers and getCameraPosition, and click
 * like a user through clickMarker and clickInfoWindow.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.d_2;
import com.google.android.gms.maps.model.e_2;

import java.util.ArrayList;
import java.util.List;

public class c_2 {

    /** OnInfoWindowClickListener */
    public interface e {
        void onInfoWindowClick(d_2 marker);
    }

    private final List<d_2> markers = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0);
    private e infoWindowClickListener;
    private com.google.android.gms.maps.e_2 markerClickListener;
    private com.google.android.gms.maps.d_2 cameraChangeListener;

    /** addMarker */
    public d_2 a(e_2 options) {
        d_2 marker = new d_2(this, options.getPosition());
        markers.add(marker);
        return marker;
    }

    /** moveCamera */
    public void a(CameraUpdate update) {
        moveCamera(update.apply(this));
    }

    /** animateCamera: there is no animation, so the camera gets there at once. */
    public void b(CameraUpdate update) {
        moveCamera(update.apply(this));
    }

    /** setOnInfoWindowClickListener */
    public void a(e listener) {
        infoWindowClickListener = listener;
    }

    /** setOnMarkerClickListener */
    public void a(com.google.android.gms.maps.e_2 listener) {
        markerClickListener = listener;
    }

    /** setOnCameraChangeListener */
    public void a(com.google.android.gms.maps.d_2 listener) {
        cameraChangeListener = listener;
    }

    private void moveCamera(CameraPosition position) {
        camera = position;
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(position);
        }
    }

    /** The markers on the map, in the order they were added; removing a marker takes it out. */
    public List<d_2> getMarkers() {
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** A click on marker: the marker-click listener gets it; false when there is none. */
    public boolean clickMarker(d_2 marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A click on marker's info window: the info-window-click listener gets it. */
    public void clickInfoWindow(d_2 marker) {
        if (infoWindowClickListener != null) {
            infoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
