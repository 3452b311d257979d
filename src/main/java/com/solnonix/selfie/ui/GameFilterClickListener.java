/*
 * Switches the game feed to the filter whose button was clicked. The clicked view's id is looked
 * up in ids, and its index picks a GameFilterType by ordinal, so ids must follow the enum's order.
 * Picking MySelfies while logged out asks for login instead; otherwise the first page of the
 * matching feed is requested and the menu closes.
 */
package com.solnonix.selfie.ui;

import android.view.View;

import com.solnonix.selfie.data.volley.DataManager.GameFilterType;

import java.util.Arrays;

class GameFilterClickListener implements View.OnClickListener {

    final MainActivity activity;
    final Integer[] ids;
    final View.OnClickListener closeMenuListener;

    GameFilterClickListener(MainActivity activity, final Integer[] ids, View.OnClickListener closeMenuListener) {
        this.activity = activity;
        this.ids = ids;
        this.closeMenuListener = closeMenuListener;
    }

    @Override
    public void onClick(View v) {

        if (activity.dataManager.getCurrentUser() == null
                && GameFilterType.values()[Arrays.asList(ids)
                .indexOf(v.getId())] == GameFilterType.MySelfies) {
            MainActivity.requestLogin(activity);
        } else {

            // The old filter is kept so GameSelfiesCallback can scroll back to the top only when
            // the filter really changed.
            activity.prevGameFilterType = activity.gameFilterType;
            activity.gameFilterType = GameFilterType.values()[Arrays
                    .asList(ids).indexOf(v.getId())];
            activity.showProgressDialog();
            if (activity.gameFilterType == GameFilterType.MySelfies) {
                activity.updateMySelfies(0);
            } else {
                activity.updateGameSelfies(0);
            }

            closeMenuListener.onClick(null);
        }
    }
}
