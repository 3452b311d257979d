/*
 * Moves the pager back one image with animation, and does nothing on the first image, whose left
 * arrow is hidden.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class PreviousImageClickListener implements View.OnClickListener {
    final AttractionActivity activity;

    PreviousImageClickListener(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int cur = activity.viewPager.getCurrentItem();
        if (cur > 0) {
            activity.viewPager.setCurrentItem(cur - 1, true);
        }
    }
}
