/*
 * Robolectric tests drive SettingsActivity, opened from MainActivity's menu, against a stub
 * SelfieServer. They check that profile edits, avatar changes, logout, help slides and web pages
 * reach the server or the right screen. Each test starts from setUp, which resets the environment
 * and signs in Ann, then calls openSettings. That helper builds MainActivity once into the shared
 * field main and records the started intent in settingsIntent, so a test can later hand the
 * settings result back to MainActivity. The done helper taps Done and requires RESULT_DONE, after
 * which tests read server state straight off the stub's User record.
 */
package com.solnonix.selfie.ui;

import static com.solnonix.selfie.TestEnv.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.preferences.HelpSlidesPreference;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.ui.login.LoginActivityNew;
import com.solnonix.selfie.ui.login.SignInTest;
import com.solnonix.selfie.view.EmptyView;
import com.solnonix.selfie.view.ListEditableItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Replaced by TestEnv.reset in every setUp; tests read and change its users and images
     * directly instead of going through the app.
     */
    SelfieServer server;
    SelfieServer.User user;
    /**
     * Built lazily by openSettings and then kept for the test, so a test that builds MainActivity
     * itself first (the logout test) has openSettings reuse that same instance.
     */
    ActivityController<MainActivity> main;
    /**
     * Recorded by openSettings; tests pass its intent back through receiveResult so MainActivity
     * handles the settings result as if the screen had returned to it.
     */
    IntentForResult settingsIntent;

    @Before
    public void setUp() {
        // Reset comes first so the signed-in user belongs to the fresh server; user is the
        // stub-side record, letting assertions check saved data without a network call.
        server = TestEnv.reset();
        user = TestEnv.signIn("Ann");
    }

    /** Opens the menu's options the way a user does and starts the screen it asked for. */
    SettingsActivity openSettings() {
        // Reuses main when already built, so a test keeps one MainActivity and its data manager
        // across opens.
        if (main == null) main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().menuView.findViewById(R.id.options).performClick();
        // The menu starts settings for a result; SettingsActivity is built with that exact intent,
        // so it sees whatever extras MainActivity put on it.
        settingsIntent = shadowOf(main.get()).getNextStartedActivityForResult();
        return Robolectric.buildActivity(SettingsActivity.class, settingsIntent.intent).setup().get();
    }

    /**
     * Server-side assertions made after this call rely on the save having completed by the time
     * the screen finishes with RESULT_DONE.
     */
    void done(SettingsActivity settings) {
        settings.findViewById(R.id.done_button).performClick();
        waitFor(settings::isFinishing);
        assertEquals(SettingsActivity.RESULT_DONE, shadowOf(settings).getResultCode());
    }

    /**
     * A non-ImageView, or an ImageView for which TestEnv.shown gives null, counts as not showing a
     * picture.
     */
    static boolean showsPicture(View view) {
        return view instanceof ImageView && TestEnv.shown((ImageView) view) != null;
    }

    @Test
    public void profileEditIsSavedOnTheServer() {
        SettingsActivity settings = openSettings();
        EditText name = ((ListEditableItemView) settings.findViewById(R.id.name)).getEditText();
        EditText email = ((ListEditableItemView) settings.findViewById(R.id.email)).getEditText();
        assertEquals("Ann", name.getText().toString());
        assertEquals(user.login, email.getText().toString());
        // Email is the login and read-only: tapping it raises a notice dialog instead of editing,
        // and the dialog is dismissed before going on.
        email.performClick();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.yout_cant_edit_this_field), shadowOf(notice).getMessage().toString());
        notice.dismiss();
        // Surrounding spaces check trimming: "  Ann Lee " must reach the server as "Ann Lee".
        name.setText("  Ann Lee ");
        done(settings);
        assertEquals("Ann Lee", user.name);
        assertEquals(user.login, user.email);
    }

    @Test
    public void avatarFromTheGalleryIsUploadedAndShownInTheMenu() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.add_photo).performClick();
        // The pop-up menu sits over a blurred snapshot; waiting for a BitmapDrawable background
        // ensures the blur is in place before the menu's visibility is checked.
        waitFor(() -> settings.findViewById(R.id.blur_view).getBackground() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.pop_up_menu).getVisibility());
        settings.findViewById(R.id.take_from_picutre_library).performClick();
        IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A real JPEG taken from the stub's third attraction lets the upload be compared byte for
        // byte.
        byte[] jpeg = server.imageBytes(server.attractions().get(2).images.get(0));
        File picked = new File(settings.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg);
        // Simulates the gallery answering OK with a file Uri for the picked image.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        done(settings);
        // The server holds exactly the picked bytes, so this path uploads the file as is.
        assertArrayEquals(jpeg, server.imageBytes(user.avatarImage));

        // Delivering the result between pause and resume follows the Android order in which
        // onActivityResult runs before onResume; MainActivity then reloads the user and its avatar
        // URL.
        main.pause();
        shadowOf(main.get()).receiveResult(settingsIntent.intent, SettingsActivity.RESULT_DONE, null);
        main.resume();
        String url = main.get().dataManager.getCurrentUser().avatar.getMidUrl();
        // The mid-size avatar URL has the form /images/<avatarImage>_mid.jpg.
        assertTrue(url.endsWith("/images/" + user.avatarImage + "_mid.jpg"));
        waitFor(() -> showsPicture(main.get().profileImageView));
        // The shown avatar must also be cached on disk at ImageLoader.imagePath for that URL.
        assertTrue(new File(ImageLoader.imagePath(settings, url)).exists());
    }

    /** Opens the add-photo menu, taps Camera and returns the camera's intent. */
    static Intent takeFromCamera(SettingsActivity settings) {
        settings.findViewById(R.id.add_photo).performClick();
        // Idling lets the pop-up menu finish showing before Camera is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.take_from_camera).performClick();
        return shadowOf(settings).getNextStartedActivityForResult().intent;
    }

    @Test
    public void avatarFromTheCameraIsSavedWhileTheServerKeepsTheOldPicture() throws Exception {
        // A known old avatar lets the test tell when the upload changes user.avatarImage.
        String old = server.attractions().get(2).images.get(0);
        user.avatarImage = old;
        SettingsActivity settings = openSettings();
        Intent shot = takeFromCamera(settings);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The camera is expected to write to the EXTRA_OUTPUT Uri; deleting that file first makes
        // the first OK arrive with nothing to read.
        File out = new File(shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT).getPath());
        out.delete();
        // The camera app answers OK without having written the picture.
        shadowOf(settings).receiveResult(shot, Activity.RESULT_OK, null);
        // A missing file gives a toast and keeps the screen open instead of finishing.
        assertEquals("Failed to read image", ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        shot = takeFromCamera(settings);
        // The second attempt writes a different image to the same output path before answering OK.
        Files.write(out.toPath(), server.imageBytes(server.attractions().get(2).images.get(1)));
        shadowOf(settings).receiveResult(shot, Activity.RESULT_OK, null);
        // The accepted shot is stored at settings.profilePath.
        assertTrue(new File(settings.profilePath).exists());

        // The server takes the upload, then goes on answering with the old picture.
        settings.findViewById(R.id.done_button).performClick();
        // Manual poll with a 20 s deadline. Idling and checking happen inside a block synchronized
        // on server, so code that also locks server cannot run between the check and the reset to
        // old.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            synchronized (server) {
                shadowOf(Looper.getMainLooper()).idle();
                // Any change of avatarImage means the upload has landed; putting old back makes
                // later reads return the old picture.
                if (!old.equals(user.avatarImage)) {
                    user.avatarImage = old;
                    break;
                }
            }
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        waitFor(() -> {
            // Each poll advances the main looper by 500 ms, so delayed tasks posted on it get
            // their turn until the screen finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return settings.isFinishing();
        });
        assertEquals(SettingsActivity.RESULT_DONE, shadowOf(settings).getResultCode());
        // No progress dialog may be left showing once settings has finished.
        assertFalse(SignInTest.busy());
    }

    @Test
    public void avatarFromAnOwnSelfieIsCroppedAroundTheFace() throws Exception {
        // Paints a 480x360 blue frame with a skin-coloured disc of radius 50 centred at (300,160).
        // The frame's centre (240,180) lies about 63 px away, outside the disc, so only a crop
        // centred on the disc passes the pixel checks below.
        Bitmap selfie = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(selfie);
        canvas.drawColor(Color.rgb(40, 60, 160));
        Paint skin = new Paint();
        skin.setColor(Color.rgb(225, 170, 140));
        canvas.drawCircle(300, 160, 50, skin);
        Context app = RuntimeEnvironment.getApplication();
        // Saves the JPEG at quality 95 at ImageLoader.imagePath under the name NewsSelfie.jpg,
        // then uploads a selfie for the third attraction.
        try (FileOutputStream out = new FileOutputStream(ImageLoader.imagePath(app, "NewsSelfie.jpg"))) {
            selfie.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // A one-element array lets the anonymous callback flag completion to the waiting lambda.
        boolean[] uploaded = new boolean[1];
        DataManager.sharedInstance(app).uploadSelfie(server.attractions().get(2).id, new DataManagerCallback(this) {
            @Override
            public void didUploadedSelfie(DataManager dm, com.solnonix.selfie.data.volley.model.Selfie s, Result r) {
                uploaded[0] = true;
            }
        });
        waitFor(() -> uploaded[0]);

        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.add_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.take_from_my_selfies).performClick();
        ListView list = settings.findViewById(R.id.my_selfies_list);
        // Waits until the picker's first row shows a loaded picture in its first cell, then taps
        // that cell.
        waitFor(() -> list.getChildCount() > 0 && showsPicture(((ViewGroup) list.getChildAt(0)).getChildAt(0)));
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
        // Picking a selfie closes the selfies layout.
        assertEquals(View.GONE, settings.findViewById(R.id.my_selfies_layout).getVisibility());

        File profile = new File(settings.profilePath);
        Bitmap avatar = BitmapFactory.decodeFile(profile.getPath());
        // The crop must be square and about 200 px wide, within ±6. Its centre must be
        // red-dominant (skin red is 225), while its corner must stay blue (background blue is
        // 160).
        assertEquals(avatar.getWidth(), avatar.getHeight());
        assertEquals(200, avatar.getWidth(), 6);
        assertTrue(Color.red(avatar.getPixel(100, 100)) > 180);
        assertTrue(Color.blue(avatar.getPixel(5, 5)) > 120);
        done(settings);
        // The stored profile file is what reaches the server, byte for byte.
        assertArrayEquals(Files.readAllBytes(profile.toPath()), server.imageBytes(user.avatarImage));
    }

    @Test
    public void avatarPickerKeepsItsRowsWhileTheNextPagesLoad() {
        // Adds thirteen selfies so the picker needs more than one page; the wait below ends once
        // the adapter reports 7 rows.
        for (int i = 0; i < 13; i++) server.addSelfie(user, false);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.add_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.take_from_my_selfies).performClick();
        ListView list = settings.findViewById(R.id.my_selfies_list);
        waitFor(() -> list.getChildCount() > 0);
        // after every layout, each selfie row on screen still shows its first selfie
        boolean[] blankRow = new boolean[1];
        // Checked on every layout pass, so a row that goes blank even briefly while a page loads
        // is caught, even if it is filled again later.
        list.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // EmptyView rows are skipped; every other row must keep its first cell visible.
                if (!(row instanceof EmptyView) && ((ViewGroup) row).getChildAt(0).getVisibility() != View.VISIBLE)
                    blankRow[0] = true;
            }
        });
        waitFor(() -> {
            // Each poll selects the last row, scrolling to the end so the next page is requested,
            // until 7 rows exist.
            list.setSelection(list.getAdapter().getCount() - 1);
            return list.getAdapter().getCount() == 7;
        });
        assertFalse(blankRow[0]);
    }

    @Test
    public void removedAvatarIsDeletedOnTheServerOnDone() {
        // Starts with an avatar so removal has something to delete.
        user.avatarImage = server.attractions().get(2).images.get(0);
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.add_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.remove_avatar).performClick();
        // Remove hides the pop-up menu at once, while the deletion on the server only happens
        // after Done.
        assertEquals(View.GONE, settings.findViewById(R.id.pop_up_menu).getVisibility());
        done(settings);
        assertNull(user.avatarImage);
    }

    @Test
    public void logoutReturnsToSignInWithTheCacheCleared() {
        server.addSelfie(user, false);
        // Built here rather than in openSettings, so openSettings reuses this instance and its
        // data manager.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        // Loads My selfies first so there is a cache for logout to clear.
        waitFor(() -> MainScreenTest.listedIds(activity).size() == 1);
        activity.contentView.findViewById(R.id.menu).performClick();
        SettingsActivity settings = openSettings();
        // Keeps the data manager from before logout so its state can be checked afterwards.
        DataManager dm = activity.dataManager;
        settings.findViewById(R.id.logout).performClick();
        // Logout finishes the screen at once, with no wait, and sets RESULT_EXIT.
        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.RESULT_EXIT, shadowOf(settings).getResultCode());

        // Handing RESULT_EXIT back to MainActivity must clear user, cookie and cached selfies and
        // start LoginActivityNew.
        shadowOf(main.get()).receiveResult(settingsIntent.intent, shadowOf(settings).getResultCode(), null);
        assertNull(dm.getCurrentUser());
        assertNull(dm.getCookie());
        assertNull(dm.getCachedMySelfies());
        assertEquals(LoginActivityNew.class.getName(),
                shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        // After resume, the main screen shows its login view and an empty selfies list.
        main.pause().resume();
        assertEquals(View.VISIBLE, activity.contentView.findViewById(R.id.login).getVisibility());
        assertEquals(0, activity.selfiesListView.getAdapter().getCount());
    }

    @Test
    public void helpSlidesAreShownOnceToTheEndAndRemembered() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.how_to_use).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        HelpSlidesActivity slides = Robolectric.buildActivity(HelpSlidesActivity.class, intent).setup().get();
        // The preference is still unset when the slides are opened from settings.
        assertFalse(new HelpSlidesPreference(slides).isSlidesShown());
        // With N slides the loop taps Next N-1 times, each tap advancing one slide, so the button
        // reads Done on the last slide.
        for (int i = 1; i < slides.slides.getChildCount(); i++) {
            assertEquals("Next", slides.doneButton.getText().toString());
            slides.doneButton.performClick();
            assertEquals(i, slides.slides.getDisplayedChild());
        }
        assertEquals("Done", slides.doneButton.getText().toString());
        slides.doneButton.performClick();
        assertTrue(slides.isFinishing());
        assertTrue(new HelpSlidesPreference(slides).isSlidesShown());

        // A second run with the same intent can be left at once through Skip all.
        HelpSlidesActivity again = Robolectric.buildActivity(HelpSlidesActivity.class, intent).setup().get();
        again.findViewById(R.id.skip_all).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsPagesOpenTheServersUrls() {
        SettingsActivity settings = openSettings();
        // Parallel arrays: index i pairs a settings row with the server path its WebActivity must
        // load.
        int[] items = {R.id.term_of_use, R.id.privacy_policy, R.id.wall_of_fame};
        String[] paths = {"/terms", "/privacy", "/wall_of_fame"};
        for (int i = 0; i < items.length; i++) {
            settings.findViewById(items[i]).performClick();
            Intent intent = shadowOf(settings).getNextStartedActivity();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            String url = server.origin() + paths[i];
            // The started intent builds a fresh WebActivity, whose web view must load
            // server.origin() plus that path.
            waitFor(() -> url.equals(shadowOf(web.webView).getLastLoadedUrl()));
        }
    }
}
