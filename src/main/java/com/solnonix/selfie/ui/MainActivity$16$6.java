package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$6 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$6(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Opens the picker for a custom background.
     */
    public void onClick(View view) {
        adapter.activity.openCustomBackgroundPicker();
    }
}
