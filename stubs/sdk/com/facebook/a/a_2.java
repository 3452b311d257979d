/*
 * Stand-in for the Facebook SDK's AppEventsLogger. The stand-in sends no app events, so there is
 * nothing to start or stop.
 */

package com.facebook.a;

import android.content.Context;

public class a_2 {

    /** activateApp */
    public static void a(Context context) {
    }

    /** deactivateApp */
    public static void b(Context context) {
    }
}
