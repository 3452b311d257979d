/*
 * Lets the user draw a freehand stroke that lands a fixed distance above the finger. On touch down
 * a repeating timer starts, and any move before it completes restarts the count. When the count
 * completes, moves add to the path. onDrawMe paints the path and, while a finger is down, two
 * triangles pointing from the finger to the drawing point: a translucent blue outline of the full
 * reach and a pink one that grows as the timer fills. getOutBitmap renders the same picture into a
 * bitmap.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class DrawView extends View {
    private Bitmap outBitmap;
    private Path path = new Path();
    private int color = Color.GREEN;
    /**
     * Stroke width in pixels for the drawn path.
     */
    private final int strokeWidth = 10;
    private int brushSize = 40;
    private Paint paint;
    private Path brushPath;
    private float touchX = -1;
    private float touchY;
    private float touchOffsetY;
    /**
     * 20 ticks of 25 ms make a hold of about half a second before drawing starts.
     */
    private final int tickLimit = 20;
    private final int timeDelay = 25;
    int tickCount;
    boolean canDraw;
    // Drawing starts only after the finger has stayed still for tickLimit ticks
    Runnable tickCb = new Runnable() {
        @Override
        public void run() {
            // Each run reschedules itself until the count reaches the limit; the invalidate call
            // redraws the pink triangle at its new length.
            tickCount++;
            if(tickCount == tickLimit){
                getHandler().removeCallbacks(tickCb);
                canDraw = true;
            }else{
                getHandler().postDelayed(tickCb, timeDelay);
            }
            invalidate();
        }
    };

    public DrawView(Context context) {
        super(context);
        paint = new Paint();
        brushPath = new Path();
        // This constructor uses 15 dip for the brush size; the others use 50 dip.
        brushSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  15, getResources().getDisplayMetrics());
    }

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        brushPath = new Path();

        brushSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  50, getResources().getDisplayMetrics());
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        brushPath = new Path();

        brushSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  50, getResources().getDisplayMetrics());
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        paint = new Paint();
        brushPath = new Path();
        brushSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  50, getResources().getDisplayMetrics());
    }

    public void setColor(int color){
        this.color = color;
    }

    public void clearDraw(){
        path = new Path();
        invalidate();
    }

    public boolean isEmptyDraw(){
        if(path == null)
            return true;
        return path.isEmpty();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Each new touch discards the earlier drawing.
            path = new Path();
            touchX = event.getX();
            touchY = event.getY();
            // The drawing point sits six brush sizes above the finger; with a 50 dip brush at
            // density 2, that is 100 px, so the point is 600 px up.
            touchOffsetY = -brushSize * 6;
            canDraw = false;
            tickCount = 0;
            getHandler().postDelayed(tickCb, timeDelay);
        }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();

            if(canDraw) {
                if (path.isEmpty()) {
                    path.moveTo(touchX, touchY + touchOffsetY);
                } else {
                    path.lineTo(touchX, touchY + touchOffsetY);
                }
            }else{
                // Any move before the hold completes restarts the count, so the finger must stay
                // still.
                tickCount = 0;
            }
        }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            // -1 hides the pointer; canDraw keeps its value until the next touch down resets it.
            touchX = -1;
            getHandler().removeCallbacks(tickCb);
        }

        invalidate();
        super.onTouchEvent(event);
        // The view is not clickable, so the base handler would refuse the down event and no move
        // or up would follow; the whole gesture is taken here.
        return true;
    }

    /**
     * Each call recycles the bitmap returned by the previous call, so only the latest one stays
     * usable. The view must already be laid out with a nonzero size for Bitmap.createBitmap to
     * succeed.
     */
    public Bitmap getOutBitmap(){
        if(outBitmap != null)
            outBitmap.recycle();
        outBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        onDrawMe(canvas);
        return outBitmap;
    }

    private void onDrawMe(Canvas canvas){
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawPath(path, paint);

        // touchX is -1 when no finger is down, so the triangles are drawn only while touching.
        if(touchX > 0) {

            brushPath.reset();
            brushPath.moveTo(touchX - brushSize, touchY);
            brushPath.lineTo(touchX + brushSize, touchY);
            brushPath.lineTo(touchX, touchY + touchOffsetY);
            brushPath.lineTo(touchX - brushSize, touchY);
            paint.setColor(Color.argb(200, 0, 0, 255));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawPath(brushPath, paint);

            brushPath.reset();
            brushPath.moveTo(touchX - brushSize, touchY);
            brushPath.lineTo(touchX + brushSize, touchY);
            // The apex moves toward the drawing point in proportion to tickCount / tickLimit, so
            // at 10 of 20 ticks it is halfway up.
            brushPath.lineTo(touchX, touchY + touchOffsetY  * (tickCount / (float)tickLimit));
            brushPath.lineTo(touchX - brushSize, touchY);
            paint.setColor(Color.argb(255, 255, 0, 100));
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            canvas.drawPath(brushPath, paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawMe(canvas);
        super.onDraw(canvas);
    }
}
