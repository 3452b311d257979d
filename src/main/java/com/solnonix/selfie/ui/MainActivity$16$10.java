package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$10 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$10(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * The menu button on the content page opens the side menu.
     */
    public void onClick(View v) {
        (adapter.activity).showMenu();
    }
}
