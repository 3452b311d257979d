/*
 * Checks the comment text and sends it for the selfie whose id is in the "selfie" extra. The
 * progress dialog stays up until SendCommentCallback gets the reply.
 */
package com.solnonix.selfie.ui;

import android.view.View;
import android.widget.EditText;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.MessageBox;

class DoneClickListener implements View.OnClickListener {
    final CommentActivity activity;
    final EditText editText;

    DoneClickListener(CommentActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void onClick(View v) {
        // Empty text stops here with a message and no request. Text of only whitespace still
        // counts as non-empty.
        if ((editText.getText() == null) || (editText.getText().toString().length() == 0)) {
            MessageBox.showMessage(activity, "Error", "The message is empty.");
        } else {
            activity.showProgressDialog();

            String selfieId = activity.getIntent().getStringExtra("selfie");
            // The cached selfie is looked up now so the callback can add one to its comment count
            // after success.
            Selfie selfie = DataManager.sharedInstance(activity).getCachedSelfie(selfieId);

            DataManager.sharedInstance(activity).sendComment(selfieId, editText.getText().toString(), new SendCommentCallback(activity, selfie));
        }
    }
}
