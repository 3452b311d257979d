/*
 * Stand-in for Google Maps' MapsInitializer. The stand-in maps need nothing set up.
 */

package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
