/*
 * Robolectric tests drive LoginActivityNew and the password screens against a stub SelfieServer
 * that is reset before each test. They cover sign-up, sign-in, password recovery, the reset link
 * and the terms pages. Tests type into fields by id through type and signIn, then wait on the
 * alert text read by latestMessage or on the activity finishing. The helper me reads the current
 * user from the shared DataManager, so it stays null until a sign-in succeeds. The public helper
 * busy is also used from SettingsTest.
 */
package com.solnonix.selfie.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.solnonix.selfie.StartApp;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.ui.MainActivity;
import com.solnonix.selfie.ui.NewPasswordActivity;
import com.solnonix.selfie.ui.PasswordRecoveryActivity;
import com.solnonix.selfie.ui.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Exact text of the failed-login alert, compared against latestMessage.
     */
    static final String WRONG = "Login failed. Please check your username and password.";
    SelfieServer server;

    @Before
    public void setUp() {
        server = TestEnv.reset();
    }

    /**
     * Reads from the application-wide DataManager rather than an activity, so it reflects sign-ins
     * made on any screen or through direct DataManager calls.
     */
    public static User me() {
        return DataManager.sharedInstance(RuntimeEnvironment.getApplication()).getCurrentUser();
    }

    static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown; String.valueOf turns a null message into "null", so
        // the equals checks in callers never throw.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Whether a progress dialog blocks the screen. */
    public static boolean busy() {
        // Looks only at the latest dialog, so an older progress dialog under a newer dialog does
        // not count.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Waits for the screen to finish, its progress dialog up all the while. */
    public static void waitBusyUntilFinished(Activity activity) {
        TestEnv.waitFor(() -> {
            // Runs on every poll, failing as soon as the progress dialog is gone while the
            // activity is still open; once it is finishing, busy is not consulted.
            assertTrue("progress dialog gone before the screen closed", activity.isFinishing() || busy());
            return activity.isFinishing();
        });
    }

    /** The class names of every screen that activity started, in any way. */
    public static List<String> startedBy(Activity activity) {
        List<String> names = new ArrayList<>();
        // Drains the shadow's queue of started intents, one per call, so calling startedBy a
        // second time returns an empty list.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The result arrives asynchronously, so callers wait for an alert or for finishing afterwards.
     */
    static void signIn(LoginActivityNew activity, String login, String password) {
        type(activity, R.id.text_email, login);
        type(activity, R.id.text_password, password);
        activity.findViewById(R.id.btn_sign_in).performClick();
    }

    /** The screen has closed on a signed-in user and opened MainActivity, which shows that user. */
    static void assertSignedIn(Activity login, SelfieServer.User user) {
        // Checks the shared user, then builds MainActivity from the intent the login screen
        // started and waits for the user's name among its visible texts.
        assertEquals(user.id, me().id);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestEnv.waitFor(() -> StartApp.visibleTexts(main.getWindow().getDecorView()).contains(user.name));
    }

    @Test
    public void signUpRegistersSignsInAndOpensTheMainScreen() {
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        // Switching to sign-up reveals the name field.
        activity.findViewById(R.id.btn_switch_sign_up).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_name).getVisibility());
        String login = TestEnv.newLogin();
        type(activity, R.id.text_name, "Ann");
        type(activity, R.id.text_email, login);
        type(activity, R.id.text_password, "pw");
        activity.findViewById(R.id.btn_sign_up).performClick();
        // The progress dialog must stay up until the screen closes.
        waitBusyUntilFinished(activity);
        assertEquals("Ann", server.user(login).name);
        assertSignedIn(activity, server.user(login));
    }

    @Test
    public void signUpWithTakenLoginOffersToSignIn() {
        SelfieServer.User bob = server.addUser("Bob", TestEnv.newLogin(), "pw");
        // Opens login through MainActivity.requestLogin from a plain activity, so the test runs on
        // the intent that helper builds.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.requestLogin(caller);
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        activity.findViewById(R.id.btn_switch_sign_up).performClick();
        type(activity, R.id.text_name, "Bob");
        type(activity, R.id.text_email, bob.login);
        type(activity, R.id.text_password, "pw");
        activity.findViewById(R.id.btn_sign_up).performClick();
        TestEnv.waitFor(() -> "You already registered! Lets try to login...".equals(latestMessage()));
        assertNull(me());
        // Accepting the alert signs in with the typed credentials; the screen then finishes with
        // RESULT_OK and the current user is Bob.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(bob.id, me().id);
    }

    @Test
    public void signInWithEmailAndPassword() {
        SelfieServer.User cid = server.addUser("Cid", TestEnv.newLogin(), "right");
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        // A wrong password shows the alert, signs no one in and keeps the screen open; the retry
        // on that same screen must then succeed.
        signIn(activity, cid.login, "wrong");
        TestEnv.waitFor(() -> WRONG.equals(latestMessage()));
        assertNull(me());
        assertFalse(activity.isFinishing());
        signIn(activity, cid.login, "right");
        TestEnv.waitFor(activity::isFinishing);
        assertSignedIn(activity, cid);
    }

    @Test
    public void forgotPasswordMailsTheResetLink() {
        SelfieServer.User dee = server.addUser("Dee", TestEnv.newLogin(), "pw");
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        activity.findViewById(R.id.btn_forgot).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PasswordRecoveryActivity recovery = Robolectric.buildActivity(PasswordRecoveryActivity.class, intent).setup().get();
        // An unknown email gets an error alert and leaves recovery open for a second try.
        type(recovery, R.id.email, "nobody@example.com");
        recovery.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(() -> "There is no user with this email.".equals(latestMessage()));
        type(recovery, R.id.email, dee.login);
        recovery.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(recovery::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(recovery).getResultCode());
        assertTrue(server.resetTokenFor(dee.login) != null);
        // RESULT_OK from recovery must not sign in: the login screen starts LoginActivityNew again
        // and never MainActivity.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertNull(me());
        List<String> started = startedBy(activity);
        assertFalse(started.contains(MainActivity.class.getName()));
        assertTrue(started.contains(LoginActivityNew.class.getName()));
    }

    @Test
    public void resetLinkSetsANewPassword() {
        SelfieServer.User eve = server.addUser("Eve", TestEnv.newLogin(), "old");
        boolean[] mailed = new boolean[1];
        // The test only needs the request to have run; the callback sets the flag and its result
        // is not checked.
        DataManager.sharedInstance(RuntimeEnvironment.getApplication()).recoverPassword(eve.login, new DataManagerCallback(this) {
            @Override
            public void didSendRecoverPasswordRequestWithError(DataManager dataManager, Result result) {
                mailed[0] = true;
            }
        });
        TestEnv.waitFor(() -> mailed[0]);
        // The deep link carries the token the server issued; resolveActivity confirms the manifest
        // routes it to LoginActivityNew.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("selfieapp://reset_password/" + server.resetTokenFor(eve.login)))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivityNew.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class, link).setup().get();
        // Opened with the link, the login screen starts the next screen, built here as
        // NewPasswordActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        NewPasswordActivity reset = Robolectric.buildActivity(NewPasswordActivity.class, next).setup().get();
        type(reset, R.id.password, "new");
        reset.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(reset::isFinishing);
        assertEquals("Your password was changed", ShadowToast.getTextOfLatestToast());
        // On the same login screen the old password now fails and the new one signs Eve in.
        signIn(activity, eve.login, "old");
        TestEnv.waitFor(() -> WRONG.equals(latestMessage()));
        signIn(activity, eve.login, "new");
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(eve.id, me().id);
    }

    @Test
    public void termsAndPrivacyOpenTheServersPages() {
        LoginActivityNew activity = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
        activity.findViewById(R.id.btn_switch_sign_up).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_terms_of_use).getVisibility());
        activity.findViewById(R.id.text_terms_of_use_link).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebView page = Robolectric.buildActivity(WebActivity.class, terms).setup().get().findViewById(R.id.webview);
        TestEnv.waitFor(() -> (server.origin() + "/terms").equals(shadowOf(page).getLastLoadedUrl()));
        // A canceled result from the terms page leaves the login screen open.
        shadowOf(activity).receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.text_privacy_policy_link).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivityForResult().intent;
        WebView page2 = Robolectric.buildActivity(WebActivity.class, privacy).setup().get().findViewById(R.id.webview);
        // No wait here, unlike the terms page, so the privacy URL must already be loaded when
        // setup returns.
        assertEquals(server.origin() + "/privacy", shadowOf(page2).getLastLoadedUrl());
    }
}
