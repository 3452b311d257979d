/*
 * Persists whether the help slides have been shown, as one boolean in a private SharedPreferences
 * file; the file name and key constants are public.
 */
package com.solnonix.selfie.data.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class HelpSlidesPreference {
    public static final String PREFERENCE_HELP_SLIDES_FILE_NAME = "preference_help_slides_name";
    public static final String PREFERENCE_IS_SLIDES_SHOWN = "preference_is_slides_shown";
    private SharedPreferences mPreferences;

    public HelpSlidesPreference(Activity activity) {
        // This file holds only the slides flag.
        this.mPreferences = activity.getSharedPreferences(PREFERENCE_HELP_SLIDES_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException before anything is
     * written.
     */
    public void setShown(Boolean isShown) {
        this.mPreferences.edit().putBoolean(PREFERENCE_IS_SLIDES_SHOWN, isShown.booleanValue()).apply();
    }

    public boolean isSlidesShown() {
        // The default of false means slides count as not shown until setShown(true) is called.
        return this.mPreferences.getBoolean(PREFERENCE_IS_SLIDES_SHOWN, false);
    }
}
