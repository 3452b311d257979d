/*
 * Sends a tap on the content page's login prompt to MainActivity.requestLogin for the owning
 * activity.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class RequestLoginClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    RequestLoginClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View view) {
        MainActivity.requestLogin(adapter.activity);
    }
}
