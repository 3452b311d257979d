/*
 * Shows help slides in a ViewFlipper with one button that advances and, on the last slide, closes;
 * a skip control closes at once. Both exits go through close, which stores the shown flag and then
 * finishes.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.solnonix.selfie.data.preferences.HelpSlidesPreference;

import mobileinfo.selfie.R;

/**
 * A few help slides shown one after another. Skipping or passing the last one remembers that they
 * were shown.
 */
public class HelpSlidesActivity extends Activity {
    ViewFlipper slides;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_slides);

        slides = (ViewFlipper) findViewById(R.id.images_container);
        doneButton = (Button) findViewById(R.id.done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The displayed index equals childCount - 1 only on the last slide, so a tap there
                // ends the walkthrough instead of flipping.
                if (slides.getDisplayedChild() == slides.getChildCount() - 1) {
                    close();
                    return;
                }
                slides.showNext();
                // Checked again after flipping, so the label changes as the last slide appears;
                // with three slides, moving from index 1 to 2 sets Done.
                if (slides.getDisplayedChild() == slides.getChildCount() - 1)
                    doneButton.setText("Done");
            }
        });
        findViewById(R.id.skip_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Shared by both exits, so skipping and reaching the end mark the slides as shown in the same
     * way.
     */
    final void close() {
        new HelpSlidesPreference(this).setShown(true);
        finish();
    }
}
