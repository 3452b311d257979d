/*
 * Opens the attraction pager at the tapped grid position without starting the camera. The grid
 * position is also the pager's image index.
 */
package com.solnonix.selfie.ui;

import android.view.View;
import android.widget.AdapterView;

class AttractionItemClickListener implements AdapterView.OnItemClickListener {
    final AttractionsActivity activity;

    AttractionItemClickListener(AttractionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.openAttraction(position, false);
    }
}
