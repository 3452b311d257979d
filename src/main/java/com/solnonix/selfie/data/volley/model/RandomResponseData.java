/*
 * Image URL set for a random response, holding low, mid and full variants. Each getter returns its
 * own size, falls back to the others, and passes the result through DataManager.absoluteUrl.
 */
package com.solnonix.selfie.data.volley.model;

import com.solnonix.selfie.data.volley.DataManager;

public class RandomResponseData extends BaseModel {
    public final String low = null;
    public final String mid = null;
    public final String full = null;

    public RandomResponseData(){

    }

    public String getId() {
        return id;
    }

    /**
     * Picks the first non-null of low, mid and full. For example, with low null and mid set, the
     * mid value is returned through absoluteUrl.
     */
    public String getLowUrl() {
        String urlString = low;
        if (urlString == null) urlString = mid;
        if (urlString == null) urlString = full;
        return DataManager.absoluteUrl(urlString);
    }

    /**
     * Starts from absoluteUrl(mid); if that is null it tries full, then low, and runs the chosen
     * value through absoluteUrl.
     */
    public String getMidUrl() {
        String urlString = DataManager.absoluteUrl(mid);
        if (urlString == null) urlString = full;
        if (urlString == null) urlString = low;
        return DataManager.absoluteUrl(urlString);
    }

    public String getFullUrl() {
        String urlString = DataManager.absoluteUrl(full);
        if (urlString == null) urlString = mid;
        if (urlString == null) urlString = low;
        return DataManager.absoluteUrl(urlString);
    }
}
