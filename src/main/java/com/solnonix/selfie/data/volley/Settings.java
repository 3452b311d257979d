/*
 * Gson target for client settings: each field is filled from the JSON key in its SerializedName
 * and stays null when that key is absent.
 */
package com.solnonix.selfie.data.volley;

import com.google.gson.annotations.SerializedName;
import com.solnonix.selfie.data.volley.model.ReportItem;

import java.util.List;

public class Settings {
    @SerializedName("client.reports")
    public final List<ReportItem> reportItems = null;
    @SerializedName("client.privacy")
    public final String privacyPolicyUrl = null;
    @SerializedName("client.terms_of_use")
    public final String termsOfUseUrl = null;
    @SerializedName("client.wall_of_fame")
    public final String wallOfFameUrl = null;
    /**
     * Gson treats these dotted keys as single flat names, not as nested objects.
     */
    @SerializedName("client.install_attraction.id")
    public final String attractionId = null;
    @SerializedName("client.install_attraction.image_id")
    public final String imageId = null;
}
