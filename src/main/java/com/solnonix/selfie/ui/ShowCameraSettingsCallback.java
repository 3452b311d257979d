package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;
import com.solnonix.selfie.data.volley.Settings;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;

import java.util.ArrayList;
import java.util.Random;

/**
 * Runs after attractions load. It fetches settings and, if showCamera is set, opens the camera on
 * a random attraction. The progress dialog is hidden on every path.
 */
class ShowCameraSettingsCallback extends DataManagerCallback {
    final MapAttractionsCallback callback;

    ShowCameraSettingsCallback(final MapAttractionsCallback attractionsCallback, Object callbackArg, ArrayList<Attraction> attractions) {
        super(callbackArg);
        callback = attractionsCallback;
        this.attractions = attractions;
    }

    public void didGetSettings(DataManager sender, Result result) {
        Settings settings = sender.getSettings();
        boolean withImages = false;
        for (int i = 0; attractions != null && i < attractions.size(); i++) {
            withImages |= (attractions.get(i).images != null) && (attractions.get(i).images.length > 0);
        }
        // A failed reply, missing settings fields or an empty attraction list, or one without any
        // images, all end here without opening the camera.
        if (result.type != ResultType.Ok || settings == null ||
                settings.attractionId == null || settings.imageId == null || attractions == null ||
                attractions.isEmpty() || !withImages) {
            callback.activity.hideProgressDialog();
            return;
        }

        // pick a random attraction that has at least one image
        Random random = new Random();
        int r = random.nextInt(attractions.size());
        // Keeps drawing until it hits an attraction with images; the check above found one.
        while ((attractions.get(r).images == null) || (attractions.get(r).images.length <= 0)) {
            r = random.nextInt(attractions.size());
        }

        // showCamera is the flag given to the outer attractions callback.
        if (callback.showCamera) {
            CameraActivity.startActivityForResult(callback.activity, Json.toJson(attractions.get(r)), MainActivity.SELFIE_CAMERA_REQUEST, true, true);

        }

        callback.activity.hideProgressDialog();
    }
    final ArrayList<Attraction> attractions;
}
