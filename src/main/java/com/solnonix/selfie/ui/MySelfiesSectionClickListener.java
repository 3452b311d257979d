/*
 * Handles the menu's My Selfies entry. A signed-out user is sent to login. A signed-in user gets
 * the section opened on the content page, with MySelfies pushed onto the navigation stack when not
 * already on top and the buttons hidden on that push.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class MySelfiesSectionClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    MySelfiesSectionClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View view) {
        if (adapter.activity.dataManager.getCurrentUser() == null) {
            MainActivity.requestLogin(adapter.activity);

        } else {
            adapter.activity.openMySelfies();
            adapter.activity.pager.setCurrentItem(1);

            if (adapter.activity.navigationStack.size() == 0 ||
                    adapter.activity.navigationStack.get(adapter.activity.navigationStack.size()-1) != MainActivity.Section.MySelfies) { // prevent from appearing twice
                adapter.activity.navigationStack.add(MainActivity.Section.MySelfies);
                adapter.activity.buttonsContainer.hideButtons();
            }
        }
    }
}
