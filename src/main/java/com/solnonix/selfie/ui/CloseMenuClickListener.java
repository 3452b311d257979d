/*
 * Closes the pop-up menu by hiding the blur overlay and the menu view and showing the selfie list
 * again. The clicked view is ignored, so GameFilterClickListener can call it with null.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class CloseMenuClickListener implements View.OnClickListener {

    final MainActivity activity;
    final View blurView;
    final View menuView;

    CloseMenuClickListener(MainActivity activity, View blurView, View menuView) {
        this.activity = activity;
        this.blurView = blurView;
        this.menuView = menuView;
    }

    @Override
    public void onClick(View v) {
        blurView.setVisibility(View.GONE);
        menuView.setVisibility(View.GONE);
        activity.selfiesListView.setVisibility(View.VISIBLE);
    }
}
