package com.solnonix.selfie.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import mobileinfo.selfie.R;

/**
 * Saves what the image parent view currently shows over the background file.
 */
class SaveClickListener implements View.OnClickListener {
    final CustomBgActivity activity;
    final String path;

    SaveClickListener(CustomBgActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onClick(View v) {
        // The old file is removed before the rendered view is written at quality 100.
        new File(path).delete();

        View view = activity.findViewById(R.id.imageViewParent);
        view.buildDrawingCache();
        try {
            FileOutputStream out = new FileOutputStream(path);
            view.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            // Sets RESULT_OK and finishes only after a full write. Any failure leaves the screen
            // open with no message.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } catch (Throwable t) {
        }

    }
}
