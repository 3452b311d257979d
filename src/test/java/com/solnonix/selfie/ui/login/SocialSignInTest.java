/*
 * Tests that LoginActivityNew's Facebook, Twitter and Google buttons sign a user in under
 * Robolectric. Each test taps a button, expects a provider activity started for result, and feeds
 * back a cancelled or failing result to check that nobody is signed in. It then feeds back a
 * successful one and waits for the activity to finish with the stub server's user for that
 * provider and token. Before each test, setUp sets the two fields to a fresh server and a newly
 * built activity.
 */
package com.solnonix.selfie.ui.login;

import static com.solnonix.selfie.ui.login.SignInTest.assertSignedIn;
import static com.solnonix.selfie.ui.login.SignInTest.busy;
import static com.solnonix.selfie.ui.login.SignInTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    SelfieServer server;
    LoginActivityNew activity;

    @Before
    public void setUp() {
        // Reset before building the activity, so each test starts against a fresh server.
        server = TestEnv.reset();
        activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
    }

    /** Taps the button and waits for the provider's screen it starts. */
    Intent tap(int button) {
        activity.findViewById(button).performClick();
        // Peeking leaves the started intent queued, so the get below takes that same one and
        // removes it; the next tap then waits for a new start.
        TestEnv.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    void assertNobodySignedIn() {
        TestEnv.waitFor(() -> true);
        assertNull(me());
        // Success is detected by the activity finishing, so a still-open activity means nothing
        // completed.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void facebook() {
        Intent login = tap(R.id.btn_facebook);
        // Ties the button to the stub LoginManager's login action, not some other screen.
        assertEquals(com.facebook.login.LoginManager.ACTION_LOGIN, login.getAction());
        // A cancelled result with no data, which the stub LoginManager reports as onCancel.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNobodySignedIn();
        login = tap(R.id.btn_facebook);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(com.facebook.login.LoginManager.EXTRA_TOKEN, "fb1"));
        TestEnv.waitFor(activity::isFinishing);
        // The server's user key is the provider plus the token: "fb1" gives "facebook:fb1".
        assertSignedIn(activity, server.user("facebook:fb1"));
    }

    @Test
    public void twitter() {
        Intent authorize = tap(R.id.btn_twitter);
        assertEquals(TwitterAuthClient.ACTION_AUTHORIZE, authorize.getAction());
        shadowOf(activity).receiveResult(authorize, Activity.RESULT_CANCELED, null);
        // Checked without waiting: the toast is expected as soon as the result is delivered.
        assertEquals("Twitter login failed", ShadowToast.getTextOfLatestToast());
        assertNobodySignedIn();
        authorize = tap(R.id.btn_twitter);
        shadowOf(activity).receiveResult(authorize, Activity.RESULT_OK,
                new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw1").putExtra(TwitterAuthClient.EXTRA_SECRET, "s1"));
        TestEnv.waitFor(activity::isFinishing);
        assertSignedIn(activity, server.user("twitter:tw1"));
    }

    @Test
    public void google() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("ann@gmail.com", "com.google");
        // The stub GoogleAuthUtil asks the AccountManager for this account's token, so the account
        // must exist there.
        shadowOf(accounts).addAccount(account);
        Intent signIn = tap(R.id.btn_gplus);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        assertTrue(busy());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertFalse(busy());
        assertNobodySignedIn();
        // The device holds no token for the account yet.
        signIn = tap(R.id.btn_gplus);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account.name));
        // Waits for the toast rather than checking at once, since the token lookup finishes after
        // the result is handed back.
        TestEnv.waitFor(() -> "Google login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(busy());
        assertNobodySignedIn();
        // The scope must match the one the app requests, since the token is stored under it;
        // changing the app's scopes makes this lookup find nothing.
        accounts.setAuthToken(account,
                "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me", "g1");
        signIn = tap(R.id.btn_gplus);
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT, account.name));
        TestEnv.waitFor(activity::isFinishing);
        // The key comes from the token, "g1", not from the account's name.
        assertSignedIn(activity, server.user("gplus:g1"));
    }
}
