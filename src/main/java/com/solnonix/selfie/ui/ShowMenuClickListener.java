/*
 * Opens the side menu through the activity when the content page's menu button is tapped.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    ShowMenuClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View v) {
        adapter.activity.showMenu();
    }
}
