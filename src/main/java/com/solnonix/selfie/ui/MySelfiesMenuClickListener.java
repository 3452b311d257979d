/*
 * Opens the My Selfies pop-up over a blurred screen, hiding the selfie list while the pop-up is
 * open.
 */
package com.solnonix.selfie.ui;

import android.os.Handler;
import android.view.View;

class MySelfiesMenuClickListener implements View.OnClickListener {
    final MainActivity activity;
    final View blurView;
    final View mySelfiesView;

    MySelfiesMenuClickListener(final MainActivity mainActivity, View blurView, View mySelfiesView) {
        activity = mainActivity;
        this.blurView = blurView;
        this.mySelfiesView = mySelfiesView;
    }

    public void onClick(View v) {
        // A second tap while the blur is already visible does nothing.
        if (blurView.getVisibility() != View.VISIBLE) {
            blurView.setVisibility(View.VISIBLE);
            activity.applyBlur();
            activity.selfiesListView.setVisibility(View.GONE);
            // Posted instead of run at once, so ShowMySelfiesMenuRunnable animates the menu in
            // after the blur and list changes above.
            new Handler().post(new ShowMySelfiesMenuRunnable(this));
        }
    }
}
