/*
 * Stands in for the device's face detector, android.media.FaceDetector, which finds no faces under
 * Robolectric: a Robolectric shadow whose findFaces reports the skin-coloured blob of the bitmap as
 * one face, its midpoint at the blob's centre and its eye distance from the blob's size.
 */
package com.solnonix.selfie.device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.FaceDetector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(FaceDetector.class)
public class ShadowFaceDetector {
    @RealObject
    FaceDetector realDetector;

    /** Finds at most one face: the skin-coloured pixels, if they cover at least 1/400 of the bitmap. */
    @Implementation
    protected int findFaces(Bitmap bitmap, FaceDetector.Face[] faces) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        long sumX = 0, sumY = 0;
        int count = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isSkin(pixels[y * width + x])) {
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count == 0 || count < width * height / 400) return 0;
        // The blob taken as a round face of the same area; the eyes are about 0.4 of a face's width apart.
        float faceWidth = (float) Math.sqrt(count * 4 / Math.PI);
        FaceDetector.Face face = ReflectionHelpers.callConstructor(FaceDetector.Face.class,
                ClassParameter.from(FaceDetector.class, realDetector));
        ReflectionHelpers.setField(face, "mMidPointX", sumX / (float) count);
        ReflectionHelpers.setField(face, "mMidPointY", sumY / (float) count);
        ReflectionHelpers.setField(face, "mEyesDist", 0.4f * faceWidth);
        faces[0] = face;
        return 1;
    }

    /** The RGB skin rule of Peer, Kovac and Solina for daylight pictures. */
    static boolean isSkin(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        return r > 95 && g > 40 && b > 20 && Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 15
                && Math.abs(r - g) > 15 && r > g && r > b;
    }
}
