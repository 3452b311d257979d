/*
 * Opens the game pop-up menu over a blurred screen. A visible blur view means the menu is already
 * open, so repeat clicks do nothing. The blur is applied and the list hidden right away, while the
 * menu's slide-in animation is posted to the message queue and runs after this click handler
 * returns.
 */
package com.solnonix.selfie.ui;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import mobileinfo.selfie.R;

class GameMenuClickListener implements View.OnClickListener {

    final MainActivity activity;
    final View blurView;
    final View gameView;

    GameMenuClickListener(MainActivity activity, View blurView, View gameView) {
        this.activity = activity;
        this.blurView = blurView;
        this.gameView = gameView;
    }

    @Override
    public void onClick(View v) {

        if (blurView.getVisibility() == View.VISIBLE) {
            return;
        }

        blurView.setVisibility(View.VISIBLE);

        activity.applyBlur();

        activity.selfiesListView.setVisibility(View.GONE);

        // The Handler is bound to the current thread's looper, so the posted runnable runs on that
        // thread after the current work finishes.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                View popUpMenu = gameView.findViewById(R.id.pop_up_menu);
                popUpMenu.setAnimation(AnimationUtils.loadAnimation(activity,
                        R.anim.down_up_activity));
                popUpMenu.setVisibility(View.VISIBLE);
            }
        });
    }
}
