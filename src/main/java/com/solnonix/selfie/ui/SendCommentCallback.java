/*
 * Handles the reply to a comment sent by DoneClickListener. The progress dialog is hidden first in
 * every case. On success the cached selfie's comment count goes up by one and the comment screen
 * closes; any other result type shows a message built from the result.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.model.Comment;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.MessageBox;

class SendCommentCallback extends DataManagerCallback {
    final CommentActivity activity;
    final Selfie selfie;

    SendCommentCallback(CommentActivity activity, Selfie selfie) {
        super(activity);
        this.activity = activity;
        this.selfie = selfie;
    }

    @Override
    public void didSendComment(DataManager dataManager, Comment comment, String selfieId, Result result) {
        activity.hideProgressDialog();
        switch (result.type) {
            case Ok:
                // The new comment count is the cached value plus one, so 4 becomes 5; the other
                // count argument is passed as null.
                dataManager.updateSelfieCounts(selfieId, null, selfie.comments + 1L);
                activity.finish();
                break;
            default:
                MessageBox.showMessageForResult(activity, "Failed to send comment", result);
                break;
        }
    }
}
