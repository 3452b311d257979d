package com.solnonix.selfie.data.volley;

import static com.solnonix.selfie.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.data.volley.DataManagerCallback.ResultType;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.RandomAttraction;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.stubserver.SelfieServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    SelfieServer server;
    DataManager dm;
    final Object owner = new Object();
    Result result;
    User user;

    class Callback extends DataManagerCallback {
        Callback() { super(owner); }
        @Override public void didFinishRegistration(DataManager m, String uid, Result res) { result = res; }
        @Override public void didFinishLogin(DataManager m, String uid, Result res) { result = res; }
        @Override public void didGetUser(DataManager m, User u, String request, Result res) { user = u; result = res; }
    }

    @Before
    public void setUp() {
        server = TestEnv.reset();
        dm = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
    }

    Result await() {
        waitFor(() -> result != null);
        Result r = result;
        result = null;
        return r;
    }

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
        dm.getUser(id, new Callback());
        assertEquals(ResultType.Ok, await().type);
        assertEquals(login, dm.getCurrentUser().login);
        assertEquals("Ann", user.name);
        assertNotNull(dm.getCookie());
        assertEquals(login, dm.getAuthInfo()[1]);
    }

    @Test
    public void wrongPasswordAndSecondRegistrationAreRefused() {
        String login = TestEnv.newLogin();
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
        dm.setCookie("sid=unknown");
        dm.getUser(id, new Callback());
        assertEquals(ResultType.Ok, await().type);
        assertEquals(id, user.id);
        assertNotEquals("sid=unknown", dm.getCookie());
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
        assertNull(got.get(0).get(0).parent);

        dm.getSettings(new Callback() {
            @Override public void didGetSettings(DataManager m, Result res) { result = res; }
        });
        assertEquals(ResultType.Ok, await().type);
        assertEquals(server.origin() + "/terms", dm.getSettings().termsOfUseUrl);
        assertEquals(3, dm.getSettings().reportItems.size());

        // The random place is asked for by a signed-in user: requestStateValid drops it otherwise.
        dm.getUser(signUp(TestEnv.newLogin(), "secret"), new Callback());
        await();
        dm.getRandomAttraction(new DataManagerCallback(owner) {
            @Override public void didGetRandomAttraction(DataManager m, RandomAttraction ra, Result res) { random[0] = ra; }
        });
        waitFor(() -> random[0] != null);
        assertEquals(server.origin() + random[0].data.full, random[0].data.getFullUrl());
        final String placeId = random[0].data.id;
        assertTrue(server.attractions().stream().anyMatch(a -> a.id.equals(placeId)));
    }
}
