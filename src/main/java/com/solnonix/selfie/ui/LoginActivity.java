package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import b.a.a.a.e_2;

import com.facebook.i;
import com.facebook.login.n;
import com.facebook.m;
import com.facebook.o;
import com.facebook.t;
import com.google.android.gms.auth.d_2;
import com.google.android.gms.common.api.r;
import com.google.android.gms.common.api.s;
import com.google.android.gms.common.api.u;
import com.google.android.gms.plus.c_2;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.view.ListEditableItemView;
import com.twitter.sdk.android.a_2;
import com.twitter.sdk.android.core.aa;
import com.twitter.sdk.android.core.ab;
import com.twitter.sdk.android.core.ac;
import com.twitter.sdk.android.core.af;
import com.twitter.sdk.android.core.f;
import com.twitter.sdk.android.core.identity.k;
import com.twitter.sdk.android.core.j;
import com.twitter.sdk.android.core.y;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import mobileinfo.selfie.R;

public class LoginActivity extends Activity {

    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    private i callbackManager;
    r mPlusClient;
    af twitterSession;
    k mTwitterAuthClient;
    DataManager dataManager;
    private ProgressDialog mProgressDialog;

    /**
     * Creates the dialog once and does nothing if it is already showing, so repeated taps don't
     * stack dialogs. It is not cancelable, so a second login can't start while one is running.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(LoginActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }

        mProgressDialog.show();
    }

    /**
     * Nulling the field means the next show builds a fresh dialog.
     */
    final void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    final void facebookLogin(String token) {
        showProgressDialog();
        dataManager.loginWithFacebook(token, dataManagerCallback);
    }

    final void twitterLogin() {
        showProgressDialog();
        y twitterConfig = ab.a().b();
        aa authToken = twitterSession.b();
        Map<String, String> postParams = new j(twitterConfig, authToken).a();
        // Only this one header value is forwarded to the backend. twitterSession must already be
        // set, which the success callback does before calling here.
        String credentials = postParams.get("X-Verify-Credentials-Authorization");
        dataManager.loginWithTwitter(credentials, dataManagerCallback);
    }

