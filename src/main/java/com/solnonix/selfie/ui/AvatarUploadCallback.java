/*
 * Reacts to a finished avatar upload by releasing the activity's uploading flag and, on success,
 * reloading the current user through the activity's shared data manager callback.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;

class AvatarUploadCallback extends DataManagerCallback {

    final MainActivity activity;

    AvatarUploadCallback(MainActivity activity, Object owner) {
        super(owner);

        this.activity = activity;
    }

    @Override
    public void didUploadAvatarWithError(final DataManager manager, Result result) {
        // Cleared before the result check, so a failed upload also ends the uploading state.
        activity.uploadingAvatar = false;
        if (result.type == ResultType.Ok) {
            manager.getUser(manager.getCurrentUser().id,
                    activity.dataManagerCallback);
        }
    }
}
