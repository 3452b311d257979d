/*
 * Binds the activity's selfies cursor to the list. The rows are the cursor's selfies plus one
 * trailing loading row while pendingNextPage is set, and binding that row requests the next page,
 * so reaching the end of the list drives paging. When there are no selfies, the count is zero.
 */
package com.solnonix.selfie.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnonix.selfie.data.volley.DataManager.GameFilterType;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.view.EmptyView;
import com.solnonix.selfie.view.SelfieView;
import com.solnonix.selfie.view.SelfieView.Mode;

import mobileinfo.selfie.R;

class SelfieListAdapter extends BaseAdapter {

    final MainActivity activity;

    /**
     * Display mode applied to every selfie row; setMode refreshes the list so visible rows pick it
     * up.
     */
    private SelfieView.Mode mode;

    SelfieListAdapter(MainActivity activity) {

        this.activity = activity;
    }

    public void setMode(SelfieView.Mode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: 10 selfies with pendingNextPage set gives 11 rows, the last being the loading
        // row.
        return activity.isNoSelfies() ? 0
                : activity.selfiesCursor.getCount()
                        + (activity.pendingNextPage ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // No item objects are exposed; rows are read from the cursor by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the loading row just past the cursor's last selfie and type 1 a selfie row, so
        // recycled views are only reused for their own kind. -1 comes only when getCount is 0, so
        // no row ever asks for it.
        return activity.isNoSelfies() ? -1 : position == activity.selfiesCursor
                .getCount() ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (activity.isNoSelfies()) {
            v = convertView;
        } else if (position == activity.selfiesCursor.getCount()) {
            EmptyView loadingView = (EmptyView) convertView;
            if (v == null) {
                loadingView = (EmptyView) activity.getLayoutInflater().inflate(
                        R.layout.wait_layout, parent, false);
                v = loadingView;

                loadingView.showProgress();
            }

            if (activity.curSection == MainActivity.Section.MySelfies
                    || (activity.curSection == MainActivity.Section.Game && activity.gameFilterType == GameFilterType.MySelfies)) {
                // Each bind of the loading row requests curPage + 1 from the feed that matches the
                // section and filter.
                activity.updateMySelfies(activity.curPage + 1);
            } else {
                activity.updateGameSelfies(activity.curPage + 1);
            }
        } else {
            SelfieView selfieView = (SelfieView) (convertView);
            if (selfieView == null) {
                selfieView = (SelfieView) activity.getLayoutInflater().inflate(
                        R.layout.selfie_list_item, parent, false);
                v = selfieView;
            }

            selfieView.setListener(activity);

            ViewGroup.LayoutParams layoutParams = selfieView.getLayoutParams();
            // Each selfie row takes the list's full measured height, so one selfie fills the
            // visible list.
            layoutParams.height = parent.getMeasuredHeight();
            selfieView.setLayoutParams(layoutParams);

            Selfie selfie = Selfie.selfieFromCursor(activity.selfiesCursor,
                    position);

            selfieView.setMode(mode);
            selfieView.setSelfie(selfie);

            // The first row gets 5dp top padding, the last row gets 5dp bottom padding, and the
            // rest are reset to zero because views are recycled. When a loading row follows, the
            // last selfie is not the last row and gets no bottom padding.
            if (position == 0) {
                selfieView.setPadding(
                        0,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5f, activity
                                        .getResources().getDisplayMetrics()),
                        0, 0);
            } else if (position == getCount() - 1) {
                selfieView.setPadding(
                        0,
                        0,
                        0,
                        (int) TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5f, activity
                                        .getResources().getDisplayMetrics()));
            } else {
                selfieView.setPadding(0, 0, 0, 0);
            }
        }

        return v;
    }
}
