/*
 * Handles a tap on the menu's game entry. It opens the game section, moves the pager to the
 * content page and pushes Game onto the activity's navigation stack when Game is not already on
 * top, hiding the navigation buttons only on that push.
 */
package com.solnonix.selfie.ui;

import android.view.View;

class GameSectionClickListener implements View.OnClickListener {
    final MainPagerAdapter adapter;

    GameSectionClickListener(final MainPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
    }

    public void onClick(View v) {
        adapter.activity.openGameSection();
        adapter.activity.pager.setCurrentItem(1);

        if (adapter.activity.navigationStack.size() == 0 ||
                adapter.activity.navigationStack.get(adapter.activity.navigationStack.size()-1) != MainActivity.Section.Game) { // prevent from appearing twice
            adapter.activity.navigationStack.add(MainActivity.Section.Game);
            adapter.activity.buttonsContainer.hideButtons();
        }
    }
}
