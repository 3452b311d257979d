/*
 * Applies a My Selfies filter chosen from the pop-up menu. The tapped view's id picks the filter
 * type, and the previous type is kept. Page 0 is then reloaded behind a progress dialog, and the
 * pop-up is closed.
 */
package com.solnonix.selfie.ui;

import android.view.View;

import com.solnonix.selfie.data.volley.DataManager.MySelfiesFilterType;

import java.util.Arrays;

class MySelfiesFilterClickListener implements View.OnClickListener {
    final MainActivity activity;
    final Integer[] ids;
    final View.OnClickListener closeMenuListener;

    MySelfiesFilterClickListener(final MainActivity mainActivity, final Integer[] ids, View.OnClickListener closeMenuListener) {
        activity = mainActivity;
        this.ids = ids;
        this.closeMenuListener = closeMenuListener;
    }
    
        public void onClick(View v) {
            // ids must follow the order of MySelfiesFilterType values. An id not in
            // ids gives -1, and the array access throws.
            int i = Arrays.asList(ids).indexOf(v.getId());
            // Kept so the check below can tell whether the filter really changed.
            activity.prevMySelfiesFilterType = activity.mySelfiesFilterType;
            activity.mySelfiesFilterType = MySelfiesFilterType.values()[i];
            activity.showProgressDialog();
            activity.updateMySelfies(0);
            // Picking the same filter again reloads the list without moving its scroll position.
            if (activity.mySelfiesFilterType != activity.prevMySelfiesFilterType) {
                activity.selfiesListView.setSelectionAfterHeaderView();
            }
            // Passes null as the view, which the close listener does not read.
            closeMenuListener.onClick(null);
        }
}
