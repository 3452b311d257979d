package com.solnonix.selfie.ui;

import com.solnonix.selfie.data.volley.model.User;

class MainActivity$15$1 implements Runnable {
    final MainActivity$15 listener;

    MainActivity$15$1(final MainActivity$15 pageListener) {
        listener = pageListener;
    }

    /**
     * Refetches the signed-in user's profile. With nobody signed in it does nothing.
     */
    public void run() {
        User user = listener.activity.dataManager.getCurrentUser();
        if (user != null) {
            listener.activity.dataManager.getUser(user.id, (listener.activity).dataManagerCallback);
        }
    }
}
