/*
 * Receives the attraction list requested for the map. It clears the activity's updating flag and
 * drops the reply if the user has left the Map section; otherwise it stores the list and rebuilds
 * the attraction levels. On success it builds markers and caches the list as JSON. The first time
 * after start, it then asks for settings, and ShowCameraSettingsCallback may open the camera and
 * hides the progress dialog.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.tools.MessageBox;

import java.util.ArrayList;

class MapAttractionsCallback extends DataManagerCallback {
    final MainActivity activity;

    MapAttractionsCallback(final MainActivity mainActivity, Object callbackArg, boolean showCamera) {
        super(callbackArg);
        activity = mainActivity;
        this.showCamera = showCamera;
    }

    public void didLoadAttractions(DataManager manager, ArrayList<Attraction> attractions, Result result) {
        // Cleared before the section check, so a reply arriving after the user left Map still ends
        // the update.
        activity.updatingMapLocations = false;
        if (activity.curSection != MainActivity.Section.Map) {
            return;
        }

        activity.attractions = attractions;
        activity.attractionsLevels = new ArrayList<>();
        activity.buildAttractionsLevels(null, 0);

        switch (result.type) {
            case Ok: {
                activity.initMarkers();
                activity.prefManager.saveAttractions(Json.toJson(attractions));

                // Once the camera has been shown after start, no settings request is made and the
                // dialog is closed here.
                if (activity.didShowCameraAfterStart()) {
                    activity.hideProgressDialog();
                } else {
                    manager.getSettings(new ShowCameraSettingsCallback(this, activity, attractions));
                }
                break;
            }
            default: {
                activity.hideProgressDialog();
                MessageBox.showMessage(activity, "Error", "Failed to get attractions");
                break;
            }
        }
    }
    /**
     * Read by ShowCameraSettingsCallback to decide whether to open the camera.
     */
    final boolean showCamera;
}
