/*
 * Fills the menu's comment, like and selfie counters from a counts response. Nothing changes if
 * the request failed or the activity's menu view is null.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;

class CountsCallback extends DataManagerCallback {

    final MainActivity activity;

    CountsCallback(MainActivity activity, Object owner) {
        super(owner);

        this.activity = activity;
    }

    @Override
    public void didGetCounts(final DataManager manager, final int selfies_count,
                             final int likes_count, final int comments_count, Result result) {
        if (result.type == ResultType.Ok
                && activity.menuView != null) {
            // A count of zero or less leaves its label empty, so comments_count 0 shows nothing
            // while 3 shows "3".
            activity.commentsTextView.setText(comments_count > 0 ? Integer
                    .toString(comments_count) : "");
            activity.likesTextView.setText(likes_count > 0 ? Integer
                    .toString(likes_count) : "");
            activity.selfiesCountTextView.setText(selfies_count > 0 ? Integer
                    .toString(selfies_count) : "");
        }
    }
}
