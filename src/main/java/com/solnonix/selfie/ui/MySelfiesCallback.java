/*
 * Handles a page of the user's own selfies, used by the My Selfies section and by the Game section
 * while its filter is MySelfies. Replies for another page, or arriving in a section that no longer
 * shows these selfies, are ignored. Otherwise it ends the loading state and decides whether more
 * pages may follow. It then reloads the list and adjusts the filter button and scroll position.
 */
package com.solnonix.selfie.ui;

import android.view.View;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManager.GameFilterType;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.MessageBox;

import java.util.ArrayList;

class MySelfiesCallback extends DataManagerCallback {
    final MainActivity activity;

    MySelfiesCallback(final MainActivity mainActivity, Object callbackArg, int page) {
        super(callbackArg);
        activity = mainActivity;
        this.page = page;
    }

    public void didLoadSelfies(DataManager sender, ArrayList<Selfie> selfies, String query, int page, Result result) {
        // Drops replies for any page other than the one the activity now expects; with
        // activity.curPage at 2, a reply for page 1 is ignored.
        if (page != activity.curPage) {
            return;
        }
        // Game shows these selfies only while its filter is MySelfies.
        if ((activity.curSection == MainActivity.Section.Game) &&
                (activity.gameFilterType != GameFilterType.MySelfies)) {
            return;
        }
        if (activity.curSection != MainActivity.Section.MySelfies && activity.curSection != MainActivity.Section.Game) {
            return;
        }
        activity.loadingNextPage = false;
        activity.hideProgressDialog();
        // More pages are expected only while a page still brings results. An empty page, or a
        // failed request (which brings no list), ends paging.
        activity.pendingNextPage = result.type == ResultType.Ok && selfies.size() > 0;
        activity.reloadSelfieList();
        if (!((activity.curSection == MainActivity.Section.Game) &&
                (activity.gameFilterType == GameFilterType.MySelfies))) {
            if (activity.curSection == MainActivity.Section.MySelfies) {
                // Hides the filter button while the user has no selfies and shows it otherwise.
                activity.filterButton.setVisibility(activity.isNoSelfies() ? View.GONE : View.VISIBLE);
            }
        }
        // A callback created for page 0 scrolls the list back to just below its header.
        if (this.page == 0) {
            activity.selfiesListView.setSelectionAfterHeaderView();
        }
        switch (result.type) {
            case Ok: {
                break;
            }
            default: {
                // An error appears only in My Selfies and only while the list is still empty, so a
                // failed later page stays silent.
                if (activity.curSection == MainActivity.Section.MySelfies) {
                    if (activity.isNoSelfies()) {
                        MessageBox.showMessageForResult(activity, "Failed to get your selfies", result);
                    }
                }
                break;
            }
        }
    }
    /**
     * Page this callback was created for, given by the caller at construction.
     */
    final int page;
}
