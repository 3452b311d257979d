/*
 * Drives LoginActivity and RegistrationActivity under Robolectric against SelfieServer, reusing
 * SignInTest's helpers for the current user, the busy state and started activities. done clicks
 * Done and reads the latest alert: a field check that fails shows its message at once, while a
 * form that passes starts a request the tests then wait on. Registration is reached through
 * LoginActivity's result flow. Handing RESULT_OK for the registration intent back to LoginActivity
 * is what signs the new user in and opens MainActivity.
 */
package com.solnonix.selfie.ui;

import static com.solnonix.selfie.ui.login.SignInTest.busy;
import static com.solnonix.selfie.ui.login.SignInTest.me;
import static com.solnonix.selfie.ui.login.SignInTest.startedBy;
import static com.solnonix.selfie.ui.login.SignInTest.waitBusyUntilFinished;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.view.ListEditableItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mobileinfo.selfie.R;

/** The older LoginActivity and RegistrationActivity, which nothing starts but which stay registered. */
@RunWith(RobolectricTestRunner.class)
public class LegacySignInTest {
    SelfieServer server;

    @Before
    public void setUp() {
        server = TestEnv.reset();
    }

    /** Clicks Done and returns the message it shows at once, if any. */
    static String done(Activity activity) {
        activity.findViewById(R.id.done_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null only when no alert has been shown at all. An alert left by an earlier click
        // stays the latest, so callers compare its text with the message they expect next.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /**
     * The form fields are ListEditableItemView wrappers, so the text goes into their inner
     * EditText.
     */
    static void type(Activity activity, int id, String text) {
        ((ListEditableItemView) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void loginActivityChecksFieldsAndSignsIn() {
        SelfieServer.User gus = server.addUser("Gus", TestEnv.newLogin(), "pw");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password screen coming back with OK must neither finish the login screen nor
        // open MainActivity.
        activity.findViewById(R.id.forgot_password).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(activity.isFinishing());
        assertFalse(startedBy(activity).contains(MainActivity.class.getName()));
        EditorInfo keyboard = new EditorInfo();
        ((ListEditableItemView) activity.findViewById(R.id.password)).getEditText().onCreateInputConnection(keyboard);
        // The masks keep only the input class and variation, so extra flags on the password field
        // don't change the check.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                keyboard.inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION));
        // Fields are checked in order, login first and then password, each with its own message
        // before any request is made.
        assertEquals("Please enter login", done(activity));
        type(activity, R.id.login, gus.login);
        assertEquals("Please enter password", done(activity));
        // Nobody is signed in while the form is incomplete.
        assertNull(me());
        type(activity, R.id.password, "pw");
        done(activity);
        // A valid login finishes the screen and starts MainActivity.
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(gus.id, me().id);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationFromTheOlderLoginScreen() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registration).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        // The name is checked before the email and the password.
        assertEquals("Please enter your name", done(activity));
        String email = TestEnv.newLogin();
        type(activity, R.id.name, "Hal");
        type(activity, R.id.email, email);
        assertEquals("Please enter password", done(activity));
        // Failed checks never reach the server, so no account exists yet.
        assertNull(server.user(email));

        // A picture from the gallery becomes the avatar, whatever an earlier camera shot left.
        byte[] earlierShot = server.imageBytes(server.attractions().get(2).images.get(0));
        // The camera's output file now holds a different picture than the one picked below, so a
        // stale shot reaching profilePath would fail the byte comparison.
        Files.write(new File(CameraActivity.getOutImagePath(activity)).toPath(), earlierShot);
        activity.findViewById(R.id.add_photo).performClick();
        // Runs the main looper so the photo-source choice opened by add_photo can be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.take_from_picutre_library).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        byte[] jpeg = server.imageBytes(server.attractions().get(2).images.get(1));
        File picked = new File(activity.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg);
        // Answers the gallery request with a file Uri. The activity must copy exactly those bytes
        // to profilePath.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertArrayEquals(jpeg, Files.readAllBytes(new File(activity.profilePath).toPath()));

        type(activity, R.id.password, "pw");
        done(activity);
        waitBusyUntilFinished(activity);
        // The registration screen ends with RESULT_OK once the server has made the account.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hal", server.user(email).name);
        // Handing the result back to the login screen is what signs the new user in and opens
        // MainActivity.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(server.user(email).id, me().id);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void googlePlusSignInOnTheOlderLoginScreen() {
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        Account account = new Account("gus@gmail.com", "com.google");
        // Robolectric's AccountManager shadow now holds one Google account for the sign-in to use.
        shadowOf(accounts).addAccount(account);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The device holds no token for the account yet.
        activity.findViewById(R.id.google_plus).performClick();
        // With no token, the click ends in a toast, clears the busy state and leaves the screen
        // open.
        TestEnv.waitFor(() -> "Google+ login failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(busy());
        assertFalse(activity.isFinishing());
        // A token for the two Google+ scopes lets the next click succeed. The server then knows
        // the user by the login gplus: plus that token.
        accounts.setAuthToken(account,
                "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.me", "g2");
        activity.findViewById(R.id.google_plus).performClick();
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(server.user("gplus:g2").id, me().id);
    }
}
