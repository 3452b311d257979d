/*
 * Receives taps on the menu's profile header and does nothing with them.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class ProfileHeaderClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    ProfileHeaderClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View v) {
    }
}
