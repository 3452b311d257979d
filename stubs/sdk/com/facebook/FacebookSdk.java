/*
 * Stand-in for the Facebook SDK's FacebookSdk.
 */

package com.facebook;

import android.content.Context;

public class FacebookSdk {

    /** The stand-in keeps no SDK-wide state, so there is nothing to set up. */
    public static void sdkInitialize(Context context) {
    }
}
