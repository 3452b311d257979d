/*
 * Starts the camera from the selfie button via startCameraActivity, which passes the attraction
 * and the current page index.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class StartCameraClickListener implements View.OnClickListener {
    final AttractionActivity activity;

    StartCameraClickListener(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startCameraActivity();
    }
}
