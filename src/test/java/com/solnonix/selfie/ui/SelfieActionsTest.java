/*
 * Robolectric tests of what a signed-in user does to selfies: commenting, publishing, deleting,
 * opening the place's wiki, liking, reporting and counting views. setUp resets the stub server and
 * signs in one user; openList and openMySelfie reach the screens through the app's menu, as a user
 * would. The checks read both the stub server's records and DataManager's cache, and dialogs are
 * matched by their message text through showsMessage. Some tests make the server refuse a request
 * with failNext to check that the app rolls back or reports the error.
 */
package com.solnonix.selfie.ui;

import static com.solnonix.selfie.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solnonix.selfie.StartApp;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.stubserver.SelfieServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SelfieActionsTest {
    /**
     * The stub server for this test; selfies are added to it and its records checked after each
     * action.
     */
    SelfieServer server;
    /**
     * The signed-in user, owner of the selfies added with addSelfie(me, ...).
     */
    SelfieServer.User me;

    @Before
    public void setUp() {
        server = TestEnv.reset();
        me = TestEnv.signIn("Ann");
    }

    /** Launches the app and opens My Selfies or Public from the menu; returns it once a row shows. */
    MainActivity openList(int menuItem) throws Exception {
        // The menu item id chooses the list; the wait needs both the list view and at least one
        // row.
        MainActivity main = (MainActivity) StartApp.launch();
        main.menuView.findViewById(menuItem).performClick();
        waitFor(() -> main.selfiesListView != null && main.selfiesListView.getChildCount() > 0);
        return main;
    }

    /** Opens the first row of My Selfies on its own screen. */
    ActivityController<SelfieActivity> openMySelfie() throws Exception {
        MainActivity main = openList(R.id.my_selfies);
        // The first row opens SelfieActivity without a result; setup runs it through create, start
        // and resume.
        main.selfiesListView.performItemClick(main.selfiesListView.getChildAt(0), 0, 0);
        return Robolectric.buildActivity(SelfieActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static String message(AlertDialog dialog) {
        // Reads the dialog's standard android.R.id.message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static boolean showsMessage(String text) {
        // False while there is no dialog or it is closed, so it can be polled with waitFor.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && message(dialog).equals(text);
    }

    @Test
    public void commentIsRefusedWhenEmptyThenSentAndListed() throws Exception {
        SelfieServer.Selfie s = server.addSelfie(me, true);
        ActivityController<SelfieActivity> selfieScreen = openMySelfie();
        // The message button starts CommentActivity; the selfie screen is paused and stopped, as
        // when another screen covers it.
        selfieScreen.get().findViewById(R.id.message_button).performClick();
        Intent intent = shadowOf(selfieScreen.get()).getNextStartedActivity();
        selfieScreen.pause().stop();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();

        // Done with an empty text shows a dialog instead of sending.
        comment.findViewById(R.id.done_button).performClick();
        assertTrue(showsMessage("The message is empty."));
        ((EditText) comment.findViewById(R.id.message)).setText("Nice view");
        comment.findViewById(R.id.done_button).performClick();
        // The screen finishes once the comment is sent; the server then holds it and the cached
        // selfie counts one comment.
        waitFor(comment::isFinishing);
        assertEquals("Nice view", s.comments.get(0).text);
        DataManager dm = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
        assertEquals(1L, (long) dm.getCachedSelfie(s.id).comments);

        // Bringing the selfie screen back reloads its list; the new comment is the item at
        // position 1 of two.
        selfieScreen.restart().start().resume();
        SelfieActivity activity = selfieScreen.get();
        waitFor(() -> activity.selfieListAdapter.getCount() == 2);
        View row = activity.selfieListAdapter.getView(1, null, activity.findViewById(R.id.listview));
        assertEquals("Nice view", ((TextView) row.findViewById(R.id.message)).getText().toString());
        assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void publishAsksForEmailFirstThenPublishesOnReturn() throws Exception {
        SelfieServer.Selfie s = server.addSelfie(me, false);
        // Clears the email on the server's user; the wait makes sure DataManager's current user
        // has loaded without it.
        me.email = null;
        ActivityController<SelfieActivity> selfieScreen = openMySelfie();
        DataManager dm = DataManager.sharedInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> dm.getCurrentUser().email == null);

        // The publish button first requires an email, so it shows a toast and opens Settings
        // instead of publishing.
        selfieScreen.get().findViewById(R.id.instagram_button).performClick();
        assertEquals("Please fill in your email first", ShadowToast.getTextOfLatestToast());
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(selfieScreen.get()).getNextStartedActivity().getComponent().getClassName());
        // the email is saved in Settings (that screen's own job); the user comes back
        me.email = "ann@example.com";
        // A full stop-and-return cycle, as when coming back from Settings; on resume the screen
        // publishes and reports success.
        selfieScreen.pause().stop().restart().start().resume();
        waitFor(() -> showsMessage("Selfie have been successfully published to public."));
        assertTrue(s.shared);
    }

    @Test
    public void deleteAfterConfirmRemovesTheSelfieAndClosesTheScreen() throws Exception {
        SelfieServer.Selfie s = server.addSelfie(me, false);
        SelfieActivity activity = openMySelfie().get();
        // Delete asks first; only the positive button sends it.
        activity.findViewById(R.id.trash_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete this selfie?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
        // After the delete both the server and DataManager's cache have lost the selfie.
        assertFalse(server.selfies().contains(s));
        assertNull(DataManager.sharedInstance(activity).getCachedSelfie(s.id));
    }

    @Test
    public void wikiOpensThePlacesPage() throws Exception {
        server.addSelfie(me, false);
        SelfieActivity activity = openMySelfie().get();
        activity.findViewById(R.id.wiki_button).performClick();
        // The wiki screen may start after other work, so the wait peeks without taking the intent
        // and checks which screen it is.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null
                && shadowOf(activity).peekNextStartedActivity().getComponent().getClassName().equals(WikiActivity.class.getName()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        WikiActivity wiki = Robolectric.buildActivity(WikiActivity.class, intent).setup().get();
        // The place name's space becomes an underscore in the page path.
        assertEquals(server.origin() + "/wiki/Eiffel_Tower",
                shadowOf((WebView) wiki.findViewById(R.id.wv_wiki)).getLastLoadedUrl());
    }

    @Test
    public void likeShowsAtOnceAndRollsBackWhenRefused() throws Exception {
        // A public selfie by another user, so it appears in the public feed opened below.
        SelfieServer.Selfie s = server.addSelfie(server.addUser("Bob", TestEnv.newLogin(), "x"), true);
        View row = openList(R.id.game).selfiesListView.getChildAt(0);
        TextView likes = row.findViewById(R.id.likes);
        // The next request to this selfie's likes path returns 500.
        server.failNext("/api/selfie/" + s.id + "/likes", 500);
        // The count shows 1 right away, before the server answers; after the error dialog it goes
        // back to empty and the server holds no like.
        row.findViewById(R.id.likes_layout).performClick();
        assertEquals("1", likes.getText().toString());
        waitFor(() -> showsMessage("A server error occurred"));
        assertEquals("", likes.getText().toString());
        assertTrue(s.likedBy.isEmpty());

        // The second click is not refused, so the server records this user's like.
        row.findViewById(R.id.likes_layout).performClick();
        assertEquals("1", likes.getText().toString());
        waitFor(() -> s.likedBy.contains(me.id));
    }

    @Test
    public void reportSendsTheReasonAndHidesTheSelfie() throws Exception {
        SelfieServer.Selfie s = server.addSelfie(server.addUser("Bob", TestEnv.newLogin(), "x"), true);
        MainActivity main = openList(R.id.game);
        // The report button opens a dialog listing reasons.
        main.selfiesListView.getChildAt(0).findViewById(R.id.report).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        // The list item at index 1 is "Nudity" and is sent as reason 2, one more than its index.
        assertEquals("Nudity", reasons.getListView().getAdapter().getItem(1));
        shadowOf(reasons).clickOnItem(1);
        waitFor(() -> showsMessage("Report has been sent, thank you."));
        SelfieServer.Report report = server.reports().get(server.reports().size() - 1);
        assertEquals(2, report.reason);
        assertEquals(s, report.selfie);
        // Confirming the thank-you dialog hides the selfie: either the list is empty or its first
        // row is another selfie.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the server's feed holds other tests' selfies too
        waitFor(() -> main.isNoSelfies() || !s.id.equals(Selfie.selfieFromCursor(main.selfiesCursor, 0).id));
    }

    @Test
    public void publicFeedCountsAView() throws Exception {
        // Opening the public feed counts a view: the row shows "1" and the server's count becomes
        // 1.
        SelfieServer.Selfie s = server.addSelfie(server.addUser("Bob", TestEnv.newLogin(), "x"), true);
        TextView views = openList(R.id.game).selfiesListView.getChildAt(0).findViewById(R.id.views);
        waitFor(() -> "1".equals(views.getText().toString()));
        assertEquals(1, s.views);
    }
}
