/*
 * Keeps the pager's left and right arrows in step with the selected page; only onPageSelected does
 * any work.
 */
package com.solnonix.selfie.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import mobileinfo.selfie.R;

class AttractionPageChangeListener implements ViewPager.OnPageChangeListener {
    final AttractionActivity activity;

    AttractionPageChangeListener(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // With 3 images, position 0 hides the left arrow and position 2 hides the right one. With
        // a single image, position 0 hides both arrows.
        activity.findViewById(R.id.arrow_left).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.arrow_right).setVisibility(position == activity.attraction.images.length -1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
