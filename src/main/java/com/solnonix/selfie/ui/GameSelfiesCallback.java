/*
 * Applies a loaded page of game selfies to the activity's list. Replies for any page other than
 * curPage are dropped, and the rest is only applied while the Game section is showing. On success,
 * a non-empty page means another may follow, so the adapter keeps a loading row. On failure,
 * paging stops and an error is shown only when the list is empty.
 */
package com.solnonix.selfie.ui;

import android.view.View;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManager.GameFilterType;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.MessageBox;

import java.util.ArrayList;

class GameSelfiesCallback extends DataManagerCallback {

    final MainActivity activity;

    GameSelfiesCallback(MainActivity activity, Object owner) {
        super(owner);

        this.activity = activity;
    }

    @Override
    public void didLoadGameSelfies(final DataManager manager, final ArrayList<Selfie> selfies,
                                   final GameFilterType filterType, final int page, Result result) {

        // Stale replies are dropped before the progress dialog is hidden, so an older reply cannot
        // dismiss the dialog of a newer request.
        if (page != activity.curPage) {
            return;
        }

        activity.hideProgressDialog();

        if (activity.curSection == MainActivity.Section.Game) {
            activity.loadingNextPage = false;

            switch (result.type) {
                case Ok:
                    // Example: a page of 10 selfies sets the flag and the adapter adds one loading
                    // row; an empty page ends paging.
                    activity.pendingNextPage = selfies.size() > 0;
                    activity.reloadSelfieList();
                    if (activity.selfieListAdapter != null) {
                        // The filter button is hidden only when nothing is listed, so an empty
                        // later page keeps it.
                        activity.filterButton
                                .setVisibility(activity.isNoSelfies() ? View.GONE
                                        : View.VISIBLE);
                        activity.selfieListAdapter.notifyDataSetChanged();

                        // prevGameFilterType is set by GameFilterClickListener before the switch,
                        // so only a changed filter jumps back to the top, not an appended page.
                        if (activity.gameFilterType != activity.prevGameFilterType) {
                            activity.selfiesListView.setSelectionAfterHeaderView();
                        }

                    }
                    activity.prevGameFilterType = activity.gameFilterType;
                    break;

                default:
                    activity.pendingNextPage = false;
                    activity.reloadSelfieList();
                    if (activity.isNoSelfies()) {
                        MessageBox.showMessageForResult(activity, "Failed to get your public selfies",
                                result);
                    }
                    break;
            }
        }
    }
}
