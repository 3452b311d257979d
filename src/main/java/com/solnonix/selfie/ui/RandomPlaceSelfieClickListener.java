package com.solnonix.selfie.ui;

import android.view.View;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;

import java.util.Random;

class RandomPlaceSelfieClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    RandomPlaceSelfieClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Takes a selfie against a random attraction. Nothing happens until attractions are loaded,
     * nor when none of them has images.
     */
    public void onClick(View v) {
        if ((adapter.activity.attractions == null) || (adapter.activity.attractions.isEmpty())) {
            return;
        }
        boolean withImages = false;
        for (Attraction attraction : adapter.activity.attractions) {
            withImages |= (attraction.images != null) && (attraction.images.length > 0);
        }
        if (!withImages) {
            return;
        }

        // pick a random attraction that has at least one image
        Random random = new Random();
        int r = random.nextInt(adapter.activity.attractions.size());
        // Keeps drawing until it hits an attraction with images; the check above found one.
        while ((adapter.activity.attractions.get(r).images == null) || (adapter.activity.attractions.get(r).images.length <= 0)) {
            r = random.nextInt(adapter.activity.attractions.size());
        }
        // The attraction is passed as JSON, and the result returns under request code 87658.
        CameraActivity.startActivityForResult(adapter.activity, Json.toJson(adapter.activity.attractions.get(r)), MainActivity.SELFIE_CAMERA_REQUEST, true, true);
    }
}
