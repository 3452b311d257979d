/*
 * Closes the comment screen without sending anything; any request already sent is cleared when the
 * screen is destroyed.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class CommentBackClickListener implements View.OnClickListener {
    final CommentActivity activity;

    CommentBackClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
