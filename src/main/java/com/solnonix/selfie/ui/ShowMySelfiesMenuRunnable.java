/*
 * Makes the My Selfies pop-up menu visible with the down_up_activity animation; posted by
 * MySelfiesMenuClickListener after it blurs the screen and hides the list.
 */
package com.solnonix.selfie.ui;

import android.view.View;
import android.view.animation.AnimationUtils;

import mobileinfo.selfie.R;

class ShowMySelfiesMenuRunnable implements Runnable {
    final MySelfiesMenuClickListener listener;

    ShowMySelfiesMenuRunnable(final MySelfiesMenuClickListener clickListener) {
        listener = clickListener;
    }

    public void run() {
        View menu = listener.mySelfiesView.findViewById(R.id.pop_up_menu);
        menu.setAnimation(AnimationUtils.loadAnimation(listener.activity, R.anim.down_up_activity));
        menu.setVisibility(View.VISIBLE);
    }
}
