package com.solnonix.selfie.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/** Test pictures for the camera: a person in front of a plain wall, and the camera's NV21 preview frames. */
final class SelfiePictures {
    static final int SKIN = Color.rgb(224, 172, 140);
    static final int SHIRT = Color.rgb(30, 40, 120);
    static final int WALL = Color.rgb(150, 200, 150);
    /** The face's centre in the upright 480x640 picture; the face is 120 px across, the shirt below it. */
    static final int FACE_X = 240, FACE_Y = 230, SHIRT_Y = 500;

    /** An upright 480x640 picture of one colour. */
    static Bitmap plain(int color) {
        Bitmap picture = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    /** A person on the wall: a skin-coloured face and neck over a shirt. */
    static Bitmap person() {
        Bitmap picture = plain(WALL);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint();
        paint.setColor(SHIRT);
        canvas.drawRoundRect(90, FACE_Y + 75, 390, 700, 60, 60, paint);
        paint.setColor(SKIN);
        canvas.drawRect(FACE_X - 20, FACE_Y + 40, FACE_X + 20, FACE_Y + 85, paint);
        canvas.drawCircle(FACE_X, FACE_Y, 60, paint);
        return picture;
    }

    /**
     * The 640x480 NV21 preview frame in which the front camera sees the upright picture: its sensor
     * lies sideways and the app mirrors and turns each frame upright.
     */
    static byte[] frame(Bitmap picture) {
        int w = 640, h = 480;
        int[] pixels = new int[w * h];
        picture.getPixels(pixels, 0, h, 0, 0, h, w);
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[(w - 1 - x) * h + h - 1 - y];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                nv21[y * w + x] = (byte) Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                if (x % 2 == 0 && y % 2 == 0) {
                    int uv = w * h + y / 2 * w + x;
                    nv21[uv] = (byte) Math.round(128 + 0.5f * r - 0.419f * g - 0.081f * b);
                    nv21[uv + 1] = (byte) Math.round(128 - 0.169f * r - 0.331f * g + 0.5f * b);
                }
            }
        }
        return nv21;
    }
}
