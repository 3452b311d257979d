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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.view.ListEditableItemView;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.OAuthSigning;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import mobileinfo.selfie.R;

public class LoginActivity extends Activity {

    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";

    /**
     * Created in onCreate and fed Facebook activity results from onActivityResult, so the
     * LoginManager callback registered against it can fire.
     */
    private CallbackManager callbackManager;
    /**
     * Rebuilt on every Google+ tap. onActivityResult dereferences it for request code 123, which
     * is only started from this client's connection-failure listener.
     */
    GoogleApiClient mPlusClient;
    /**
     * Assigned in the Twitter success callback before twitterLogin runs; twitterLogin reads its
     * auth token, so it must be set by then.
     */
    TwitterSession twitterSession;
    /**
     * Null until the first Twitter tap; onActivityResult checks it for null before asking for its
     * request code.
     */
    TwitterAuthClient mTwitterAuthClient;
    DataManager dataManager;
    /**
     * One dialog at a time, created lazily and dropped on hide, so the next show builds a fresh
     * one.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Returning early when the dialog is already showing keeps a second request from stacking
     * another show() call on the same dialog.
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
     * No-op when nothing is showing. Nulling the field lets showProgressDialog rebuild the dialog
     * next time.
     */
    final void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * The token is the Facebook SDK access token string; the backend outcome arrives in
     * dataManagerCallback.
     */
    final void facebookLogin(String token) {
        showProgressDialog();
        dataManager.loginWithFacebook(token, dataManagerCallback);
    }

    /**
     * Requires twitterSession to be set and Fabric to be initialised in onCreate, since
     * TwitterCore supplies the app's auth config.
     */
    final void twitterLogin() {
        showProgressDialog();
        TwitterAuthConfig twitterConfig = TwitterCore.getInstance().getAuthConfig();
        TwitterAuthToken authToken = twitterSession.getAuthToken();
        // OAuth Echo headers are signed with the app config and the session token for the
        // verify-credentials endpoint; only the authorization header value below is sent to the
        // backend.
        Map<String, String> postParams = new OAuthSigning(twitterConfig, authToken).getOAuthEchoHeadersForVerifyCredentials();
        String credentials = postParams.get("X-Verify-Credentials-Authorization");
        dataManager.loginWithTwitter(credentials, dataManagerCallback);
    }

