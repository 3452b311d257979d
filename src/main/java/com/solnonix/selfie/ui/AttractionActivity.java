/*
 * Shows one attraction's images in a swipeable pager and runs the selfie loop: the camera under
 * request 1, then the result screen under request 87654, and the camera again when the result
 * screen is cancelled. The attraction arrives as JSON in the "attraction" extra and is passed on,
 * re-encoded, with the current page index. The listener classes read the attraction and viewPager
 * fields directly. The caller gets RESULT_OK when the result screen succeeds, or when the camera
 * is cancelled after a selfie was already made.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;

import java.lang.reflect.Field;

import mobileinfo.selfie.R;

public class AttractionActivity extends Activity {
    Attraction attraction;
    ViewPager viewPager;
    /**
     * Set once the camera returns RESULT_OK. A later camera cancel then ends this screen with
     * RESULT_OK instead of leaving it on the pager.
     */
    private boolean didMakeSelfie;

    /**
     * Passes the attraction and the page index now shown; the reply comes back to onActivityResult
     * under request code 1.
     */
    final void startCameraActivity() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("extra_attraction", Json.toJson(attraction));
        intent.putExtra("index", viewPager.getCurrentItem());
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attraction);

        attraction = Json.fromJson(getIntent().getStringExtra("attraction"), Attraction.class);
        ((TextView) findViewById(R.id.title)).setText(attraction.name);

        ((ImageButton) findViewById(R.id.take_selfie)).setOnClickListener(new StartCameraClickListener(this));
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new AttractionBackClickListener(this));

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        // Swap in a custom scroller through reflection
        try {
            Field mScroller;
            // Reads the pager's private mScroller field. If it is missing or cannot be set, the
            // catch below logs the error and the pager keeps its default scroller.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            ViewPagerScroller scroller = new ViewPagerScroller(this);
            mScroller.set(viewPager, scroller);
        } catch (Throwable t) {
            Log.e(MainActivity.class.getName(), "error of change scroller ", t);
        }
        viewPager.setAdapter(new AttractionImagePagerAdapter(this));
        viewPager.setOnPageChangeListener(new AttractionPageChangeListener(this));
        // The start page comes from "attraction_index" and defaults to 0. The left-arrow check
        // below must come after this so it sees the chosen page.
        viewPager.setCurrentItem(getIntent().getIntExtra("attraction_index", 0));
        if (viewPager.getCurrentItem() == 0) {
            findViewById(R.id.arrow_left).setVisibility(View.GONE);
        }
        // With no images or only one there is no next page, so the right arrow is hidden.
        if (attraction.images == null || attraction.images.length < 2) {
            findViewById(R.id.arrow_right).setVisibility(View.GONE);
        }

        findViewById(R.id.arrow_left).setOnClickListener(new PreviousImageClickListener(this));
        findViewById(R.id.arrow_right).setOnClickListener(new NextImageClickListener(this));

        // AttractionsActivity sets this when it opens at a start index, so the camera opens at
        // once over the chosen page.
        if (getIntent().getBooleanExtra("start_camera", false)) {
            startCameraActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the camera; every other code is handled as the result screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                didMakeSelfie = true;

                // The result screen gets the same attraction and page index the camera got.
                Intent intent = new Intent(this, ResultActivity.class);
                intent.putExtra("extra_attraction", Json.toJson(attraction));
                intent.putExtra("index", viewPager.getCurrentItem());
                startActivityForResult(intent, 87654);
            } else {
                // Camera cancelled. If a selfie was made earlier, the whole screen reports
                // success; otherwise the user stays on the pager.
                if (didMakeSelfie) {
                    setResult(RESULT_OK);
                    finish();
                }
            }
        } else {
            // A RESULT_OK from the result screen goes up to the caller and this screen closes.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                // Start camera again
                startCameraActivity();
            }
        }
    }
}
