package com.solnonix.selfie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobileinfo.selfie.R;

/**
 * Shows a place's wiki page. On leaving it returns RESULT_OK with the attraction ids it was given,
 * so AttractionsListActivity can reopen the list level the user came from.
 */
public class WikiActivity extends Activity {
    static final String EXTRA_URL = "extra_url";
    static final String EXTRA_FIRST_ATTRACTION_ID = "extra_first_attraction_id";
    static final String EXTRA_SECOND_ATTRACTION_ID = "extra_second_attraction_id";

    public static void startActivityForResult(Activity activity, String url, int requestCode) {
        startActivityForResult(activity, url, null, null, null, requestCode);
    }

    /**
     * The list level is given by firstAttractionId (the level's parent) and parentAttractionId
     * (the tapped place's parent); attractionsJson is not needed for that.
     */
    public static void startActivityForResult(Activity activity, String url, String attractionsJson,
                                              String firstAttractionId, String parentAttractionId, int requestCode) {
        Intent intent = new Intent(activity, WikiActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FIRST_ATTRACTION_ID, firstAttractionId);
        intent.putExtra(EXTRA_SECOND_ATTRACTION_ID, parentAttractionId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wiki);

        WebView webView = (WebView) findViewById(R.id.wv_wiki);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        // The ids travel under the keys the caller reads back, so the intent itself is the result,
        // whether the screen is left by the back key or the back button.
        setResult(RESULT_OK, getIntent());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
