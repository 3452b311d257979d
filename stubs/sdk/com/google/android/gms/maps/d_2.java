/*
 * Stand-in for Google Maps' GoogleMap.OnCameraChangeListener.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface d_2 {
    void onCameraChange(CameraPosition position);
}
