/*
 * Shows a grid of an attraction's images and opens AttractionActivity on the chosen one. That
 * happens either on a tap or, when a "start_index" extra is given, at once with the camera
 * started. A RESULT_OK from that screen under request 87654 is passed up, and this screen closes.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageButton;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;

import mobileinfo.selfie.R;

public class AttractionsActivity extends Activity {
    Attraction attraction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets the slide-up entry animation for this screen, with an empty one for the screen it
        // covers.
        overridePendingTransition(R.anim.down_up_activity, R.anim.empty_activity);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attractions);

        attraction = Json.fromJson(getIntent().getStringExtra("attraction"), Attraction.class);

        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new AttractionsBackClickListener(this));

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new AttractionGridAdapter(this));
        gridView.setOnItemClickListener(new AttractionItemClickListener(this));

        // The default of -1 means no image was preselected. An index of 0 or more opens that image
        // straight away with the camera, on top of the grid.
        int startIndex = getIntent().getIntExtra("start_index", -1);
        if (startIndex >= 0) {
            openAttraction(startIndex, true);
        }
    }

    /**
     * Re-encodes the attraction as JSON for the next screen. "start_camera" is put only when true,
     * and the reader defaults it to false.
     */
    final void openAttraction(int index, boolean startCamera) {
        Intent intent = new Intent(this, AttractionActivity.class);
        intent.putExtra("attraction", Json.toJson(attraction));
        intent.putExtra("attraction_index", index);
        if (startCamera)
            intent.putExtra("start_camera", true);
        startActivityForResult(intent, 87654);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only success closes this screen; a cancel leaves the grid open for another choice.
        if (87654 == requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
