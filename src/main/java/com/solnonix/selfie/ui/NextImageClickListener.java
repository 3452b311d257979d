/*
 * Moves the pager forward one image with animation and does nothing on the last image; with 4
 * images, index 3 stays where it is.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class NextImageClickListener implements View.OnClickListener {
    final AttractionActivity activity;

    NextImageClickListener(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int cur = activity.viewPager.getCurrentItem();
        if (cur < activity.attraction.images.length-1) {
            activity.viewPager.setCurrentItem(cur + 1, true);
        }
    }
}
