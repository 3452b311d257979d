/*
 * Loads the background image at CameraActivity.BACKGROUND_FILE, scales it down while decoding and
 * turns it upright from its EXIF orientation. The result is shown in a touch image view.
 * SaveClickListener writes the view back to the same path, and the back button leaves without
 * saving.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;

import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.view.TouchImageView;

import java.io.IOException;

import mobileinfo.selfie.R;

public class CustomBgActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_bg);

        TouchImageView imageView = (TouchImageView) findViewById(R.id.imageView);

        String path = ImageLoader.imagePath(this, CameraActivity.BACKGROUND_FILE);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the size, so outWidth is known before any pixels are
        // decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        // Widths under 1000 decode at full size, and wider images use width/1000 + 1; 2400 px
        // gives a sample size of 3. If the size could not be read, outWidth is negative, so the
        // sample size is 1.
        options.inSampleSize = (options.outWidth < 1000) ? 1 : options.outWidth / 1000 + 1;

        imageView.setImageBitmap(rotateIfNeeded(BitmapFactory.decodeFile(path, options), path));

        findViewById(R.id.done_button).setOnClickListener(new SaveClickListener(this, path));
        findViewById(R.id.back).setOnClickListener(new CustomBgBackClickListener(this));
    }


    /**
     * Returns the same bitmap when the orientation is normal or undefined. Otherwise it returns a
     * rotated copy and recycles the input, so callers must not use the bitmap they passed in.
     */
    public static Bitmap rotateIfNeeded(Bitmap bmp, String path) {
        int orientation = 0;
        try {
            ExifInterface ei = new ExifInterface(path);
            orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

        } catch (IOException e) {
            // An unreadable EXIF leaves orientation at 0, which is ORIENTATION_UNDEFINED, so the
            // image comes back unrotated.
            e.printStackTrace();
        }
        if ((orientation == ExifInterface.ORIENTATION_NORMAL) || (orientation == ExifInterface.ORIENTATION_UNDEFINED))
            return bmp;

        Matrix matrix = new Matrix();
        int rotation = 0;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotation = 270;
                break;
            // Every other orientation value, including the mirrored ones, gets a 90-degree turn
            // and no flip.
            default:
                rotation = 90;
                break;
        }
        matrix.postRotate(rotation);

        // Filtering smooths the rotated pixels. For 90 or 270 degrees the new bitmap swaps width
        // and height.
        Bitmap bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        bmp.recycle();
        return bmp2;
    }
}
