/*
 * Closes the My Selfies pop-up by hiding the blur overlay and the menu view it was built with,
 * then shows the selfie list again, undoing MySelfiesMenuClickListener.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class MySelfiesCloseMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    final View blurView;
    final View menuView;

    MySelfiesCloseMenuClickListener(final MainActivity mainActivity, View blurView, View menuView) {
        activity = mainActivity;
        this.blurView = blurView;
        this.menuView = menuView;
    }

    public void onClick(View v) {
        blurView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        activity.selfiesListView.setVisibility(View.VISIBLE);
    }
}
