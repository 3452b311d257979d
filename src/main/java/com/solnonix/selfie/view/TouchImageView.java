/*
 * Tracks each gesture as none, drag or zoom. On every move it rebuilds the image matrix from the
 * copy saved when the gesture or pinch began, so offsets and scales never compound across move
 * events. The saved matrix, start point, midpoint and starting finger spacing are shared between
 * the down cases and the move case.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.solnonix.selfie.utils.ScalingUtils;

/**
 * An ImageView whose picture is moved with one finger and zoomed with two, through its image
 * matrix.
 */
public class TouchImageView extends ImageView {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	private int mode = NONE;
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist = 1f;

	public TouchImageView(Context context) {
		super(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
		// finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The first touch takes over whatever placement the scale type gave the picture.
				if (getScaleType() != ScaleType.MATRIX) {
					Matrix matrix = new Matrix(getImageMatrix());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(matrix);
				}
				savedMatrix.set(getImageMatrix());
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = ScalingUtils.spacing(event);
				// Fingers closer than 10 px would make the scale jump.
				if (oldDist > 10f) {
					savedMatrix.set(getImageMatrix());
					ScalingUtils.midPoint(mid, event);
					mode = ZOOM;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting any finger ends the gesture. A finger left on the screen does nothing
				// until a fresh ACTION_DOWN starts a new drag.
				mode = NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					Matrix matrix = new Matrix(savedMatrix);
					matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
					setImageMatrix(matrix);
				} else if (mode == ZOOM) {
					float newDist = ScalingUtils.spacing(event);
					if (newDist > 10f) {
						// Fingers that start 100 px apart and are now 150 px apart give a scale of
						// 1.5 about the starting midpoint. That scale is applied to the saved
						// matrix, so it is 1.5 times the pinch start, not the previous frame.
						float scale = newDist / oldDist;
						Matrix matrix = new Matrix(savedMatrix);
						matrix.postScale(scale, scale, mid.x, mid.y);
						setImageMatrix(matrix);
					}
				}
				break;
		}
		// Consuming every event keeps MOVE and UP events coming to this view.
		return true;
	}
}