    /**
     * Shared by the password, Facebook, Twitter and Google+ login calls. Every branch eventually
     * hides the progress dialog: the failure branches hide it at once, and the Ok branch hides it
     * only when the profile fetch answers.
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

    /**
     * Links delivered to an already existing instance are handled the same way as the launching
     * intent in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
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

    /**
     * Needs mPlusClient to be connected, because the account name is read from it. The failed
     * runnable is shared by the null-token and exception paths.
     */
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
                    // Requests an OAuth2 token for the plus.login and plus.me scopes; the result
                    // is an access token string, not an ID token.
                    final String accessToken = GoogleAuthUtil.getToken(LoginActivity.this,
                            Plus.AccountApi.getAccountName(mPlusClient),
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
                        |GoogleAuthException e) {
                    // IO and auth exceptions are treated alike: the trace is printed and the user
                    // sees the same toast.
                    e.printStackTrace();
                    new Handler(LoginActivity.this.getMainLooper()).post(failed);
                }

            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The SDK is initialised before the CallbackManager and LoginManager below are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        facebookLogin(loginResult.getAccessToken().getToken());
                    }

                    // Nothing to undo here: the progress dialog is only shown once facebookLogin
                    // starts.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplicationContext(), "Facebook login failed", Toast.LENGTH_SHORT).show();
                    }
                });

        dataManager = DataManager.sharedInstance(this);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        // Registers the Twitter kit with Fabric; TwitterCore.getInstance() in twitterLogin depends
        // on this having run.
        Fabric.with(this, new Twitter(authConfig));

        setContentView(R.layout.activity_login);

        EditText editTextPassword = ((ListEditableItemView) findViewById(R.id.password)).getEditText();
        editTextPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action is consumed only when validation fails. With an empty field,
                // actionDone returns false and this returns true, so the keyboard stays. When a
                // request starts, this returns false and the default Done handling proceeds. Other
                // actions never reach actionDone because of the short-circuit.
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
                // Only the public_profile read permission is asked for. The result returns through
                // onActivityResult to callbackManager and then to the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("public_profile"));
            }
        });

        findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {
                    @Override
                    public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                        twitterSession = result.data;
                        twitterLogin();
                    }

                    @Override
                    public void failure(TwitterException exception) {
                        Toast.makeText(getApplicationContext(), "Twitter login failed", Toast.LENGTH_SHORT).show();
                    }
                };

                twitterSession = Twitter.getSessionManager().getActiveSession();
                mTwitterAuthClient = new TwitterAuthClient();
                // The outcome comes back via onActivityResult, which matches this client's
                // getRequestCode and forwards to it, firing twitterCallback.
                mTwitterAuthClient.authorize(LoginActivity.this, twitterCallback);
            }
        });

        findViewById(R.id.google_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlusClient = new GoogleApiClient.Builder(LoginActivity.this)
                        .addApi(Plus.API)
                        .addScope(Plus.SCOPE_PLUS_LOGIN)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                // Runs both on the first connection and on the reconnect made
                                // after a successful resolution in onActivityResult.
                                gPlusLogin();
                            }

                            @Override
                            public void onConnectionSuspended(int i) {

                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {

                                // Without a resolution the failure passes silently; no dialog is
                                // up yet, so none needs hiding.
                                if (connectionResult.hasResolution()) {
                                    try {
                                        // Start an Activity that tries to resolve the error
                                        connectionResult.startResolutionForResult(LoginActivity.this, 123);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Log the error
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).build();

                // A new client is built on every tap. connect() is called only when neither isConnected()
                // nor isConnecting() holds.
                if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
                    mPlusClient.connect();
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
                // Request codes 0 (recovery) and 1 (registration) are told apart in the last
                // branch of onActivityResult.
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
     * Reads the login and password fields, trimming each and mapping null text to "". The checks
     * run in field order and stop at the first empty one. For example, a login of "  " trims to ""
     * and shows "Please enter login" without checking the password. Returns true only when a login
     * request was sent.
     */
    final boolean actionDone() {
        final String[] errorMessages = {"Please enter login", "Please enter password"};
        String[] params = new String[2];

        final int[] ids = {R.id.login, R.id.password};

        for (int i = 0; i < params.length; i++) {
            EditText et = ((ListEditableItemView) findViewById(ids[i])).getEditText();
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

    /**
     * The order matters. Request code 123 is tested first, then the Twitter client's code, then
     * the Facebook login code. Anything left over is treated as a registration or recovery result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {

                // After a successful resolution, an already connected client logs in directly.
                // Otherwise connect() is called, and onConnected calls gPlusLogin. If a connection
                // is already in progress, nothing is done and its callback will follow.
                if (mPlusClient.isConnected()) {
                    gPlusLogin();
                } else if (!mPlusClient.isConnecting()) {
                    mPlusClient.connect();
                }
            }
        } else if (mTwitterAuthClient != null && mTwitterAuthClient.getRequestCode() == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, intent);
        } else if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == RESULT_OK && requestCode != 0) {
            // Registration (1) returns OK signed in; password recovery (0) signs nobody in.
            onLogin();
        }
    }

    /**
     * The "result" extra defaults to false, in which case MainActivity is started. When the caller
     * sets it to true, RESULT_OK is returned to the caller instead. Both paths close this screen.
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
        // Paired with activateApp in onResume so that app events track when this screen is in the
        // foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {

        // Asks the shared DataManager to clear the requests registered for this activity context
        // before the activity stops.
        DataManager.sharedInstance(LoginActivity.this).clearContextRequests(LoginActivity.this);

        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Dismisses message boxes tied to this activity before it is destroyed.
        MessageBox.dismiss(LoginActivity.this);
        super.onDestroy();
    }
}
