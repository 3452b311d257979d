package com.solnonix.selfie.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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
        // The rendered view is written at quality 100 beside the old file, which is removed and
        // replaced only after a full write.
        File written = new File(path + ".new");

        View view = activity.findViewById(R.id.imageViewParent);
        view.buildDrawingCache();
        try {
            try (FileOutputStream out = new FileOutputStream(written)) {
                if (!view.getDrawingCache().compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    throw new IOException("compress failed");
                }
            }
            new File(path).delete();
            if (!written.renameTo(new File(path))) {
                throw new IOException("rename failed");
            }
            // Sets RESULT_OK and finishes only after a full write. Any failure leaves the screen
            // open with a message.
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        } catch (IOException | RuntimeException e) {
            written.delete();
            Toast.makeText(activity, "Failed to write image", Toast.LENGTH_SHORT).show();
        }

    }
}
