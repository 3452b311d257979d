/*
 * Stand-in for OpenCV's Android loader (not in the desktop OpenCV jar): loads the desktop native
 * library that the org.openpnp jar ships.
 */

package org.opencv.android;

public class OpenCVLoader {

    /** Whether OpenCV's native library is loaded. */
    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
