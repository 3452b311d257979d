/*
 * Asks the input method manager to show the soft keyboard for the comment field. CommentActivity
 * posts this one second after creation, and SHOW_IMPLICIT marks the request as not made directly
 * by the user.
 */
package com.solnonix.selfie.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

class ShowKeyboardRunnable implements Runnable {
    final CommentActivity activity;
    final EditText editText;

    ShowKeyboardRunnable(CommentActivity activity, EditText editText) {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public void run() {
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
