/*
 * Exercises DataManager against SelfieServer under Robolectric. TestEnv.reset runs before each
 * test, so every test gets a fresh shared DataManager. The server is started only once, so every
 * login comes from TestEnv.newLogin. Each call answers asynchronously: the inner Callback stores
 * the Result in the result field, and await runs the main looper until it appears, then clears it.
 * signUp chains registration and login and hands back the profile id the login left in
 * DataManager, which the tests then pass to getUser to make that user current.
 */
package com.solnonix.selfie.data.volley;

import static com.solnonix.selfie.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.tools.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    SelfieServer server;
    DataManager dm;
    /**
     * One owner object is passed to every callback this test class creates.
     */
    final Object owner = new Object();
    /**
     * Last answer a callback delivered. await reads and clears it, so each call that reports here
     * must be awaited before the next one starts, or the two answers mix.
     */
    Result result;
    /**
     * Set only by didGetUser and never cleared, so it keeps the last user fetched until the next
     * getUser answer replaces it.
     */
    User user;

    /**
     * Records the Result of registration, login and getUser. Tests needing other answers add them
     * in anonymous subclasses that write the same result field.
     */
    class Callback extends DataManagerCallback {
        Callback() { super(owner); }
        @Override public void didFinishRegistration(DataManager m, String uid, Result res) { result = res; }
        @Override public void didFinishLogin(DataManager m, String uid, Result res) { result = res; }
        @Override public void didGetUser(DataManager m, User u, String userId, Result res) { user = u; result = res; }
    }

    @Before
    public void setUp() {
        server = TestEnv.reset();
        // sharedInstance builds a new DataManager here, since reset has just dropped the old
        // singleton.
        dm = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Fails the test if no answer arrives within waitFor's 20 s limit. Otherwise returns the
     * answer and leaves result null for the next call.
     */
    Result await() {
        waitFor(() -> result != null);
        Result r = result;
        result = null;
        return r;
    }

    /**
     * Both steps must answer Ok before the profile id is read.
     */
    String signUp(String login, String password) {
        dm.register("Ann", login, password, new Callback());
        assertEquals(ResultType.Ok, await().type);
        dm.login(login, password, new Callback());
        assertEquals(ResultType.Ok, await().type);
        return dm.pendingLoginProfile;
    }

    @Test
    public void registerLoginAndProfileMakeTheCurrentUser() {
        String login = TestEnv.newLogin();
        String id = signUp(login, "secret");
        // Login alone does not set the current user. The checks below run only after getUser has
        // answered.
        dm.getUser(id, new Callback());
        assertEquals(ResultType.Ok, await().type);
        assertEquals(login, dm.getCurrentUser().login);
        assertEquals("Ann", user.name);
        assertNotNull(dm.getCookie());
        // getAuthInfo keeps the login at index 1.
        assertEquals(login, dm.getAuthInfo()[1]);
        // the password is kept for re-login in memory only, never in the preferences' plain text
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("SFSharedPreferences", Context.MODE_PRIVATE)
                .getAll().containsValue("secret"));
    }

    @Test
    public void wrongPasswordAndSecondRegistrationAreRefused() {
        String login = TestEnv.newLogin();
        // a sign-in that the server refuses with 401 (Volley itself tries it twice) is answered,
        // not signed in again
        server.failNext("/api/auth/login", 401);
        server.failNext("/api/auth/", 401);
        // The account does not exist yet, but the queued 401 answers come first and surface as
        // ServerError rather than LoginFailed.
        dm.login(login, "secret", new Callback());
        assertEquals(ResultType.ServerError, await().type);
        // Once the account exists, a wrong password gives LoginFailed and a second registration
        // with the same login gives AlreadyRegistered.
        signUp(login, "secret");
        dm.login(login, "wrong", new Callback());
        assertEquals(ResultType.LoginFailed, await().type);
        dm.register("Ann", login, "other", new Callback());
        assertEquals(ResultType.AlreadyRegistered, await().type);
    }

    @Test
    public void unauthorizedRequestLogsInAgainAndIsRepeated() {
        String id = signUp(TestEnv.newLogin(), "secret");
        dm.getUser(id, new Callback());
        assertEquals(ResultType.Ok, await().type);
        // An unknown session cookie makes the server refuse the next request. DataManager must
        // sign in again with the kept credentials, repeat getUser and store a new cookie.
        dm.setCookie("sid=unknown");
        dm.getUser(id, new Callback());
        assertEquals(ResultType.Ok, await().type);
        assertEquals(id, user.id);
        assertNotEquals("sid=unknown", dm.getCookie());
    }

    @Test
    public void uploadsKeepThePendingAvatarAndARefusedUploadIsRepeatedWithTheNewSession() throws Exception {
        String login = TestEnv.newLogin();
        dm.getUser(signUp(login, "secret"), new Callback());
        await();
        // Fills the avatar file and NewsSelfie.jpg with a few bytes before the uploads below run.
        Files.write(new File(dm.avatarImagePath()).toPath(), new byte[] {1, 2, 3});
        Files.write(new File(ImageLoader.imagePath(RuntimeEnvironment.getApplication(), "NewsSelfie.jpg")).toPath(), new byte[] {4, 5});
        // Marks the avatar as changed. The selfie upload that follows must leave that mark alone,
        // so isAvatarUploaded is still false after it.
        dm.setAvatarImageWasUpdated();
        Callback uploaded = new Callback() {
            @Override public void didUploadedSelfie(DataManager m, Selfie s, Result res) { result = res; }
            @Override public void didUploadAvatarWithError(DataManager m, Result res) { result = res; }
        };

        dm.uploadSelfie(server.attractions().get(0).id, uploaded);
        assertEquals(ResultType.Ok, await().type);
        assertFalse(dm.isAvatarUploaded());

        // With the session made unknown, the avatar upload is first refused. It must then succeed
        // after a fresh sign-in, leaving the server with an avatar image for the user.
        dm.setCookie("sid=unknown");
        dm.uploadAvatar(uploaded);
        assertEquals(ResultType.Ok, await().type);
        assertTrue(dm.isAvatarUploaded());
        assertNotNull(server.user(login).avatarImage);
    }

    @Test
    public void attractionsSettingsAndRandomPlaceComeFromTheServer() {
        final ArrayList<ArrayList<Attraction>> got = new ArrayList<>();
        final RandomAttraction[] random = new RandomAttraction[1];
        dm.getAttractions(new DataManagerCallback(owner) {
            @Override public void didLoadAttractions(DataManager m, ArrayList<Attraction> a, Result res) { got.add(a); }
        });
        waitFor(() -> !got.isEmpty());
        assertEquals(server.attractions().size(), got.get(0).size());
        // The first attraction of the list comes back with no parent.
        assertNull(got.get(0).get(0).parent);

        dm.getSettings(new Callback() {
            @Override public void didGetSettings(DataManager m, Result res) { result = res; }
        });
        assertEquals(ResultType.Ok, await().type);
        assertEquals(server.origin() + "/terms", dm.getSettings().termsOfUseUrl);
        // The server's settings carry three report items.
        assertEquals(3, dm.getSettings().reportItems.size());

        // The random place is asked for by a signed-in user: requestStateValid drops it otherwise.
        dm.getUser(signUp(TestEnv.newLogin(), "secret"), new Callback());
        await();
        dm.getRandomAttraction(new DataManagerCallback(owner) {
            @Override public void didGetRandomAttraction(DataManager m, RandomAttraction ra, Result res) { random[0] = ra; }
        });
        waitFor(() -> random[0] != null);
        // getFullUrl prefixes the relative full path with the server origin: origin plus
        // data.full.
        assertEquals(server.origin() + random[0].data.full, random[0].data.getFullUrl());
        final String placeId = random[0].data.id;
        // The random place must be one of the server's attractions, matched by id.
        assertTrue(server.attractions().stream().anyMatch(a -> a.id.equals(placeId)));
    }
}
