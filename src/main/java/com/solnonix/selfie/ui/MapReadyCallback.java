/*
 * Connects a ready Google map to the activity and handles drill-down through attraction levels.
 * markerAttractions maps each marker on screen to its attraction. Clicking a marker opens its
 * attraction when no deeper level exists; otherwise all markers are replaced with the next level's
 * and the camera zooms in. Camera moves redraw the markers for the level that fits the zoom, or
 * the initial set when zoomed far out.
 */
package com.solnonix.selfie.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnonix.selfie.data.volley.model.Attraction;

import java.util.ArrayList;

class MapReadyCallback implements OnMapReadyCallback {

    final MainActivity activity;
    final boolean showCamera;

    MapReadyCallback(MainActivity activity, boolean showCamera) {
        this.activity = activity;
        this.showCamera = showCamera;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        activity.mGoogleMap = googleMap;

        // The listeners below draw through activity.mGoogleMap, not the googleMap parameter, so
        // the field is set first.
        activity.updateMapLocations(showCamera);

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {

                Attraction attraction = activity.markerAttractions.get(marker);

                // A next level exists only if attraction.level + 1 is a valid index. With 3
                // levels, for example, a level-2 marker has no next level and is opened directly.
                ArrayList<Attraction> next_attractions = attraction.level + 1 < activity.attractionsLevels.size()
                        ? activity.attractionsLevels.get(attraction.level + 1) : null;
                if (next_attractions == null) {

                    activity.openAttraction(attraction, -1);

                } else {

                    // Erase all markers
                    for (Marker marker_to_erase : activity.markerAttractions.keySet()) {
                        marker_to_erase.remove();
                    }
                    activity.markerAttractions.clear();

                    // Add new markers
                    for (Attraction inner_attraction : next_attractions) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.draggable(true);
                        // Null entries and entries without coordinates get no marker and no
                        // markerAttractions entry.
                        if (inner_attraction == null || inner_attraction.latitude == null || inner_attraction.longitude == null) {
                            continue;
                        }
                        markerOptions.position(new LatLng(inner_attraction.latitude, inner_attraction.longitude));
                        Marker mMarker = activity.mGoogleMap.addMarker(markerOptions);

                        activity.markerAttractions.put(mMarker, inner_attraction);
                    }

                    // Zoom grows with depth: going to level 1 zooms to 5.5 and to level 2 to 11.
                    // The camera listener below picks (5.5 + 2) / 5.5 = 1 and (11 + 2) / 5.5 = 2
                    // for these zooms, which are the same levels just drawn.
                    activity.mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), (attraction.level + 1) * 5.5F));
                }

                // Returning true marks the click as handled, so the map's default marker behaviour
                // does not run.
                return true;
            }
        });

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition position) {

                // Camera moves are ignored while activity.attractions is null.
                if (activity.attractions == null) {
                    return;
                }

                // Below zoom 3, markers are rebuilt by initMarkers instead of from a level list.
                if (position.zoom < 3.0F) {

                    // Erase all markers
                    for (Marker marker_to_erase : activity.markerAttractions.keySet()) {
                        marker_to_erase.remove();
                    }
                    activity.markerAttractions.clear();

                    activity.initMarkers();
                } else {

                    // Pick the attraction level matching the zoom
                    int level_index = (int) ((position.zoom + 2.0F) / 5.5F);
                    // Example: zoom 3.5 gives (3.5 + 2) / 5.5 = 1 after truncation, and zoom 9
                    // gives 2. A result past the last level is clamped to size - 1.
                    if (level_index >= activity.attractionsLevels.size()) {
                        level_index = activity.attractionsLevels.size() - 1;
                    }

                    ArrayList<Attraction> attractions = activity.attractionsLevels.get(level_index);

                    // Erase all markers
                    for (Marker marker_to_erase : activity.markerAttractions.keySet()) {
                        marker_to_erase.remove();
                    }
                    activity.markerAttractions.clear();

                    // Add new markers
                    for (Attraction attraction : attractions) {
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.draggable(true);
                        // Entries without coordinates are skipped, as on a marker click.
                        if (attraction.latitude == null || attraction.longitude == null) {
                            continue;
                        }
                        markerOptions.position(new LatLng(attraction.latitude, attraction.longitude));
                        Marker mMarker = activity.mGoogleMap.addMarker(markerOptions);

                        activity.markerAttractions.put(mMarker, attraction);
                    }
                }
            }
        });
    }
}
