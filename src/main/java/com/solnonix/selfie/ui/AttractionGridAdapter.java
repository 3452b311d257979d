/*
 * Feeds an attraction's images into the grid of AttractionsActivity. Each cell is a TkImageView
 * that is reused where possible and loaded from the image's getLowUrl.
 */
package com.solnonix.selfie.ui;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.solnonix.selfie.view.TkImageView;

class AttractionGridAdapter extends BaseAdapter {
    final AttractionsActivity activity;

    AttractionGridAdapter(AttractionsActivity activity) {
        this.activity = activity;

    }

    @Override
    public int getCount() {
        // The count is the image array's length, so grid positions match the image indexes that
        // AttractionItemClickListener passes on to the pager.
        return activity.attraction.images.length;
    }

    @Override
    public Object getItem(int position) {
        // Items and ids are never used; a click is resolved by its position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell comes from this adapter, so the cast holds. A new cell is built only
        // when no cell is offered for reuse.
        TkImageView item = (TkImageView) convertView;
        if (item == null) {
            item = new TkImageView(activity);
            // Converts 1 dp to pixels for a gap on the right and bottom. The int cast truncates,
            // so density 1.5 gives 1 px and density 3.0 gives 3 px.
            int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());
            item.setPadding(0, 0, pixels, pixels);
            // The cell fills the column width, and its height is a fixed 200 raw pixels, not dp.
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, 200));
            item.setMinimumHeight(200);
        }
        // The bitmap is always rebound because a recycled cell was bound to a different position.
        item.setBitmap(activity.attraction.images[position].getLowUrl(), null, null);
        return item;
    }
}
