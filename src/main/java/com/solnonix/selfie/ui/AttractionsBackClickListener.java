/*
 * Closes the grid screen without setting a result, so the caller sees the default cancelled
 * result.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class AttractionsBackClickListener implements View.OnClickListener {
    final AttractionsActivity activity;

    AttractionsBackClickListener(AttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
