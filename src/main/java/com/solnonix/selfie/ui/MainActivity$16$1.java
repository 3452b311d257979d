package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$1 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$1(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Empty handler, so tapping the profile header has no effect.
     */
    public void onClick(View v) {
    }
}
