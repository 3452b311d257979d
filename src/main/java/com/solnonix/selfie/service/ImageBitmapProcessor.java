/*
 * Runs OverlayUtils.transformBitmap on the given bitmap and target size later on the caller's
 * thread, then hands the result to the listener.
 */
package com.solnonix.selfie.service;

import android.graphics.Bitmap;
import android.os.Handler;

import com.solnonix.selfie.utils.OverlayUtils;

public class ImageBitmapProcessor {

    Bitmap bitmap;
    int width;
    int height;
    BitmapCreationListener callback;

    public ImageBitmapProcessor(Bitmap bitmap, int width, int height,
                                BitmapCreationListener callback) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
        this.callback = callback;
    }

    public void createBitmap() {
        // The no-argument Handler binds to the calling thread's Looper, so the caller needs one.
        // The work runs after createBitmap returns, on that same thread.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmapResult = OverlayUtils.transformBitmap(bitmap, width, height);
                // With a null callback the transform still runs, but its result is dropped.
                if (callback != null)
                    callback.onBitmapCreated(bitmapResult);
            }
        });
    }
}
