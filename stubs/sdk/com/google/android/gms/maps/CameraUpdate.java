/*
 * Stand-in for Google Maps' CameraUpdate: where it moves a map's camera.
 */

package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public interface CameraUpdate {
    CameraPosition apply(GoogleMap map);
}
