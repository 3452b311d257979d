/*
 * Opens SelfieActivity for the tapped row. It reads the selfie at that position from the
 * activity's cursor and passes it as JSON, together with the current section's ordinal.
 */
package com.solnonix.selfie.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.tools.Json;

class SelfieItemClickListener implements AdapterView.OnItemClickListener {

    final MainActivity activity;

    SelfieItemClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Selfie selfie = Selfie.selfieFromCursor(activity.selfiesCursor, position);

        Intent intent = new Intent(activity, SelfieActivity.class);
        intent.putExtra("selfie", Json.toJson(selfie));
        // The section travels as an ordinal, so the receiving side must map it back using the same
        // Section enum order.
        intent.putExtra("selfie_section", activity.curSection.ordinal());
        activity.startActivity(intent);
    }
}
