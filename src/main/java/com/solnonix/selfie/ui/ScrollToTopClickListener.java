/*
 * Scrolls the selfie list back to just below its header when the navigation bar is tapped. This
 * happens only in the Game and My Selfies sections, and only once both the list view and its
 * adapter exist.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class ScrollToTopClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    ScrollToTopClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View view) {
        if ((adapter.activity.curSection != MainActivity.Section.Game) &&
                (adapter.activity.curSection != MainActivity.Section.MySelfies)) {
            return;
        }
        if (adapter.activity.selfiesListView == null) {
            return;
        }
        if (adapter.activity.selfieListAdapter == null) {
            return;
        }
        adapter.activity.selfiesListView.setSelectionAfterHeaderView();

    }
}
