package com.solnonix.selfie.ui;

import android.content.Context;
import android.widget.Scroller;

/**
 * Put into a ViewPager in place of its own scroller, so every page change takes the same time.
 */
public class ViewPagerScroller extends Scroller {
    static final int DURATION = 500;

    public ViewPagerScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The shorter form of startScroll comes here too.
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
