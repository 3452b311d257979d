/*
 * Loads one settings URL into a WebView. If DataManager already holds settings, the page shows at
 * once. Otherwise settings are requested and the page is shown from the callback, or a message box
 * appears on failure. The enum's declaration order is the contract with callers, since the "url"
 * extra is read as an ordinal.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.Settings;
import com.solnonix.selfie.tools.MessageBox;

import mobileinfo.selfie.R;

/**
 * Shows one of the pages named in the server settings, chosen by the ordinal of SettingsUrlTarget
 * in the "url" extra. It always returns RESULT_CANCELED, so LoginActivityNew stays as it is.
 */
public class WebActivity extends Activity {
    /**
     * Callers send ordinals 0, 1 and 2, so reordering or inserting constants changes which page a
     * given number opens.
     */
    public enum SettingsUrlTarget {
        TermsOfUse,
        PrivacyPolicy,
        WallOfFame
    }

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webView = (WebView) findViewById(R.id.webview);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        DataManager dataManager = DataManager.sharedInstance(this);
        // Settings already held skip the network round trip entirely.
        if (dataManager.getSettings() != null) {
            showPage(dataManager.getSettings());
        } else {
            // The reply arrives later, after onCreate has returned; webView is already assigned by
            // then, so showPage can use it.
            dataManager.getSettings(new DataManagerCallback(this) {
                @Override
                public void didGetSettings(DataManager manager, DataManagerCallback.Result result) {
                    if (result.type == DataManagerCallback.ResultType.Ok) {
                        showPage(manager.getSettings());
                    } else {
                        // On failure the WebView stays blank, and the back button is the only way
                        // out.
                        MessageBox.showMessageForResult(WebActivity.this, "", result);
                    }
                }
            });
        }
    }

    final void showPage(Settings settings) {
        // A missing extra defaults to 0, giving TermsOfUse. A value outside 0 to 2 makes the
        // values() lookup throw ArrayIndexOutOfBoundsException.
        switch (SettingsUrlTarget.values()[getIntent().getIntExtra("url", 0)]) {
            case TermsOfUse:
                webView.loadUrl(settings.termsOfUseUrl);
                break;
            case PrivacyPolicy:
                webView.loadUrl(settings.privacyPolicyUrl);
                break;
            case WallOfFame:
                webView.loadUrl(settings.wallOfFameUrl);
                break;
        }
    }
}
