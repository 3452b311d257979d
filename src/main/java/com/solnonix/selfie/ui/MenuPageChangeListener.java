/*
 * Reacts to pager page changes by toggling the top glass button. The button is visible on any page
 * other than the content page and gone on the content page.
 */
package com.solnonix.selfie.ui;

import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

class MenuPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MenuPageChangeListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onPageScrollStateChanged(int state) {
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(final int page) {
        if (activity.topGlassButton != null) {
            if (page != 1) {
                activity.topGlassButton.setVisibility(View.VISIBLE);
                // Leaving the content page also schedules a profile reload half a second later on
                // the current thread's looper.
                new Handler().postDelayed(new RefreshProfileRunnable(this), 500L);
            } else {
                activity.topGlassButton.setVisibility(View.GONE);
            }
        }
    }
}
