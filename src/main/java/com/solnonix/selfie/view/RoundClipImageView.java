/*
 * Draws a rounded-corner copy of its bitmap and loads images from a path through ImageLoader. A
 * load waits until the view has been measured, because the rounding uses the measured width.
 * setImage records the path and either starts the load or sets loadOnMeasure, and onMeasure then
 * starts the deferred load once.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.UIUtils;

/**
 * An ImageView that shows its bitmap with rounded corners.
 */
public class RoundClipImageView extends ImageView {
	public RoundClipImageView(Context context) {
		super(context);
		initView();
	}

	public RoundClipImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public RoundClipImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		/*
		 * Disable hardware acceleration by using a software layer
		 * (available from HONEYCOMB on).
		 */ 
		if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB) {
			// A software layer is set on every instance.
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	
	private Bitmap bitmap;
	private String path;
	private boolean loadOnMeasure = true;
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// This cancels any load deferred to onMeasure, because a bitmap has now been set directly.
		loadOnMeasure = false;
		
		if (bm == null) {
			super.setImageBitmap(null);
		} else {
			super.setImageBitmap(UIUtils.getRoundedCornerBitmap(bm, getMeasuredWidth()));
		}
		
    	// The bitmap passed in the previous call is recycled, so a caller must not draw it
    	// anywhere after replacing it.
    	if (bitmap != null)
    		bitmap.recycle();
    	
    	bitmap = bm;
	}
 
	public void setImage(String path) {
		if (path == null) {
			this.path = null;
			ImageLoader.setImage(this, 0, null, null);
			return;
		}
		
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		
		if (this.path == null || !path.equals(this.path) || drawable.getBitmap() == null) {
			ImageLoader.setImage(this, 0, null, null);
			this.path = path;
			
			if (getMeasuredWidth() < 2 || getMeasuredHeight() < 2) {
				loadOnMeasure = true;
			} else {
				// Only http or https paths are passed as a URL. Others pass an empty string, with
				// the path as the next argument.
				ImageLoader.setImage(this, (path.startsWith("http://") || path.startsWith("https://")) ? path : "", path, null, null);
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// This loads once when both sizes exceed 2, then clears the flag so later measures don't
		// reload.
		if (path != null && loadOnMeasure && getMeasuredWidth() > 2 && getMeasuredHeight() > 2) {
			ImageLoader.setImage(this, (path.startsWith("http://") || path.startsWith("https://")) ? path : "", path, null, null);
			loadOnMeasure = false;
		}
	}
}
