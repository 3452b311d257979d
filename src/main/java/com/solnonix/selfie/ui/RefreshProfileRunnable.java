/*
 * Reloads the signed-in user's profile through the activity's shared data callback, whose reply
 * refreshes the menu; with no current user nothing is requested.
 */
package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.model.User;

class RefreshProfileRunnable implements Runnable {
    final MenuPageChangeListener listener;

    RefreshProfileRunnable(final MenuPageChangeListener pageListener) {
        listener = pageListener;
    }

    public void run() {
        User user = listener.activity.dataManager.getCurrentUser();
        if (user != null) {
            listener.activity.dataManager.getUser(user.id, listener.activity.dataManagerCallback);
        }
    }
}
