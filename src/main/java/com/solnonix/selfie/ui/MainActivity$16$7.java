package com.solnonix.selfie.ui;

import android.content.Intent;
import android.view.View;

class MainActivity$16$7 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$7(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Settings need a signed-in user. The result returns to the activity under request code 87655.
     */
    public void onClick(View view) {
        if (adapter.activity.dataManager.getCurrentUser() == null) {
            MainActivity.requestLogin(adapter.activity);

        } else {
            Intent intent = new Intent(adapter.activity, SettingsActivity.class);
            adapter.activity.startActivityForResult(intent, 87655);
        }
    }
}
