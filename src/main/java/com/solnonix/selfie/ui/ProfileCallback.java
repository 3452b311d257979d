/*
 * Handles the reply to a user profile request. Success refreshes the menu's profile fields, and
 * failure may show an error message.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;

class ProfileCallback extends DataManagerCallback {
    final MainActivity activity;

    ProfileCallback(final MainActivity mainActivity, Object callbackArg) {
        super(callbackArg);
        activity = mainActivity;
    }

    public void didGetUser(DataManager sender, User user, String caller, Result result) {
        switch (result.type) {
            case Ok: {
                activity.refreshMenuView();
                break;
            }
            default: {
                // The error shows only while the menu page, position 0, is in front, so a failure
                // while the content page is shown stays silent.
                if (activity.pager.getCurrentItem() == 0) {
                    MessageBox.showMessageForResult(activity, "Failed to get your profile data", result);
                }
                break;
            }
        }
    }
}
