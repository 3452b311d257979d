/*
 * Handles the menu's settings item by opening SettingsActivity for a result, or by asking for
 * login when there is no current user.
 */
package com.solnonix.selfie.ui;

import android.content.Intent;
import android.view.View;

class OpenSettingsClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    OpenSettingsClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Settings need a signed-in user. The result returns to the activity under request code 87655.
     */
    public void onClick(View view) {
        if (adapter.activity.dataManager.getCurrentUser() == null) {
            MainActivity.requestLogin(adapter.activity);

        } else {
            // The intent is built on the activity held by the adapter rather than on the clicked
            // view's context.
            Intent intent = new Intent(adapter.activity, SettingsActivity.class);
            adapter.activity.startActivityForResult(intent, MainActivity.SETTINGS_REQUEST);
        }
    }
}
