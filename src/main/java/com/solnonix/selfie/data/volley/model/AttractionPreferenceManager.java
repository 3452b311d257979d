/*
 * Stores one string of attractions data in a private SharedPreferences file and reads it back; the
 * string's format is up to the caller.
 */
package com.solnonix.selfie.data.volley.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AttractionPreferenceManager {
    private static final String PREFERENCE_ATTRACTION = "preference_attraction";
    private static final String PREFERENCE_ATTRACTION_NAME = "preference_attraction_name";
    private SharedPreferences mPreference;

    public AttractionPreferenceManager(Context context){
        mPreference = context.getSharedPreferences(PREFERENCE_ATTRACTION_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply() updates memory at once and writes to disk in the background; a later call replaces
     * the earlier value.
     */
    public void saveAttractions(String value){
        mPreference.edit().putString(PREFERENCE_ATTRACTION, value).apply();
    }

    /**
     * Returns null until saveAttractions has stored a value.
     */
    public String getAttractions(){
        return mPreference.getString(PREFERENCE_ATTRACTION, null);
    }
}