    /**
     * Shared by password, Facebook, Twitter and Google+ logins. Every branch hides the progress
     * dialog, except Ok, which keeps it up until the profile fetch finishes.
     */
    DataManagerCallback dataManagerCallback = new DataManagerCallback(LoginActivity.this) {
        @Override
        public void didFinishLogin(DataManager dataManager, String userId, Result result) {
            switch (result.type) {
                case Ok: {
                    // Login counts as complete only after the profile is fetched with the returned
                    // user id. A failed fetch shows an error and stays on this screen.
                    dataManager.getUser(userId, new DataManagerCallback(LoginActivity.this) {
                        @Override
                        public void didGetUser(DataManager dataManager, User user, String userId, Result result) {
                            hideProgressDialog();
                            switch (result.type) {
                                case Ok: {
                                    onLogin();
                                    break;
                                }
                                default: {
                                    MessageBox.showMessageForResult(LoginActivity.this, "Failed to get profile data", result);
                                    break;
                                }
                            }
                        }
                    });
                    break;
                }
                case LoginFailed: {
                    MessageBox.showMessage(LoginActivity.this, "Error",
                            "Login failed. Please check your username and password.");
                    hideProgressDialog();
                    break;
                }
                default: {
                    MessageBox.showMessageForResult(LoginActivity.this, "Login failed", result);
                    hideProgressDialog();
                    break;
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Links are handled both here and in onCreate, so they work whether the activity is reused
        // or newly created.
        processUri(intent.getData());
    }

    private void processUri(Uri uri) {
        if (uri != null
                && uri.getScheme() != null
                && uri.getScheme().equals("selfieapp")
                && "reset_password".equals(uri.getHost())) {
            String token = uri.getLastPathSegment();
            Intent nextIntent = new Intent(LoginActivity.this, NewPasswordActivity.class);
            nextIntent.putExtra("token", token);
            startActivity(nextIntent);
        }
    }

    final void gPlusLogin() {
        showProgressDialog();
        final Runnable failed = new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "Google+ login failed", Toast.LENGTH_SHORT).show();
            }
        };
        // The token call blocks, so it runs on a worker thread. The login request, or the failure
        // when no token comes, is posted back to the main looper because it shows and hides
        // dialogs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String accessToken = com.google.android.gms.auth.e_2.a(LoginActivity.this,
                            c_2.f.a(mPlusClient),
                            "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me");
                    if (accessToken != null) {
                        new Handler(LoginActivity.this.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                dataManager.loginWithGooglePlus(accessToken, dataManagerCallback);
                            }
                        });
                    } else {
                        new Handler(LoginActivity.this.getMainLooper()).post(failed);
                    }
                } catch (IOException
                        |d_2 e) {
                    e.printStackTrace();
                    new Handler(LoginActivity.this.getMainLooper()).post(failed);
                }

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        t.a(getApplicationContext());
        callbackManager = com.facebook.j.a();
        n.a().a(callbackManager,
                new m<com.facebook.login.r>() {
                    @Override
                    public void onSuccess(com.facebook.login.r loginResult) {
                        facebookLogin(loginResult.a().b());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(o exception) {
                        Toast.makeText(getApplicationContext(), "Facebook login failed", Toast.LENGTH_SHORT).show();
                    }
                });

        dataManager = DataManager.sharedInstance(this);
        y authConfig = new y(TWITTER_KEY, TWITTER_SECRET);
        e_2.a(this, new a_2(authConfig));

        setContentView(R.layout.activity_login);

        EditText editTextPassword = ((ListEditableItemView) findViewById(R.id.password)).getEditText();
        editTextPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Done action only when validation failed, so the keyboard stays open
                // for correction. Once a login request is sent, returning false lets the default
                // Done handling run.
                return actionId == EditorInfo.IME_ACTION_DONE && !actionDone();
            }
        });

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the public_profile permission is requested. The result arrives through
                // callbackManager via onActivityResult.
                n.a().a(LoginActivity.this, Collections.singletonList("public_profile"));
            }
        });

        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                f<af> twitterCallback = new f<af>() {
                    @Override
                    public void success(com.twitter.sdk.android.core.t<af> result) {
                        twitterSession = result.a;
                        twitterLogin();
                    }

                    @Override
                    public void failure(ac exception) {
                        Toast.makeText(getApplicationContext(), "Twitter login failed", Toast.LENGTH_SHORT).show();
                    }
                };

                twitterSession = a_2.b().b();
                mTwitterAuthClient = new k();
                mTwitterAuthClient.a(LoginActivity.this, twitterCallback);
            }
        });

        findViewById(R.id.google_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlusClient = new s(LoginActivity.this)
                        .a(c_2.b)
                        .a(c_2.c)
                        .a(new com.google.android.gms.common.api.t() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                gPlusLogin();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        })
                        .a(new u() {
                            @Override
                            public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

                                if (connectionResult.a()) {
                                    try {
                                        // Start an Activity that tries to resolve the error
                                        connectionResult.a(LoginActivity.this, 123);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Log the error
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).b();

                // A new client is built on every tap. e() is called only when neither i() nor j()
                // holds.
                if (!mPlusClient.i() && !mPlusClient.j()) {
                    mPlusClient.e();
                }
            }
        });

        findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionDone();
            }
        });

        findViewById(R.id.forgot_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), PasswordRecoveryActivity.class), 0);
            }
        });

        findViewById(R.id.registration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getApplicationContext(), RegistrationActivity.class), 1);
            }
        });


        processUri(getIntent().getData());
    }

    /**
     * Fields are checked in order, login then password, and only the first empty one is reported.
     * errorMessages and ids share indices. Returns true only when a login request was sent.
     */
    final boolean actionDone() {
        final String[] errorMessages = {"Please enter login", "Please enter password"};
        String[] params = new String[2];

        final int[] ids = {R.id.login, R.id.password};

        for (int i = 0; i < params.length; i++) {
            EditText et = ((ListEditableItemView) findViewById(ids[i])).getEditText();
            // Text is trimmed, so whitespace-only input counts as empty. Null text is treated as
            // empty.
            params[i] = (et.getText() == null) ? "" : et.getText().toString().trim();
        }

        for (int i = 0; i < params.length; i++) {
            if (params[i].length() == 0) {

                MessageBox.showMessage(LoginActivity.this, "Error", errorMessages[i]);

                return false;
            }
        }

        showProgressDialog();
        dataManager.login(params[0], params[1], dataManagerCallback);

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        // 123 must match the request code passed when starting resolution in onConnectionFailed.
        // Only a RESULT_OK from that activity retries the Google+ flow; a cancelled resolution
        // does nothing.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {

                if (mPlusClient.i()) {
                    gPlusLogin();
                } else if (!mPlusClient.j()) {
                    mPlusClient.e();
                }
            }
        } else if (mTwitterAuthClient != null && mTwitterAuthClient.a() == requestCode) {
            mTwitterAuthClient.a(requestCode, resultCode, intent);
        } else if (com.facebook.b.j.Login.a() == requestCode) {
            callbackManager.a(requestCode, resultCode, intent);
        } else if (resultCode == RESULT_OK && requestCode != 0) {
            // Registration (1) returns OK signed in; password recovery (0) signs nobody in.
            onLogin();
        }
    }

    /**
     * Callers that set the "result" extra to true get RESULT_OK back instead of MainActivity being
     * opened. The activity finishes in both cases.
     */
    final void onLogin() {
        if (!getIntent().getBooleanExtra("result", false)) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
        } else {
            setResult(RESULT_OK);
        }

        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.facebook.a.a_2.b(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.facebook.a.a_2.a(this);
    }

    @Override
    protected void onStop() {

        DataManager.sharedInstance(LoginActivity.this).clearContextRequests(LoginActivity.this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MessageBox.dismiss(LoginActivity.this);
        super.onDestroy();
    }
}
