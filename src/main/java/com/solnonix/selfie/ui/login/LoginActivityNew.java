/*
 * Runs a login screen that offers email and password sign-in, registration followed by an
 * automatic sign-in, and sign-in through Facebook, Twitter and Google. Clicks and SDK callbacks
 * are handed to LoginPresenter, and the ILoginView overrides here do the work: each social path
 * gets a provider token or header and passes it to a DataManager login call, as email sign-in
 * does. Those calls share dataManagerCallback, which fetches the user profile after a successful
 * server login and then calls the presenter's onLogin. onLogin either returns RESULT_OK to the
 * caller or opens MainActivity, depending on the boolean extra set by startActivity.
 * onActivityResult routes each SDK's result by request code, and processUri opens the password
 * reset screen for reset links.
 */
package com.solnonix.selfie.ui.login;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.MainActivity;
import com.solnonix.selfie.ui.NewPasswordActivity;
import com.solnonix.selfie.ui.PasswordRecoveryActivity;
import com.solnonix.selfie.ui.WebActivity;
import com.solnonix.selfie.ui.WebActivity.SettingsUrlTarget;
import com.solnonix.selfie.utils.LogUtils;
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

/**
 * The activity is its own click listener for every button and also the view that LoginPresenter
 * drives through ILoginView.
 */
public class LoginActivityNew extends Activity implements View.OnClickListener, ILoginView {
    public static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
    public static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
    static final String LOG_TAG = LogUtils.makeLogTag(LoginActivityNew.class);
    /**
     * Shared by the terms, privacy policy and password recovery screens. A RESULT_OK under this
     * code relaunches this activity in for-result mode, as handled at the end of onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_TERMS = 0;
    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;
    /**
     * Key of the boolean extra that onLogin reads to choose between setResult and opening
     * MainActivity.
     */
    private static final String EXTRA_ACTIVITY_RESULT = "result";
    /**
     * Receives Facebook login results only when onActivityResult forwards the matching request
     * code to it.
     */
    private CallbackManager callbackManager;
    private RelativeLayout toolbarContainer;
    private RelativeLayout fieldsContainer;
    private RelativeLayout socialContainer;
    private Button btnCancel;
    private Button btnDone;
    private Button btnSwitchSignIn;
    private Button btnSwitchSignUp;
    private Button btnForgot;
    private Button btnSignIn;
    private Button btnSignUp;
    private EditText textName;
    EditText textEmail;
    EditText textPassword;
    private TextView textSwitcher;
    private TextView textTermsOfUseLink;
    private TextView textPrivacyPolicyLink;
    LoginPresenter mPresenter;
    private RelativeLayout termsOfUseContainer;
    /**
     * Built lazily by showProgress and set back to null by hideProgress, so each request after a
     * hide gets a new dialog.
     */
    private ProgressDialog mProgressDialog;
    private ImageButton btnFacebook;
    private ImageButton btnTwitter;
    private ImageButton btnGPlus;
    /**
     * Stays null until the first Twitter tap. onActivityResult compares its getRequestCode with
     * the incoming code to forward the Twitter result.
     */
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Rebuilt on every Google tap. loginGPlus and the request code 123 branch of onActivityResult
     * read whichever client was built last.
     */
    GoogleApiClient mPlusClient;
    DataManager dataManager;
    /**
     * Holds the active session at first and is replaced by the authorized session when authorize
     * succeeds. twitterLogin reads its auth token.
     */
    TwitterSession twitterSession;
    /**
     * Shared by email sign-in and by the Facebook, Twitter and Google logins. A successful login
     * does not finish yet: the progress dialog stays up while getUser loads the profile, and only
     * a successful fetch reaches onLogin. LoginFailed gets a fixed credentials message, and any
     * other result is passed to MessageBox with its details.
     */
    DataManagerCallback dataManagerCallback = new DataManagerCallback(this) {
        @Override
        public void didFinishLogin(DataManager dm, final String userId, Result result) {
            switch (result.type) {
                case Ok:
                    dm.getUser(userId, new DataManagerCallback(LoginActivityNew.this) {
                        @Override
                        public void didGetUser(DataManager dm, User me, String userId, Result result) {

                            // The dialog is hidden before the branch, so both a good and a failed
                            // profile fetch end the wait.
                            mPresenter.hideProgress();
                            switch (result.type) {
                                case Ok:
                                    mPresenter.onLogin();
                                    break;
                                default:
                                    MessageBox.showMessageForResult(LoginActivityNew.this, "Failed to get profile data", result);
                                    break;
                            }


                        }
                    });
                    break;
                case LoginFailed:
                    MessageBox.showMessage(LoginActivityNew.this, "Error", "Login failed. Please check your username and password.");
                    mPresenter.hideProgress();
                    break;
                default:
                    MessageBox.showMessageForResult(LoginActivityNew.this, "Login failed", result);
                    mPresenter.hideProgress();
                    break;
            }
        }
    };

