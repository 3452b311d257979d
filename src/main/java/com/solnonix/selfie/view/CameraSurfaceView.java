/*
 * Sizes a camera preview surface and optionally clips what it draws. Once a ratio is set with
 * setAspectRation, onMeasure forces an exact size that keeps height divided by width equal to that
 * ratio and fills the offered area on both axes, so one axis may extend past it. Until then the
 * base measuring is used. A path set with setClipPath limits the drawing done in dispatchDraw.
 */
package com.solnonix.selfie.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView {
    /**
     * Height divided by width; the default zero, or anything below 1e-7, disables custom sizing.
     */
    private float aspectRation;
    private Path clipPath;

    public void setAspectRation(float aspectRation) {
        this.aspectRation = aspectRation;
    }

    public void setClipPath(Path clipPath) {
        this.clipPath = clipPath;
    }

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRation < 0.0000001f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // Size the preview to keep the aspect ratio while covering the available area
        double heightAspect = 1.0;
        // Width follows from the offered height; when that width falls short of the offered width,
        // height is rebuilt from the full width instead. With 600 wide by 1000 high offered and
        // ratio 1.5, width is 666, which is at least 600, so the size is 666x1000. With ratio 2,
        // width 500 is under 600, so the size becomes 600x1200.
        int height = (int) (MeasureSpec.getSize(heightMeasureSpec) / heightAspect);
        int width = (int) (height / aspectRation);
        int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (width < availableWidth) {
            height = (int) (availableWidth * aspectRation);
            width = availableWidth;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (clipPath != null) {
            // Applied before super.dispatchDraw so what that call draws stays inside the path,
            // given in view coordinates; a null path leaves drawing unclipped.
            canvas.clipPath(clipPath);
        }
        super.dispatchDraw(canvas);
    }
}
