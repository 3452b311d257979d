/*
 * Once the background view has been measured, this listener has ImageBitmapProcessor build a
 * bitmap from the activity's decoded photo at that width and height, and shows the result in the
 * same view. It reads the activity's package fields directly, so it can only run after onCreate
 * has set bitmap_background and image_background.
 */
package com.solnonix.selfie.ui.edit;

import android.graphics.Bitmap;

import com.solnonix.selfie.service.BitmapCreationListener;
import com.solnonix.selfie.service.ImageBitmapProcessor;
import com.solnonix.selfie.view.ViewTreeObserverListener;

class BackgroundDrawnListener implements ViewTreeObserverListener {

    final EditPhotoActivity activity;

    BackgroundDrawnListener( EditPhotoActivity activity ) {
        this.activity = activity;
    }

    @Override
    public void onViewDrawn(int width, int height ) {
        // bitmap_background is not reassigned here, so saving still composes onto the photo as
        // decoded; only the view shows the processed copy.
        new ImageBitmapProcessor(
                activity.bitmap_background,
                width,
                height,
                new BitmapCreationListener() {
                    @Override
                    public void onBitmapCreated( Bitmap bitmap ) {
                        activity.image_background.setImageBitmap(bitmap);
                    }
                }
        ).createBitmap();
    }
}
