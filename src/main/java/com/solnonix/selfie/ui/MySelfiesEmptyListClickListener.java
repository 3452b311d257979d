/*
 * Sends a tap on the empty My Selfies list to the location section, calling openLocationSection
 * with true.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class MySelfiesEmptyListClickListener implements View.OnClickListener {
    final MainActivity activity;

    MySelfiesEmptyListClickListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    public void onClick(View v) {
        activity.openLocationSection(true);
    }
}
