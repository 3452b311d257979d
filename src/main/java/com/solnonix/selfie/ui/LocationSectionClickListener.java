/*
 * Handles a tap on the menu's locations entry. It opens the location section with false, then
 * pushes Map onto the navigation stack when Map is not already on top, painting and showing the
 * navigation buttons, and finally moves the pager to the content page.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class LocationSectionClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    LocationSectionClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View view) {
        adapter.activity.openLocationSection(false);

        if (adapter.activity.navigationStack.size() == 0 ||
                adapter.activity.navigationStack.get(adapter.activity.navigationStack.size()-1) != MainActivity.Section.Map) { // prevent from appearing twice
            adapter.activity.navigationStack.add(MainActivity.Section.Map);
            adapter.activity.buttonsContainer.paintMapContainer();
            adapter.activity.buttonsContainer.showButtons();
        } else {
            adapter.activity.buttonsContainer.hideButtons();
        }

        adapter.activity.pager.setCurrentItem(1);
    }
}
