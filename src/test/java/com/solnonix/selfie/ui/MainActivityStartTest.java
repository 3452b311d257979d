/*
 * Launches the app through StartApp and checks what MainActivity shows on start, once signed out
 * and once after TestEnv.signIn has made a user current. Both cases land on the map section at
 * pager page 1. The signed-in case waits for the menu's selfie count, because that count only
 * appears after the server's answer.
 */
package com.solnonix.selfie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.solnonix.selfie.StartApp;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.stubserver.SelfieServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {
    SelfieServer server;

    @Before
    public void setUp() {
        server = TestEnv.reset();
    }

    @Test
    public void signedOutStartShowsBlankMenuAndMapWithSignInBanner() throws Exception {
        MainActivity activity = (MainActivity) StartApp.launch();
        // Map markers arriving show that the attractions request has finished before the views are
        // checked.
        TestEnv.waitFor(() -> activity.markerAttractions.size() > 0);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(MainActivity.Section.Map, activity.curSection);
        assertNotNull(activity.mapView);
        assertEquals("Location", activity.titleView.getText().toString());
        // Signed out, the sign-in banner shows, and the menu's name and count stay empty.
        assertEquals(View.VISIBLE, activity.contentView.findViewById(R.id.login).getVisibility());
        assertEquals("", activity.nameTextView.getText().toString());
        assertEquals("", activity.selfiesCountTextView.getText().toString());
    }

    @Test
    public void signedInStartShowsProfileAndCountsOnTheMenu() throws Exception {
        SelfieServer.User user = TestEnv.signIn("Ann");
        server.addSelfie(user, true);
        server.addSelfie(user, false);
        MainActivity activity = (MainActivity) StartApp.launch();
        TextView selfies = activity.menuView.findViewById(R.id.selfies);
        // Both selfies count, shared or not. The count is waited for because it comes from a
        // request.
        TestEnv.waitFor(() -> "2".equals(selfies.getText().toString()));
        assertEquals("Ann", ((TextView) activity.menuView.findViewById(R.id.name)).getText().toString());
        // Signed in, the sign-in banner is gone.
        assertEquals(View.GONE, activity.contentView.findViewById(R.id.login).getVisibility());
        assertEquals(MainActivity.Section.Map, activity.curSection);
        assertTrue(activity.contentView.isShown());
    }
}