    /**
     * forResult only changes onLogin's branch. With true a login sets RESULT_OK and finishes; with
     * false it opens MainActivity and finishes.
     */
    public static void startActivity(Activity activity, boolean forResult) {
        Intent intent = new Intent(activity, LoginActivityNew.class);
        intent.putExtra(EXTRA_ACTIVITY_RESULT, forResult);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is attached before the listeners are set, so a click can never reach a
        // presenter without a view.
        mPresenter = new LoginPresenter();
        mPresenter.attachView(this);

        // The SDK is initialized before the CallbackManager and LoginManager below use it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // The callback is registered on the LoginManager singleton. Results reach it only through
        // callbackManager.onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mPresenter.loginFacebook(loginResult.getAccessToken().getToken());
                    }

                    // No dialog is shown before the Facebook flow starts, so a cancel needs no
                    // cleanup.
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(getApplicationContext(), "Facebook login failed", Toast.LENGTH_SHORT).show();
                    }
                });

        dataManager = DataManager.sharedInstance(this);

        // The Twitter kit is set up through Fabric here, before any TwitterAuthClient is created
        // in onTwitterLogin.
        TwitterAuthConfig config = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
        Fabric.with(this, new Twitter(config));

        // The layout must be set before any findViewById call, or each lookup below returns null.
        setContentView(R.layout.activity_login_new);

        toolbarContainer = (RelativeLayout) findViewById(R.id.toolbar_container);
        fieldsContainer = (RelativeLayout) findViewById(R.id.fields_container);
        socialContainer = (RelativeLayout) findViewById(R.id.social_container);
        termsOfUseContainer = (RelativeLayout) findViewById(R.id.layout_terms_of_use);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnDone = (Button) findViewById(R.id.done_button);
        btnSwitchSignIn = (Button) findViewById(R.id.btn_switch_sign_in);
        btnSwitchSignUp = (Button) findViewById(R.id.btn_switch_sign_up);
        btnForgot = (Button) findViewById(R.id.btn_forgot);
        btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        textName = (EditText) findViewById(R.id.text_name);
        textEmail = (EditText) findViewById(R.id.text_email);
        textPassword = (EditText) findViewById(R.id.text_password);
        textSwitcher = (TextView) findViewById(R.id.text_switcher);
        textTermsOfUseLink = (TextView) findViewById(R.id.text_terms_of_use_link);
        textPrivacyPolicyLink = (TextView) findViewById(R.id.text_privacy_policy_link);
        btnFacebook = (ImageButton) findViewById(R.id.btn_facebook);
        btnTwitter = (ImageButton) findViewById(R.id.btn_twitter);
        btnGPlus = (ImageButton) findViewById(R.id.btn_gplus);

        btnCancel.setOnClickListener(this);
        btnDone.setOnClickListener(this);
        btnSwitchSignIn.setOnClickListener(this);
        btnSwitchSignUp.setOnClickListener(this);
        btnForgot.setOnClickListener(this);
        btnSignIn.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnGPlus.setOnClickListener(this);
        textTermsOfUseLink.setOnClickListener(this);
        textPrivacyPolicyLink.setOnClickListener(this);

        // Handles a reset link that launched the activity. onNewIntent covers links that arrive
        // while it is already running.
        processUri(getIntent().getData());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toolbar
            case R.id.done_button:
                // The toolbar Done button does the same as the bottom Sign In button.
                mPresenter.actionSignIn();
                break;
            case R.id.btn_cancel:
                finish();
                break;

            // Tabs
            case R.id.btn_switch_sign_in:
                mPresenter.showSignIn();
                break;
            case R.id.btn_switch_sign_up:
                mPresenter.showSignUp();
                break;

            // Forgot
            case R.id.btn_forgot:
                // Password recovery reuses REQUEST_CODE_OPEN_TERMS, so a RESULT_OK from it
                // relaunches this screen in the same way as the terms screen does.
                startActivityForResult(new Intent(getApplicationContext(), PasswordRecoveryActivity.class), REQUEST_CODE_OPEN_TERMS);
                break;

            // Social buttons
            case R.id.btn_twitter:
                mPresenter.loginTwitter();
                break;
            case R.id.btn_facebook:
                // Facebook is started directly here, not through the presenter. Only
                // public_profile is requested, and the token comes back through the callback
                // registered in onCreate.
                LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
                break;
            case R.id.btn_gplus:
                mPresenter.loginGoogle();
                break;

            // Bottom buttons
            case R.id.btn_sign_up:
                mPresenter.actionSignUp();
                break;
            case R.id.btn_sign_in:
                mPresenter.actionSignIn();
                break;
            case R.id.layout_terms_of_use:
                mPresenter.openTermsOfUse();
                break;
            case R.id.text_terms_of_use_link:
                mPresenter.openTermsOfUse();
                break;
            case R.id.text_privacy_policy_link:
                mPresenter.openPrivacyPolicy();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with activateApp in onResume, so Facebook app events see this screen as active
        // only while it is in the foreground.
        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onStop() {
        // Every DataManagerCallback in this class is built with this activity, and requests tied
        // to this context are cleared before the activity stops.
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Any open MessageBox for this activity is dismissed before destruction, and the presenter
        // is detached last.
        MessageBox.dismiss(this);
        super.onDestroy();
        mPresenter.detachView();
    }

    @Override
    public void onFacebookLogin(String token) {
        dataManager.loginWithFacebook(token, dataManagerCallback);
    }

    @Override
    public void onTwitterLogin() {
        // The current session is read first and is overwritten only if authorize succeeds.
        twitterSession = Twitter.getSessionManager().getActiveSession();
        mTwitterAuthClient = new TwitterAuthClient();
        // authorize opens Twitter's sign-in. Its result comes back to onActivityResult, which
        // forwards it here when mTwitterAuthClient's request code matches.
        mTwitterAuthClient.authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(com.twitter.sdk.android.core.Result<TwitterSession> result) {
                twitterSession = result.data;
                twitterLogin();
            }

            @Override
            public void failure(TwitterException exception) {
                // No progress dialog is shown until twitterLogin runs, so a failure only needs the
                // toast.
                Toast.makeText(getApplicationContext(), "Twitter login failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onGoogleLogin() {
        // Default sign-in plus the email address; the client below also adds the profile scope.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

        mPlusClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        LogUtils.error(LOG_TAG, "Connected to google plus");
                        // Sign-in starts only after the client connects, because loginGPlus needs
                        // a connected client for signOut and the sign-in intent.
                        loginGPlus();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
                        LogUtils.error(LOG_TAG, "Failed to connect to google plus");
                        // A resolvable failure starts the resolution with request code 123. A
                        // failure without a resolution is only logged, and the user sees nothing.
                        if (connectionResult.hasResolution()) {
                            try {
                                // Result comes back to onActivityResult with request code 123
                                connectionResult.startResolutionForResult(LoginActivityNew.this, 123);
                            } catch (IntentSender.SendIntentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .addScope(new Scope("profile"))
                .build();

        // The client was just built, so it is normally neither connected nor connecting, and
        // connect runs.
        if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
            mPlusClient.connect();
        }
    }

    @Override
    public void onLogin() {
        // The extra defaults to false, so a launch without it goes to MainActivity.
        if (getIntent().getBooleanExtra(EXTRA_ACTIVITY_RESULT, false)) {
            setResult(RESULT_OK);
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        // finish runs in both branches, so the login screen never stays in the back stack after a
        // login.
        finish();
    }


    @Override
    public boolean onActionSignIn() {
        String[] requiredFields = {
                "Please enter login",
                "Please enter password",
        };

        // Login
        showProgress();
        dataManager.login(textEmail.getText().toString(), textPassword.getText().toString(), dataManagerCallback);
        return true;
    }

    @Override
    public boolean onActionSignUp() {
        String[] requiredFields = {
                "Please enter your name",
                "Please enter email",
                "Please enter password",
        };

        showProgress();


        // The login step is built first, so both a new registration and an AlreadyRegistered
        // answer can run it. It reads the email and password fields when it runs, not when it is
        // built.
        final Runnable loginRunnable = new Runnable() {

            @Override
            public void run() {
                // Uses its own callback, not dataManagerCallback, so a failure shows "Failed to
                // login" messages.
                dataManager.login(textEmail.getText().toString(), textPassword.getText().toString(), new DataManagerCallback(LoginActivityNew.this) {
                    @Override
                    public void didFinishLogin(DataManager dm, String userId, Result result) {
                        switch (result.type) {

                            case Ok:
                                dm.getUser(userId, new DataManagerCallback(LoginActivityNew.this) {
                                    @Override
                                    public void didGetUser(DataManager dm, User me, String userId, Result result) {

                                        mPresenter.hideProgress();
                                        switch (result.type) {
                                            case Ok:
                                                mPresenter.onLogin();
                                                break;

                                            default:
                                                MessageBox.showMessageForResult(LoginActivityNew.this, "Failed to get profile data", result);
                                                break;
                                        }
                                    }
                                });
                                break;
                            case LoginFailed:
                                MessageBox.showMessage(LoginActivityNew.this, "Error", "Failed to login");
                                mPresenter.hideProgress();
                                break;
                            default:
                                MessageBox.showMessageForResult(LoginActivityNew.this, "Failed to login", result);
                                mPresenter.hideProgress();
                                break;
                        }
                    }
                });
            }
        };

        // The chain is register, then login with the same email and password, then a profile
        // fetch. On success it ends in onLogin, like a sign-in.
        dataManager.register(textName.getText().toString(), textEmail.getText().toString(), textPassword.getText().toString(), new DataManagerCallback(LoginActivityNew.this) {
            @Override
            public void didFinishRegistration(DataManager dm, String token, Result result) {
                // The dialog stays up through the login that follows a registration. Any other
                // answer hides it, so the login retry below re-shows it.
                if (result.type != ResultType.Ok) {
                    mPresenter.hideProgress();
                }
                switch (result.type) {
                    case Ok:
                        loginRunnable.run();
                        break;
                    case AlreadyRegistered:
                        // After the user taps the dialog, progress is shown again and the same
                        // email and password are tried as a login.
                        MessageBox.showMessage(LoginActivityNew.this, "Failed to register", "You already registered! Lets try to login...", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                showProgress();
                                loginRunnable.run();
                            }
                        });
                        break;
                    default:
                        MessageBox.showMessageForResult(LoginActivityNew.this, "Failed to register", result);
                        break;
                }
            }
        });
        return true;
    }

    @Override
    public void showSignUp() {
        // Sign-up mode shows the name field, the terms row and the Sign Up button, hides Forgot,
        // and swaps the tab styling. showSignIn sets the reverse.
        textName.setVisibility(View.VISIBLE);
        btnSignIn.setVisibility(View.GONE);
        btnSignUp.setVisibility(View.VISIBLE);
        textSwitcher.setText(R.string.text_register_using);
        termsOfUseContainer.setVisibility(View.VISIBLE);
        btnForgot.setVisibility(View.GONE);
        btnSwitchSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_tint_color));
        btnSwitchSignIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_semitransparent));
        btnSwitchSignIn.setTextColor(getResources().getColor(android.R.color.black));
        btnSwitchSignUp.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void showSignIn() {
        textName.setVisibility(View.GONE);
        btnSignIn.setVisibility(View.VISIBLE);
        btnSignUp.setVisibility(View.GONE);
        termsOfUseContainer.setVisibility(View.GONE);
        btnForgot.setVisibility(View.VISIBLE);
        textSwitcher.setText(R.string.text_login_using);
        btnSwitchSignUp.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_semitransparent));
        btnSwitchSignIn.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_button_tint_color));
        btnSwitchSignUp.setTextColor(getResources().getColor(android.R.color.black));
        btnSwitchSignIn.setTextColor(getResources().getColor(android.R.color.white));
    }

    @Override
    public void onOpenTermsOfUse() {
        Intent intent = new Intent(this, WebActivity.class);
        // The url extra is the int ordinal of SettingsUrlTarget.TermsOfUse, not a URL string. The
        // "result" key matches EXTRA_ACTIVITY_RESULT's value.
        intent.putExtra("url", SettingsUrlTarget.TermsOfUse.ordinal());
        intent.putExtra("result", true);
        startActivityForResult(intent, REQUEST_CODE_OPEN_TERMS);
    }

    @Override
    public void onOpenPrivacyPolicy() {
        Intent intent = new Intent(LoginActivityNew.this, WebActivity.class);
        // Same launch as the terms screen with the PrivacyPolicy ordinal. It returns under the
        // same request code, so the relaunch rule applies.
        intent.putExtra("url", SettingsUrlTarget.PrivacyPolicy.ordinal());
        intent.putExtra("result", true);
        startActivityForResult(intent, REQUEST_CODE_OPEN_TERMS);
    }

    @Override
    public void showProgress() {
        // The dialog cannot be cancelled, so the user cannot dismiss it while a request runs. A
        // call while it is already showing returns early, so nested calls such as loginGPlus and
        // then the Google token step do not stack dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else if (mProgressDialog.isShowing()) {
            return;
        }

        // Reached for a new dialog and for an existing dialog that is not showing.
        mProgressDialog.show();
    }

    @Override
    public void hideProgress() {
        // Calling this with no dialog, or with a hidden one, does nothing. Setting the field to
        // null makes the next showProgress build a new dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    final void twitterLogin() {
        showProgress();
        TwitterAuthConfig config = TwitterCore.getInstance().getAuthConfig();
        TwitterAuthToken token = twitterSession.getAuthToken();
        // OAuth Echo headers for Twitter's verify-credentials call, signed with the app config and
        // the user's token, so the server can verify the user itself.
        Map<String, String> params = new OAuthSigning(config, token).getOAuthEchoHeadersForVerifyCredentials();

        // Only the X-Verify-Credentials-Authorization header value is sent. If that key is absent,
        // Map.get passes null.
        dataManager.loginWithTwitter(params.get("X-Verify-Credentials-Authorization"), dataManagerCallback);
    }

    final void loginGPlus() {
        showProgress();

        // Signing out first clears an earlier Google account on this client before a new sign-in.
        // The callback runs whatever the sign-out status is.
        Auth.GoogleSignInApi.signOut(mPlusClient)
                .setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mPlusClient);
                        // The result arrives in onActivityResult under
                        // REQUEST_CODE_GOOGLE_SIGN_IN.
                        startActivityForResult(signInIntent, REQUEST_CODE_GOOGLE_SIGN_IN);
                    }
                });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is not called, so onLogin still reads the extra from the intent that launched
        // the activity.
        processUri(intent.getData());
    }

    private void processUri(Uri uri) {
        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("selfieapp") && uri.getHost().equals("reset_password")) {
            String token = uri.getLastPathSegment();
            Intent intent = new Intent(LoginActivityNew.this, NewPasswordActivity.class);
            intent.putExtra("token", token);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Google sign-in result ends here; onLogin runs only once the server login is done.
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            // A rejected or cancelled sign-in gives a result whose isSuccess is false, and that
            // case goes to the else branch.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                final GoogleSignInAccount account = result.getSignInAccount();
                final Runnable failed = new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        Toast.makeText(getApplicationContext(), "Google login failed", Toast.LENGTH_SHORT).show();
                    }
                };
                // The token call runs on a worker thread, and the DataManager call is posted back
                // to the main looper. A null token or a caught exception hides the dialog and
                // shows a message there instead.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Account acc = account.getAccount();
                            // getToken blocks on network I/O, which is why it runs on the worker
                            // thread started below.
                            final String token = GoogleAuthUtil.getToken(LoginActivityNew.this, acc, "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me");
                            if (token != null) {
                                // The DataManager call goes back to the main looper, where the
                                // callbacks show dialogs and change the UI.
                                new Handler(LoginActivityNew.this.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dataManager.loginWithGooglePlus(token, dataManagerCallback);
                                    }
                                });
                            } else {
                                new Handler(LoginActivityNew.this.getMainLooper()).post(failed);
                            }
                        } catch (IOException | GoogleAuthException e) {
                            e.printStackTrace();
                            new Handler(LoginActivityNew.this.getMainLooper()).post(failed);
                        }
                    }
                }).start();
            } else {
                // A cancelled or failed sign-in ends the dialog that loginGPlus showed.
                mPresenter.hideProgress();
            }
            // The early return keeps a Google result out of the chain below. A RESULT_OK under
            // request code 1 would otherwise reach the last else-if and call onLogin before any
            // server login.
            return;
        }

        // Request code 123 is the one passed to startResolutionForResult. After a successful
        // resolution a connected client signs in at once; otherwise connect runs, and onConnected
        // calls loginGPlus. Any other result code does nothing.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                if (mPlusClient.isConnected()) {
                    loginGPlus();
                } else if (!mPlusClient.isConnecting()) {
                    mPlusClient.connect();
                }
            }
        } else
        if (mTwitterAuthClient != null && mTwitterAuthClient.getRequestCode() == requestCode) {
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        }
        else if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == RESULT_OK && requestCode != REQUEST_CODE_OPEN_TERMS) {
            mPresenter.onLogin();
        }
        // This check sits outside the chain above. A RESULT_OK from terms, privacy policy or
        // password recovery relaunches this activity with the for-result flag set to true and
        // finishes this instance.
        if (requestCode == REQUEST_CODE_OPEN_TERMS && resultCode == RESULT_OK) {
            LoginActivityNew.startActivity(this, true);
            finish();
        }
    }
}
