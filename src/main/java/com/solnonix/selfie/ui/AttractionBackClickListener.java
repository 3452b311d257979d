/*
 * Closes the attraction pager without setting a result, so the caller gets Android's default
 * cancelled result.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class AttractionBackClickListener implements View.OnClickListener {
    final AttractionActivity activity;

    AttractionBackClickListener(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
