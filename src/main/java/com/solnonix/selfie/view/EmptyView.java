/*
 * Placeholder for empty content that shows either a spinner with a wait message or a message
 * alone, using child views found by framework ids after inflation.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobileinfo.selfie.R;

public class EmptyView extends LinearLayout {
    /**
     * Both methods need onFinishInflate to have found the progress bar and title first.
     */
    public void showProgress(){
        mProgressBar.setVisibility(View.VISIBLE);
        mTitle.setText(R.string.please_wait);
    }

    public void showMessage(int messageId){
        mProgressBar.setVisibility(View.GONE);
        mTitle.setText(messageId);
    }

    ProgressBar mProgressBar;
    TextView mTitle;

    public EmptyView(Context context) {
        super(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must use android.R.id.progress and android.R.id.title for these
        // children.
        mProgressBar = (ProgressBar)findViewById(android.R.id.progress);
        mTitle = (TextView) findViewById(android.R.id.title);
    }
}
