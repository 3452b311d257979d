package com.solnonix.selfie.ui;

import static com.solnonix.selfie.ui.login.SignInTest.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.view.ListEditableItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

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
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    static void type(Activity activity, int id, String text) {
        ((ListEditableItemView) activity.findViewById(id)).getEditText().setText(text);
    }

    @Test
    public void loginActivityChecksFieldsAndSignsIn() {
        SelfieServer.User gus = server.addUser("Gus", TestEnv.newLogin(), "pw");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Please enter login", done(activity));
        type(activity, R.id.login, gus.login);
        assertEquals("Please enter password", done(activity));
        assertNull(me());
        type(activity, R.id.password, "pw");
        done(activity);
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(gus.id, me().id);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationFromTheOlderLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registration).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, intent).setup().get();
        assertEquals("Please enter your name", done(activity));
        String email = TestEnv.newLogin();
        type(activity, R.id.name, "Hal");
        type(activity, R.id.email, email);
        assertEquals("Please enter password", done(activity));
        assertNull(server.user(email));
        type(activity, R.id.password, "pw");
        done(activity);
        TestEnv.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Hal", server.user(email).name);
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(server.user(email).id, me().id);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
