/*
 * Forwards a tap to the adapter's activity, which opens the custom background picker; the adapter
 * is held only to reach that activity.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class OwnBackgroundClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    OwnBackgroundClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Opens the picker for a custom background.
     */
    public void onClick(View view) {
        adapter.activity.openCustomBackgroundPicker();
    }
}
