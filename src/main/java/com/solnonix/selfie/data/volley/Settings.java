package com.solnonix.selfie.data.volley;

import com.google.a.a.c_2;
import com.solnonix.selfie.data.volley.model.ReportItem;

import java.util.List;

/**
 * Every field is final and starts as null, so it holds another value only if set reflectively.
 */
public class Settings {
    @c_2(a = "client.reports")
    public final List<ReportItem> reportItems = null;
    @c_2(a = "client.privacy")
    public final String privacyPolicyUrl = null;
    @c_2(a = "client.terms_of_use")
    public final String termsOfUseUrl = null;
    @c_2(a = "client.wall_of_fame")
    public final String wallOfFameUrl = null;
    @c_2(a = "client.install_attraction.id")
    public final String attractionId = null;
    @c_2(a = "client.install_attraction.image_id")
    public final String imageId = null;
}
