/*
 * Closes the background editor without saving, so the file on disk is left as it was.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class CustomBgBackClickListener implements View.OnClickListener {
    final CustomBgActivity activity;

    CustomBgBackClickListener(CustomBgActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
