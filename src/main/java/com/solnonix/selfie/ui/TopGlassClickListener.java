/*
 * Tapping the glass button, visible over the content page while another page is selected, returns
 * the pager to the content page.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class TopGlassClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    TopGlassClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View v) {
        adapter.activity.pager.setCurrentItem(1);
    }
}
