/*
 * On any click, opens the location section by calling openLocationSection with true, whichever
 * view was clicked.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class OpenLocationClickListener implements View.OnClickListener {

    final MainActivity activity;

    OpenLocationClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openLocationSection(true);
    }
}
