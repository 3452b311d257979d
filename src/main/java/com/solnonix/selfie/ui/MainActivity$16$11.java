package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$11 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$11(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * The login banner on the content page starts the login flow.
     */
    public void onClick(View view) {
        MainActivity.requestLogin(adapter.activity);
    }
}
