package com.solnonix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RationImageView extends ImageView
{
	/**
	 * Height-to-width ratio: height = width * aspectRation.
	 */
	private float aspectRation;

	/**
	 * The bitmap last handed to setImageBitmap, the only one this view recycles.
	 */
	private Bitmap handedBitmap;

	public void setAspectRation(float aspectRation) 
	{
		this.aspectRation = aspectRation;
	}

	public RationImageView(Context context)
	{
		super(context);
	}

	public RationImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RationImageView(Context context, AttributeSet attrs, int defStyleAttr) 
	{
		super(context, attrs, defStyleAttr);
	}

	public RationImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// The default 0 and any value below 1e-7 fall back to normal measurement, which also
		// avoids dividing by zero below.
		if (aspectRation < 0.0000001f)
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		else
		{
			double ratio = 1.0;
			
			int newHeight = (int) (View.MeasureSpec.getSize(heightMeasureSpec) / ratio);
			// E.g. height 400 and ratio 2 give newWidth 200. If 300 px are available, the height
			// becomes 300 * 2 = 600 and the width stays 300; otherwise the width shrinks to
			// newWidth.
			int newWidth = (int) (newHeight / aspectRation);
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			
			// Width follows the height unless that is narrower than the available width
			if (newWidth < width)
			{
				newHeight = (int) (width * aspectRation);
			}
			else
			{
				width = newWidth;
			}
			
			super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(newHeight, View.MeasureSpec.EXACTLY));
		}
	}

	/**
	 * A bitmap handed in here is recycled once another replaces it, so it must not be drawn
	 * anywhere else then. A resource image, or the same bitmap set again, is not recycled.
	 */
	@Override
	public void setImageBitmap(Bitmap bm)
	{
		Bitmap oldBitmap;
		Drawable drawable = getDrawable();
		
		if (drawable instanceof BitmapDrawable)
			oldBitmap = ((BitmapDrawable) drawable).getBitmap();
		else
			oldBitmap = null;

		super.setImageBitmap(bm);

		if (oldBitmap != null && oldBitmap == handedBitmap && oldBitmap != bm)
			oldBitmap.recycle();
		handedBitmap = bm;
	}
}
