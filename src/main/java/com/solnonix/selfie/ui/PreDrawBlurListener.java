/*
 * Blurs the selfie list into blurView just before the list's next draw, using the list's drawing
 * cache as the source bitmap.
 */
package com.solnonix.selfie.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

class PreDrawBlurListener implements ViewTreeObserver.OnPreDrawListener {

    final MainActivity activity;
    final View blurView;

    PreDrawBlurListener(MainActivity activity, View blurView) {
        this.activity = activity;
        this.blurView = blurView;
    }

    @Override
    public boolean onPreDraw() {
        // The listener removes itself first, so the blur runs once and not on every later redraw.
        activity.selfiesListView.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.selfiesListView.buildDrawingCache();

        Bitmap bmp = activity.selfiesListView.getDrawingCache();
        activity.blur(bmp, blurView);
        return true;
    }
}
