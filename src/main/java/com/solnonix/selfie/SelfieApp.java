/*
 * Application subclass whose onCreate runs the framework setup first, then passes the package name
 * and this class's canonical name, tab-separated, to LogUtils.error.
 */
package com.solnonix.selfie;

import android.app.Application;

import com.solnonix.selfie.utils.LogUtils;

public class SelfieApp extends Application {
    private static final String LOG_TAG = "Activity lifecycle: ";

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.error(LOG_TAG, getApplicationContext().getPackageName() + "\t" + getClass().getCanonicalName());
    }
}
