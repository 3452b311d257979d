/*
 * Callback that receives the Bitmap produced by ImageBitmapProcessor once the transform finishes.
 */
package com.solnonix.selfie.service;

import android.graphics.Bitmap;

public interface BitmapCreationListener {
    void onBitmapCreated(Bitmap result);
}
