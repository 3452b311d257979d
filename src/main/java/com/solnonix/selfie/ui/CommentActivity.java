package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.EditText;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.tools.MessageBox;

import mobileinfo.selfie.R;

public class CommentActivity extends Activity {

    private ProgressDialog mProgressDialog;

    /**
     * The dialog is built on first use and not shown twice while it is up. It is not cancelable,
     * so the user waits for the reply.
     */
    final void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }
        mProgressDialog.show();
    }


    final void hideProgressDialog() {
        if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            // Dropped after dismissal so the next show builds a fresh dialog.
            mProgressDialog = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        findViewById(R.id.back).setOnClickListener(new CommentBackClickListener(this));
        // The keyboard is requested for this field 1000 ms after creation.
        EditText editText = (EditText) findViewById(R.id.message);

        (new Handler()).postDelayed(new ShowKeyboardRunnable(this, editText), 1000);

        findViewById(R.id.done_button).setOnClickListener(new DoneClickListener(this, editText));
    }

    @Override
    protected void onDestroy() {
        // Any open message box and the progress dialog are dismissed before the activity goes
        // away. Requests tied to this activity are cleared only now, so a reply that comes while
        // the screen is stopped still hides the dialog and closes the screen.
        MessageBox.dismiss(this);
        hideProgressDialog();
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onDestroy();
    }
}
