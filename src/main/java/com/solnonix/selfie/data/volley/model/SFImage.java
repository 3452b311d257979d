/*
 * Image with low, mid and full URL variants and author metadata. Each getter prefers its own size,
 * falls back to the others, and returns the chosen value through DataManager.absoluteUrl.
 */
package com.solnonix.selfie.data.volley.model;

import com.solnonix.selfie.data.volley.DataManager;

public class SFImage extends BaseModel {
    public final String low = null;
    public final String mid = null;
    public final String full = null;
    public final SFImageMetadata metadata = null;

    public SFImage() {

    }

    /**
     * Fallback order is low, then mid, then full.
     */
    public String getLowUrl() {
        String urlString = low;
        if (urlString == null) urlString = mid;
        if (urlString == null) urlString = full;
        return DataManager.absoluteUrl(urlString);
    }

    public String getMidUrl() {
        String urlString = DataManager.absoluteUrl(mid);
        if (urlString == null) urlString = full;
        if (urlString == null) urlString = low;
        return DataManager.absoluteUrl(urlString);
    }

    /**
     * Prefers full, then mid, then low, the reverse of the order in getLowUrl.
     */
    public String getFullUrl() {
        String urlString = DataManager.absoluteUrl(full);
        if (urlString == null) urlString = mid;
        if (urlString == null) urlString = low;
        return DataManager.absoluteUrl(urlString);
    }
}
