package com.solnonix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.solnonix.selfie.tools.ImageLoader;

/**
 * An ImageView that loads its picture through ImageLoader, and can show a spinning arc until a
 * picture arrives.
 */
public class TkImageView extends ImageView {
	private String url;
	private String savePath;
	private Bundle requestBundle;
	private boolean loadOnMeasure;
	private boolean progress;
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TkImageView(Context context) {
		super(context);
		initView();
	}

	public TkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Pictures of places and selfies fill the view, cropping what does not fit.
		setScaleType(ScaleType.CENTER_CROP);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(6);
		progressPaint.setColor(Color.GRAY);
	}

	/**
	 * Both url and savePath null clears the view. ImageLoader loads nothing into a view not yet
	 * measured, so then the load waits for onMeasure.
	 */
	public void setBitmap(String url, String savePath, Bundle requestBundle) {
		this.url = url;
		this.savePath = savePath;
		this.requestBundle = requestBundle;
		loadOnMeasure = ImageLoader.setImage(this, url, savePath, requestBundle, null) == null
				&& (url != null || savePath != null);
	}

	public void showProgress() {
		progress = true;
		invalidate();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A picture ends the progress; ImageLoader clearing the view does not.
		if (bm != null)
			progress = false;
		super.setImageBitmap(bm);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (loadOnMeasure && (getMeasuredWidth() > 1 || getMeasuredHeight() > 1)) {
			loadOnMeasure = false;
			ImageLoader.setImage(this, url, savePath, requestBundle, null);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (progress) {
			float r = Math.min(getWidth(), getHeight()) / 10f;
			float cx = getWidth() / 2f;
			float cy = getHeight() / 2f;
			// One turn a second.
			canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r),
					(SystemClock.uptimeMillis() % 1000) * 0.36f, 270, false, progressPaint);
			postInvalidateDelayed(30);
		}
	}
}
