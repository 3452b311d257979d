/*
 * Drives a MainActivity built by Robolectric against SelfieServer: the menu, the My Selfies and
 * public lists, paging, filters, Back, error display and the avatar upload. Each test resets the
 * singletons, usually signs a user in and adds selfies on the server. It then calls start, which
 * keeps the controller so the test can pause, resume or recreate the screen. Server answers arrive
 * on the main looper, so tests wait with TestEnv.waitFor or advance the clock with idleFor for
 * delayed work. listedIds reads the activity's cursor to compare what the list shows, row by row.
 */
package com.solnonix.selfie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManager.GameFilterType;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.ui.login.LoginActivityNew;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    SelfieServer server;
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        server = TestEnv.reset();
    }

    /**
     * setup runs the activity through create, start and resume. The controller is kept for the
     * later pause, resume and recreate calls.
     */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    static void idleFor(long ms) {
        // Advances the looper clock by ms, running the tasks posted with delays up to that point.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The ids of the selfies the list shows, in order. */
    static List<String> listedIds(MainActivity activity) {
        List<String> ids = new ArrayList<>();
        // Returns no ids while isNoSelfies holds, whatever rows the cursor still has.
        for (int i = 0; !activity.isNoSelfies() && i < activity.selfiesCursor.getCount(); i++)
            ids.add(Selfie.selfieFromCursor(activity.selfiesCursor, i).id);
        return ids;
    }

    /** Opens the filter pop-up over the list and taps one of its items. */
    static void pickFilter(MainActivity activity, int item) {
        activity.filterButton.performClick();
        // Gives the pop-up time to appear. While it is open, it takes the list's place.
        idleFor(100);
        View popUp = activity.containerView.findViewById(R.id.pop_up_menu);
        assertEquals(View.VISIBLE, popUp.getVisibility());
        assertEquals(View.GONE, activity.selfiesListView.getVisibility());
        popUp.findViewById(item).performClick();
    }

    static void pressBack(MainActivity activity) {
        activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void menuButtonShowsNamePointsAndFreshCounts() {
        SelfieServer.User user = TestEnv.signIn("Bea");
        MainActivity activity = start();
        // The selfie and its likes are added after start. The counts shown must therefore come
        // from the refresh that the menu click starts.
        SelfieServer.Selfie selfie = server.addSelfie(user, true);
        selfie.likedBy.add("fan1");
        selfie.likedBy.add("fan2");
        activity.contentView.findViewById(R.id.menu).performClick();
        // The menu click moves the pager to page 0. The idle lets the delayed work run before the
        // counts are awaited.
        idleFor(600);
        TestEnv.waitFor(() -> "2".equals(text(activity.menuView, R.id.likes))
                && "2".equals(text(activity.menuView, R.id.points)));
        assertEquals(0, activity.pager.getCurrentItem());
        assertEquals("Bea", text(activity.menuView, R.id.name));
        assertEquals("1", text(activity.menuView, R.id.selfies));
        // With no comments, the menu shows empty text rather than 0.
        assertEquals("", text(activity.menuView, R.id.comments));
    }

    @Test
    public void mySelfiesListsOwnSelfiesAndFiltersInGame() {
        SelfieServer.User user = TestEnv.signIn("Cid");
        String shared1 = server.addSelfie(user, true).id;
        server.addSelfie(user, false);
        String shared2 = server.addSelfie(user, true).id;
        MainActivity activity = start();
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        // All three of the user's selfies are listed, shared or not.
        TestEnv.waitFor(() -> listedIds(activity).size() == 3);
        assertEquals("My Selfies", activity.titleView.getText().toString());
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.filterButton.getVisibility());
        View firstRow = activity.selfiesListView.getChildAt(0);
        assertEquals("Cid", text(firstRow, R.id.name));
        // Newest first: shared2 was added last.
        assertEquals(shared2, listedIds(activity).get(0));

        pickFilter(activity, R.id.in_game);
        TestEnv.waitFor(() -> listedIds(activity).size() == 2);
        // In game keeps only the shared selfies, still newest first.
        assertEquals(List.of(shared2, shared1), listedIds(activity));
        assertEquals(View.VISIBLE, activity.selfiesListView.getVisibility());
        assertEquals(View.GONE, activity.containerView.findViewById(R.id.pop_up_menu).getVisibility());
        assertNotNull(activity.containerView.findViewById(R.id.blur_view).getBackground());
        // After the filter closes, the blur view keeps a background and the chosen item's text is
        // white, 0xffffffff.
        assertEquals(0xffffffff, ((TextView) activity.containerView.findViewById(R.id.in_game)).getCurrentTextColor());
    }

    @Test
    public void scrollingToTheWaitRowLoadsTheNextPages() {
        SelfieServer.User user = TestEnv.signIn("Dee");
        for (int i = 0; i < 12; i++) server.addSelfie(user, false);
        MainActivity activity = start();
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        // Twelve selfies come back as a first page of ten.
        TestEnv.waitFor(() -> listedIds(activity).size() == 10);
        ListView list = activity.selfiesListView;
        // The extra adapter row is the wait row that stands for further pages: 10 selfies plus 1.
        assertEquals(11, list.getAdapter().getCount());
        // Selecting the last row asks for the next page. The loop ends once pendingNextPage
        // clears, after at most three tries.
        for (int i = 0; i < 3 && activity.pendingNextPage; i++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            idleFor(100);
            TestEnv.waitFor(() -> !activity.loadingNextPage);
        }
        assertFalse(activity.pendingNextPage);
        assertEquals(12, listedIds(activity).size());
        // With nothing pending, the wait row is gone: 12 rows for 12 selfies.
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void publicFeedListsSharedSelfiesWithoutReportedOnesAndSortsByPopularity() {
        SelfieServer.User owner = server.addUser("Eve", TestEnv.newLogin(), "secret");
        SelfieServer.Selfie popular = server.addSelfie(owner, true);
        for (int i = 0; i < 50; i++) popular.likedBy.add("fan" + i);
        String hidden = server.addSelfie(owner, false).id;
        String reported = server.addSelfie(owner, true).id;
        String newest = server.addSelfie(owner, true).id;
        // The blacklist is set on the shared DataManager before the screen starts, and the
        // reported selfie must not be listed.
        DataManager.sharedInstance(RuntimeEnvironment.getApplication()).addToBlackList(reported);
        MainActivity activity = start();
        // The public feed opens without a sign-in and shows no sign-in banner.
        activity.menuView.findViewById(R.id.game).performClick();
        TestEnv.waitFor(() -> listedIds(activity).contains(newest));
        assertEquals("Public", activity.titleView.getText().toString());
        assertEquals(View.GONE, activity.contentView.findViewById(R.id.login).getVisibility());
        // The default order puts the newest shared selfie first. The hidden one is not shared and
        // must not appear.
        assertEquals(newest, listedIds(activity).get(0));
        assertTrue(listedIds(activity).contains(popular.id));
        assertFalse(listedIds(activity).contains(hidden));
        assertFalse(listedIds(activity).contains(reported));

        pickFilter(activity, R.id.by_popular);
        // Popular order puts the selfie with 50 likes first, and its row shows that count.
        TestEnv.waitFor(() -> listedIds(activity).get(0).equals(popular.id));
        idleFor(100);
        assertEquals("50", text(activity.selfiesListView.getChildAt(0), R.id.likes));
        assertEquals(GameFilterType.ByPopular, activity.gameFilterType);

        // scrolled to the end, the feed's last page comes back empty and the filter stays offered
        ListView list = activity.selfiesListView;
        // Up to 100 page requests are allowed, because the server is started only once and its
        // public feed may also hold selfies from earlier tests.
        for (int i = 0; i < 100 && activity.pendingNextPage; i++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            idleFor(100);
            TestEnv.waitFor(() -> !activity.loadingNextPage);
        }
        // The feed's last page came back empty, paging stopped, and the filter button is still
        // shown.
        assertFalse(activity.pendingNextPage);
        assertEquals(View.VISIBLE, activity.filterButton.getVisibility());
    }

    @Test
    public void myselfiesFilterOfThePublicFeedAsksASignedOutUserToSignIn() {
        server.addSelfie(server.addUser("Fay", TestEnv.newLogin(), "secret"), true);
        MainActivity activity = start();
        activity.menuView.findViewById(R.id.game).performClick();
        // Waits until the feed shows rows and the filter button is offered.
        TestEnv.waitFor(() -> !activity.isNoSelfies() && activity.filterButton.getVisibility() == View.VISIBLE);
        // Drops earlier starts so the next started activity is the one the filter causes.
        shadowOf(activity).clearNextStartedActivities();
        pickFilter(activity, R.id.my_selfies);
        // A signed-out user who picks My Selfies is sent to LoginActivityNew, and the filter stays
        // All.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(GameFilterType.All, activity.gameFilterType);
    }

    @Test
    public void tappingARowOpensTheSelfie() {
        SelfieServer.User user = TestEnv.signIn("Gus");
        String id = server.addSelfie(user, true).id;
        MainActivity activity = start();
        activity.contentView.findViewById(R.id.menu).performClick();
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        TestEnv.waitFor(() -> listedIds(activity).size() == 1);
        assertEquals("My Selfies", activity.titleView.getText().toString());
        // Paging to the menu and back must keep the section's title.
        activity.pager.setCurrentItem(0);
        activity.pager.setCurrentItem(1);
        idleFor(100);
        assertEquals("My Selfies", activity.titleView.getText().toString());
        ListView list = activity.selfiesListView;
        shadowOf(activity).clearNextStartedActivities();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelfieActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the section ordinal under selfie_section. The SelfieActivity built
        // from it shows the selfie by id, the section's title and its action buttons.
        assertEquals(MainActivity.Section.MySelfies.ordinal(), intent.getIntExtra("selfie_section", -1));
        SelfieActivity selfieActivity = Robolectric.buildActivity(SelfieActivity.class, intent).setup().get();
        assertEquals(id, selfieActivity.selfie.id);
        assertEquals(selfieActivity.getString(R.string.my_selfies), text(selfieActivity.getWindow().getDecorView(), R.id.title));
        assertEquals(View.VISIBLE, selfieActivity.findViewById(R.id.action_buttons).getVisibility());
    }

    @Test
    public void backWalksFromTheSectionToThePreviousOneThenTheMenuThenOut() {
        TestEnv.signIn("Hal");
        MainActivity activity = start();
        activity.menuView.findViewById(R.id.game).performClick();
        assertEquals(MainActivity.Section.Game, activity.curSection);
        // Back from Game returns to the previous section, Map, with its title and content page.
        pressBack(activity);
        assertEquals(MainActivity.Section.Map, activity.curSection);
        assertEquals("Location", activity.titleView.getText().toString());
        assertEquals(1, activity.pager.getCurrentItem());
        // From Map, Back first opens the menu page and does not yet finish the screen.
        pressBack(activity);
        assertEquals(0, activity.pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        // From the menu page, Back finishes the activity.
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backToMySelfiesAfterSigningOutLeavesNoEndlessWait() {
        TestEnv.signIn("Kim");
        MainActivity activity = start();
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        // Opening Game straight after My Selfies leaves My Selfies as the section that Back
        // returns to.
        activity.menuView.findViewById(R.id.game).performClick();
        // Waits until no progress dialog from the two loads is left showing.
        TestEnv.waitFor(() -> !progressShowing());
        activity.pager.setCurrentItem(0);
        activity.menuView.findViewById(R.id.options).performClick();
        IntentForResult settingsIntent = shadowOf(activity).getNextStartedActivityForResult();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent.intent).setup().get();
        // Signs out in settings and hands that screen's result code back to MainActivity, as the
        // real return would.
        settings.findViewById(R.id.logout).performClick();
        shadowOf(activity).receiveResult(settingsIntent.intent, shadowOf(settings).getResultCode(), null);
        // the user leaves the sign-in screen it opened and walks back
        controller.pause().resume();
        // Back now reaches My Selfies with nobody signed in. After a second of idle time, no
        // progress dialog may still be showing.
        pressBack(activity);
        assertEquals(MainActivity.Section.MySelfies, activity.curSection);
        idleFor(1000);
        assertFalse(progressShowing());
    }

    @Test
    public void aScreenRebuiltOnItsContentPageActsOnTheViewsItShows() {
        start();
        assertEquals(1, controller.get().pager.getCurrentItem());
        // Rebuilds the activity while it is on content page 1. Later checks go through the new
        // controller.get(), not the old instance.
        controller.recreate();
        MainActivity activity = controller.get();
        activity.menuView.findViewById(R.id.game).performClick();
        assertEquals("Public", activity.titleView.getText().toString());
        // The public section hides the sign-in banner and the buttons found in the rebuilt pager's
        // views.
        assertEquals(View.GONE, activity.pager.findViewById(R.id.login).getVisibility());
        assertEquals(View.GONE, activity.pager.findViewById(R.id.btns).getVisibility());
    }

    /**
     * Only the latest dialog is checked, so a progress dialog covered by a later dialog would not
     * count.
     */
    static boolean progressShowing() {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    @Test
    public void failedMySelfiesShowsTheErrorAndTheEmptyListOpensTheMap() {
        TestEnv.signIn("Ivy");
        MainActivity activity = start();
        // The next My Selfies request is answered with 500.
        server.failNext("/api/users/self/selfies", 500);
        activity.menuView.findViewById(R.id.my_selfies).performClick();
        TestEnv.waitFor(() -> !activity.loadingNextPage);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The failure shows an alert with this title and the generic server-error message.
        assertEquals("Failed to get your selfies", shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.server_error_occurred), shadowOf(dialog).getMessage().toString());
        View empty = activity.containerView.findViewById(R.id.emptylist);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // Tapping the empty-list placeholder switches to the map section.
        empty.performClick();
        assertEquals(MainActivity.Section.Map, activity.curSection);
        assertNotNull(activity.mapView);
    }

    @Test
    public void aNewLocalAvatarIsUploadedOnceAndShownFromTheServer() throws Exception {
        SelfieServer.User user = TestEnv.signIn("Jo");
        MainActivity activity = start();
        DataManager dataManager = activity.dataManager;
        // what the settings screen leaves behind when a new photo is picked
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A solid red fill lets the shown picture be checked by its centre pixel.
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(dataManager.avatarImagePath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Marks the avatar as changed. The resume below then starts its upload.
        dataManager.setAvatarImageWasUpdated();
        controller.pause().resume();
        // the resumed screen's own user reload may bring the avatar back before the upload's answer
        TestEnv.waitFor(() -> dataManager.isAvatarUploaded() && dataManager.getCurrentUser().avatar != null);
        String uploaded = server.user(user.login).avatarImage;
        assertNotNull(uploaded);
        // The avatar's mid-size URL names the local file that ImageLoader writes after downloading
        // it.
        File fromServer = new File(ImageLoader.imagePath(activity, dataManager.getCurrentUser().avatar.getMidUrl()));
        TestEnv.waitFor(() -> fromServer.exists() && TestEnv.shown(activity.profileImageView) != null);
        Bitmap shown = TestEnv.shown(activity.profileImageView);
        // Red above 200 rather than exactly 255, since JPEG compression shifts the colours a
        // little.
        assertTrue(Color.red(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 200);
        // A second resume must not upload again, so the server keeps the same avatar name.
        controller.pause().resume();
        idleFor(1000);
        assertEquals(uploaded, server.user(user.login).avatarImage);
    }
}
