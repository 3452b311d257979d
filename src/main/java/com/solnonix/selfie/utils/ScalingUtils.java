package com.solnonix.selfie.utils;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Geometry of the first two pointers of a MotionEvent, for pinch zooming.
 */
public class ScalingUtils {

	public static float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public static void midPoint(PointF point, MotionEvent event) {
		point.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
	}
}
