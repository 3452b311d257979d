package com.solnonix.selfie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;

import com.solnonix.selfie.data.volley.DBWrapper;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.DataManagerCallback.Result;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.tools.ImageLoader;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test setup: the stand-in server, fresh app singletons, and waiting on the main looper. */
public final class TestEnv {
    private static SelfieServer server;
    private static final Object OWNER = new Object();

    /**
     * Starts the stand-in server once (it sets selfie.server), drops DataManager's and DBWrapper's
     * singletons, and drops ImageLoader's handler: a load left waiting on an earlier test's main
     * looper would hold its one thread.
     */
    public static SelfieServer reset() {
        if (server == null) server = SelfieServer.start();
        try {
            Field loader = ImageLoader.class.getDeclaredField("mHandler");
            loader.setAccessible(true);
            loader.set(null, null);
            for (Class<?> c : new Class<?>[] {DataManager.class, DBWrapper.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return server;
    }

    /** Runs the main looper until done holds, failing after 20 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The picture that view shows, or null while it shows none. */
    public static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Gives the device a front camera (Robolectric's ShadowCamera). */
    public static void addFrontCamera() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    /** A login no earlier test used. */
    public static String newLogin() {
        return "user" + System.nanoTime() + "@example.com";
    }

    /** Makes a new user on the server and signs it in through DataManager, as the sign-in screen does. */
    public static SelfieServer.User signIn(String name) {
        SelfieServer.User user = server.addUser(name, newLogin(), "secret");
        final boolean[] done = new boolean[1];
        DataManager.sharedInstance(RuntimeEnvironment.getApplication()).login(user.login, "secret", new DataManagerCallback(OWNER) {
            @Override
            public void didFinishLogin(DataManager manager, String uid, Result result) {
                manager.getUser(uid, new DataManagerCallback(OWNER) {
                    @Override
                    public void didGetUser(DataManager m, com.solnonix.selfie.data.volley.model.User u, String userId, Result r) {
                        done[0] = true;
                    }
                });
            }
        });
        waitFor(() -> done[0]);
        return user;
    }
}
