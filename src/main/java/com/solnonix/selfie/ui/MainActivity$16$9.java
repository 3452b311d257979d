package com.solnonix.selfie.ui;

import android.view.View;

class MainActivity$16$9 implements View.OnClickListener {
    final MainActivity$16 adapter;

    MainActivity$16$9(final MainActivity$16 pagerAdapter) {
        adapter = pagerAdapter;
    }

    /**
     * Tapping the nav bar scrolls the selfie list to the top. This works only in list sections and
     * once both the list and its adapter exist.
     */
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
