package com.solnonix.selfie.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Pair;
import android.widget.ImageView;

import java.util.List;

public class OverlayUtils {

	/**
	 * The result matches the base bitmap's size and config. Each overlay is drawn with its view's
	 * current image matrix followed by the inverse of the base view's, so overlays keep their
	 * on-screen placement over the base. Later list items are drawn on top.
	 */
	public static Bitmap createScaledBitmap(ImageView imageView, Bitmap bitmap, List<Pair<ImageView, Bitmap>> overlay) {
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());

		Canvas canvas = new Canvas(result);
		Matrix toBitmap = new Matrix();
		imageView.getImageMatrix().invert(toBitmap);

		canvas.drawBitmap(bitmap, 0, 0, null);
		for (Pair<ImageView, Bitmap> item : overlay) {
			Matrix matrix = new Matrix(item.first.getImageMatrix());
			matrix.postConcat(toBitmap);
			canvas.drawBitmap(item.second, matrix, null);
		}

		return result;
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Matrix transformation = new Matrix();
		// Separate x and y factors, so the aspect ratio is not kept.
		transformation.setScale((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
		canvas.drawBitmap(bitmap, transformation, new Paint());
		return result;
	}

	public static Bitmap transformBitmap(Bitmap bitmap, int newWidth, int newHeight) {
		//"real" new width and height
		Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		Matrix transformation = new Matrix();

		float oldWidth = (float) bitmap.getWidth();
		float oldHeight = (float) bitmap.getHeight();

		// Fits the width and centers vertically. For 100x50 into 200x200, the scale is 2, the
		// drawn size is 200x100 and transY is 50. A negative transY crops the top and bottom.
		float scaleFactor = (float) newWidth / oldWidth;

		float transX = 0.0f;
		float transY = ((float) newHeight - (oldHeight * scaleFactor)) / 2.0f;

		transformation.postTranslate(transX, transY);
		// preScale applies before the translate, so the offset stays in target pixels.
		transformation.preScale(scaleFactor, scaleFactor);
		paint.setFilterBitmap(true);
		canvas.drawBitmap(bitmap, transformation, paint);
		return result;
	}

	private static float[] getImageMatrixX(ImageView imageView) {
		float[] values = new float[9];
		imageView.getImageMatrix().getValues(values);
		return values;
	}
}
