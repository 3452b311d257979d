/*
 * Remembers one attraction id string in a private SharedPreferences file; getAttrId returns null
 * until setAttrId has stored a value.
 */
package com.solnonix.selfie.data.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class RandomAttractionPreference {
    private static final String PREFERENCE_ATTR_ID = "preference_attr_id";
    private static final String PREFERENCE_RANDOM_ATTRACTION = "preference_random_attraction";
    private SharedPreferences mPreferences;

    public RandomAttractionPreference(Activity activity) {
        this.mPreferences = activity.getSharedPreferences(PREFERENCE_RANDOM_ATTRACTION, Context.MODE_PRIVATE);
    }

    /**
     * Storing null through SharedPreferences removes the key, so getAttrId returns null again
     * afterwards.
     */
    public void setAttrId(String attrId) {
        this.mPreferences.edit().putString(PREFERENCE_ATTR_ID, attrId).apply();
    }

    public String getAttrId() {
        return this.mPreferences.getString(PREFERENCE_ATTR_ID, null);
    }
}
