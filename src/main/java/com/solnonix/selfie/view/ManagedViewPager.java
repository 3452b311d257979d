/*
 * A view pager whose swiping can be turned off. With scrolling disabled it neither intercepts nor
 * handles touches, so children still receive them and the pager does not page.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ManagedViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public ManagedViewPager(Context context) {
        super(context);
    }

    public ManagedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuits, so the pager's own touch handling is skipped entirely while scrolling is
        // off.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return scrollEnabled && super.onTouchEvent(event);
    }
}
