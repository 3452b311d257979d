/*
 * Stand-in for the Facebook SDK's AppEventsLogger. The stand-in sends no app events, so there is
 * nothing to start or stop.
 */

package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }
}
