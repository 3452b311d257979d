package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$8 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$8(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * The top glass button moves the pager to the content page.
     */
    public void onClick(View v) {
        adapter.activity.pager.setCurrentItem(1);
    }
}
