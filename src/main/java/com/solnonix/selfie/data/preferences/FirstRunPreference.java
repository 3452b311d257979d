/*
 * Keeps one first-run flag in its own private SharedPreferences file, opened through the Activity
 * passed to the constructor; isFirstRun reports true until setFirstRunPreference stores a value.
 */
package com.solnonix.selfie.data.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class FirstRunPreference {
    private static final String PREFERENCE_FIRST_RUN = "preference_first_run";
    private static final String PREFERENCE_FIRST_RUN_NAME = "preference_first_run_name";
    private SharedPreferences mPreference;

    public FirstRunPreference(Activity activity) {
        // The file is separate from the other preference classes.
        this.mPreference = activity.getSharedPreferences(PREFERENCE_FIRST_RUN_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background, but the in-memory value changes at once, so an
     * immediate isFirstRun call sees the new value.
     */
    public void setFirstRunPreference(boolean preference) {
        this.mPreference.edit().putBoolean(PREFERENCE_FIRST_RUN, preference).apply();
    }

    public boolean isFirstRun() {
        // The default of true makes a fresh install, with no stored key, count as a first run.
        return this.mPreference.getBoolean(PREFERENCE_FIRST_RUN, true);
    }
}
