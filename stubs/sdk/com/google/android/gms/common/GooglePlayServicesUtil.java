/*
 * Stand-in for Google Play services' GooglePlayServicesUtil.
 */

package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

    /** The stand-in services come with the app, so they are always there. */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
