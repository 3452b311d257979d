/*
 * Robolectric tests of the selfie pipeline: the camera fed with fake preview frames, the cut-out
 * of the person, the composed picture kept on the server, retaking, stamp editing, a background of
 * the user's own and the first-run hint. setUp resets the server, adds a front camera and marks
 * the after-start camera as shown, so launching the app never opens the camera by itself.
 * takeSelfie drives the camera with NV21 frames from SelfiePictures through ShadowCamera: a bare
 * wall, then a person, then the shot. handBack passes a finished screen's result to its caller and
 * returns the intent the caller starts next, which chains screens in the order the app needs
 * without real navigation. Pixel checks go through near, which allows a summed channel difference
 * under 60.
 */
package com.solnonix.selfie.ui;

import static com.solnonix.selfie.ui.SelfiePictures.FACE_X;
import static com.solnonix.selfie.ui.SelfiePictures.FACE_Y;
import static com.solnonix.selfie.ui.SelfiePictures.SHIRT;
import static com.solnonix.selfie.ui.SelfiePictures.SHIRT_Y;
import static com.solnonix.selfie.ui.SelfiePictures.SKIN;
import static com.solnonix.selfie.ui.SelfiePictures.WALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnonix.selfie.StartApp;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.ui.edit.EditPhotoActivity;
import com.solnonix.selfie.ui.hint.HintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class SelfieTest {
    /**
     * The stub server for this test; its places, photos and saved selfies are read to check the
     * results.
     */
    SelfieServer server;

    @Before
    public void setUp() {
        server = TestEnv.reset();
        TestEnv.addFrontCamera();
        // Stops the app from opening the camera by itself at launch, which would otherwise add an
        // unexpected started screen.
        MainActivity.setDidShowCameraAfterStart(RuntimeEnvironment.getApplication());
    }

    @Test
    public void selfieFromAPlacePhotoIsKeptOnTheServerWithTheComposedPicture() {
        SelfieServer.User user = TestEnv.signIn("Ann");
        // Opens the place on its photo at index 0, which becomes the selfie's background.
        AttractionActivity place = openPlace("Eiffel Tower", 0);
        place.findViewById(R.id.take_selfie).performClick();
        Intent cameraIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        CameraActivity camera = takeSelfie(cameraIntent);
        // Handing the camera's result back makes the place screen start ResultActivity; its intent
        // is returned.
        Intent resultIntent = handBack(place, cameraIntent, camera);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        // The count before saving, so the new selfie is the one at this index.
        int selfies = server.selfies().size();
        result.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(result::isFinishing);
        // Handing ResultActivity's result back makes the place screen finish with RESULT_OK.
        handBack(place, resultIntent, result);
        assertTrue(place.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(place).getResultCode());

        assertEquals(selfies + 1, server.selfies().size());
        SelfieServer.Selfie selfie = server.selfies().get(selfies);
        assertEquals(user.id, selfie.owner.id);
        assertEquals(place.attraction.id, selfie.location);
        byte[] jpeg = server.imageBytes(selfie.image);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The corner shows the place photo and the face row shows skin, so the person was composed
        // over the photo.
        assertNear(Color.BLUE, picture.getPixel(3, 3));
        // Scales the face row from the 640-high picture to the saved height, e.g. 230 * 1280 / 640
        // = 460 for a 1280-high picture.
        assertNear(SKIN, picture.getPixel(picture.getWidth() / 2, FACE_Y * picture.getHeight() / 640));
    }

    /** A screen wider than the 3:4 person: the person covers its width, even in scale, cut at top and bottom. */
    @Test
    @Config(qualifiers = "w480dp-h500dp")
    public void personKeepsTheirShapeOnAWideScreen() {
        AttractionActivity place = openPlace("Louvre", 0);
        place.findViewById(R.id.take_selfie).performClick();
        CameraActivity camera = takeSelfie(shadowOf(place).getNextStartedActivityForResult().intent);
        Bitmap picture = BitmapFactory.decodeFile(CameraActivity.getOutImagePath(camera));
        // Example: a 960-wide picture gives scale 2, so the person is 1280 high; with a 1000-high
        // picture top is (1000 - 1280) / 2 = -140, cropped above and below.
        float scale = picture.getWidth() / 480f;
        float top = (picture.getHeight() - 640 * scale) / 2;
        assertTrue(top < 0);
        // 10 px inside the top of the face
        assertNear(SKIN, picture.getPixel((int) (FACE_X * scale), (int) (top + (FACE_Y - 50) * scale)));
    }

    @Test
    public void cutOutKeepsThePersonAndMakesTheWallTransparent() throws Exception {
        TestEnv.signIn("Ben");
        // The menu's take-selfie item is pressed only after the places have loaded.
        MainActivity main = (MainActivity) StartApp.launch();
        TestEnv.waitFor(() -> main.attractions != null);
        main.menuView.findViewById(R.id.take_selfie).performClick();
        Intent cameraIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        // The place the menu put in the camera intent, kept to check it is not the one used in the
        // end.
        String picked = Json.fromJson(cameraIntent.getStringExtra("extra_attraction"), Attraction.class).id;
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // the camera shows the server's random place; pulls bring others until it is neither that nor the menu's pick
        TestEnv.waitFor(() -> camera.mAttractionId != null && camera.mAttractionId.equals(placeShown(camera.bgImageView)));
        // The first random place, kept to check a refused pull does not change it.
        String first = camera.mAttractionId;
        // a pull the server refuses ends the spinner and the wait dialog and keeps the place
        server.failNext("/api/get_random_attraction", 500);
        pull(camera.mSwipeContainer);
        // The wait dialog is up while the refused request runs.
        assertTrue(camera.progressDialog.isShowing());
        TestEnv.waitFor(() -> !camera.mSwipeContainer.isRefreshing() && !camera.progressDialog.isShowing());
        assertEquals(first, camera.mAttractionId);
        // Up to 30 pulls, each bringing a new random place and waiting until its picture shows;
        // the loop stops once the place is neither the first nor the menu's pick.
        for (int i = 0; i < 30 && (camera.mAttractionId.equals(first) || camera.mAttractionId.equals(picked)); i++) {
            pull(camera.mSwipeContainer);
            TestEnv.waitFor(() -> !camera.mSwipeContainer.isRefreshing() && camera.mAttractionId.equals(placeShown(camera.bgImageView)));
        }
        String shown = camera.mAttractionId;
        assertNotEquals(first, shown);
        assertNotEquals(picked, shown);
        // Takes the selfie on the camera already open, keeping the place chosen by the pulls.
        takeSelfie(camera);

        // The frame is the full shot and the cut is the extracted person with a transparent
        // background.
        Bitmap frame = BitmapFactory.decodeFile(ImageLoader.imagePath(camera, CameraActivity.SELFIE_PHOTO_FILE));
        Bitmap cut = BitmapFactory.decodeFile(ImageLoader.imagePath(camera, CameraActivity.EXTRACTED_SELFIE_FILE));
        // The wall at x 60 on the shirt row is in the shot but transparent in the cut.
        assertNear(WALL, frame.getPixel(60, SHIRT_Y));
        assertEquals(0, Color.alpha(cut.getPixel(60, SHIRT_Y)));
        // FACE_X - 68 is 172, 8 px left of the face circle, whose radius is 60, so that point must
        // be transparent too.
        assertEquals(0, Color.alpha(cut.getPixel(FACE_X - 68, FACE_Y)));
        assertEquals(0, Color.alpha(cut.getPixel(3, 3)));
        // The face centre and the shirt stay opaque and keep their colours.
        assertEquals(255, Color.alpha(cut.getPixel(FACE_X, FACE_Y)));
        assertNear(SKIN, cut.getPixel(FACE_X, FACE_Y));
        assertEquals(255, Color.alpha(cut.getPixel(FACE_X, SHIRT_Y)));
        assertNear(SHIRT, cut.getPixel(FACE_X, SHIRT_Y));
        Intent resultIntent = handBack(main, cameraIntent, camera);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        result.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(result::isFinishing);
        // The saved selfie's location is the place shown behind the camera, not the menu's pick.
        assertEquals(shown, server.selfies().get(server.selfies().size() - 1).location);
    }

    @Test
    public void retakeReopensTheCameraOnTheSamePhoto() throws Exception {
        // Opens the place on its photo at index 1, which the camera must show again after the
        // retake.
        AttractionActivity place = openPlace("Eiffel Tower", 1);
        place.findViewById(R.id.take_selfie).performClick();
        Intent cameraIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        // The camera's picture, as a shot leaves it.
        savePicture(SelfiePictures.person(), CameraActivity.getOutImagePath(place));
        // The saved person picture and RESULT_OK stand for a shot, so the place screen starts
        // ResultActivity next.
        shadowOf(place).receiveResult(cameraIntent, Activity.RESULT_OK, null);
        Intent resultIntent = shadowOf(place).getNextStartedActivityForResult().intent;
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        result.findViewById(R.id.btn_retake_photo).performClick();
        assertTrue(result.isFinishing());

        // Handing back a retake makes the place screen start the camera again and stay open.
        Intent again = handBack(place, resultIntent, result);
        assertEquals(CameraActivity.class.getName(), again.getComponent().getClassName());
        assertFalse(place.isFinishing());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, again).setup().get();
        TestEnv.waitFor(() -> TestEnv.shown(camera.bgImageView) != null);
        // The camera background is again photo 1, whose corner the test expects to be cyan.
        assertNear(Color.CYAN, TestEnv.shown(camera.bgImageView).getPixel(3, 3));
    }

    @Test
    public void stampIsAddedMovedAndSavedIntoThePicture() throws Exception {
        // The camera's picture, as a shot leaves it.
        savePicture(SelfiePictures.person(), CameraActivity.getOutImagePath(RuntimeEnvironment.getApplication()));
        // Built without an intent, ResultActivity reads the picture saved at the camera's output
        // path.
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        result.findViewById(R.id.btn_edit).performClick();
        Intent editIntent = shadowOf(result).getNextStartedActivityForResult().intent;
        EditPhotoActivity edit = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
        TestEnv.waitFor(() -> true); // lays the screen out

        RecyclerView stamps = edit.findViewById(R.id.list_imposed_items);
        // Clicking the first stamp puts it on the photo with a visible border.
        stamps.getChildAt(0).performClick();
        ImageView hat = edit.findViewById(R.id.image_impose_back);
        View border = edit.findViewById(R.id.border);
        assertEquals(View.VISIBLE, border.getVisibility());
        // Dragging from (24, 24) to (124, 174) moves the stamp by 100 and 150, which the border's
        // margins must match.
        touch(hat, MotionEvent.ACTION_DOWN, 24, 24);
        touch(hat, MotionEvent.ACTION_MOVE, 124, 174);
        touch(hat, MotionEvent.ACTION_UP, 124, 174);
        assertEquals(100, ((ViewGroup.MarginLayoutParams) border.getLayoutParams()).leftMargin);
        assertEquals(150, ((ViewGroup.MarginLayoutParams) border.getLayoutParams()).topMargin);
        // Where the hat's centre now lies on the photo.
        Matrix toPhoto = new Matrix();
        ((ImageView) edit.findViewById(R.id.image_background)).getImageMatrix().invert(toPhoto);
        // The inverted image matrix maps this screen point to the photo pixel under the stamp.
        float[] centre = {124, 174};
        toPhoto.mapPoints(centre);
        // The stamp's colour at the touch point, used to find it in the saved picture.
        int hatColour = TestEnv.shown(hat).getPixel(24, 24);

        edit.findViewById(R.id.btn_save).performClick();
        assertTrue(edit.isFinishing());
        // Handing the editor's result back makes the result screen show the edited picture, still
        // 480 wide.
        handBack(result, editIntent, edit);
        Bitmap shown = TestEnv.shown(result.findViewById(R.id.image_view));
        assertEquals(480, shown.getWidth());
        assertNear(hatColour, shown.getPixel((int) centre[0], (int) centre[1]));
        assertNear(SKIN, shown.getPixel(FACE_X, FACE_Y));
        // The stamp must also be in the saved output file, at the same photo point.
        assertNear(hatColour, BitmapFactory.decodeFile(ResultActivity.outFile(result).getPath()).getPixel((int) centre[0], (int) centre[1]));
    }

    @Test
    public void ownBackgroundIsUsedForTheSelfie() throws Exception {
        TestEnv.signIn("Cy");
        MainActivity main = (MainActivity) StartApp.launch();
        // Own background opens a chooser to pick a picture.
        main.menuView.findViewById(R.id.own_background).performClick();
        IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        File own = new File(RuntimeEnvironment.getApplication().getCacheDir(), "own.jpg");
        savePicture(SelfiePictures.plain(Color.YELLOW), own.getPath());
        // Returns the yellow picture's file URI as the chooser's result, which starts
        // CustomBgActivity.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(own)));
        Intent bgIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        CustomBgActivity bg = Robolectric.buildActivity(CustomBgActivity.class, bgIntent).setup().get();
        bg.findViewById(R.id.done_button).performClick();
        assertTrue(bg.isFinishing());

        // Confirming the background makes main start the camera, then the result screen.
        Intent cameraIntent = handBack(main, bgIntent, bg);
        CameraActivity camera = takeSelfie(cameraIntent);
        Intent resultIntent = handBack(main, cameraIntent, camera);
        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, resultIntent).setup().get();
        Bitmap shown = TestEnv.shown(result.findViewById(R.id.image_view));
        // The top centre shows the chosen yellow background with the person below it.
        assertNear(Color.YELLOW, shown.getPixel(shown.getWidth() / 2, 3));
        assertNear(SKIN, shown.getPixel(shown.getWidth() / 2, FACE_Y * shown.getHeight() / 640));
        int selfies = server.selfies().size();
        result.findViewById(R.id.done_button).performClick();
        TestEnv.waitFor(result::isFinishing);
        assertEquals(selfies + 1, server.selfies().size());
        // A selfie over one's own background has no place, so its location is null.
        assertNull(server.selfies().get(selfies).location);
    }

    @Test
    public void firstRunHintIsShownOnce() {
        AttractionActivity place = openPlace("Louvre", 0);
        place.findViewById(R.id.take_selfie).performClick();
        // Counts face-detection threads by name before the camera opens; opening adds exactly one.
        long threads = liveThreads("fdthread");
        ActivityController<CameraActivity> opened = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(place).getNextStartedActivityForResult().intent).setup();
        CameraActivity camera = opened.get();
        assertEquals(threads + 1, liveThreads("fdthread"));
        // The first camera start opens the hint screen.
        IntentForResult hint = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(HintActivity.class.getName(), hint.intent.getComponent().getClassName());
        HintActivity hintScreen = Robolectric.buildActivity(HintActivity.class, hint.intent).setup().get();
        hintScreen.findViewById(R.id.btn_done).performClick();
        assertTrue(hintScreen.isFinishing());
        camera.findViewById(R.id.back).performClick();
        assertTrue(camera.isFinishing());
        // the closed screen's face detection thread ends with it
        opened.pause().stop().destroy();
        TestEnv.waitFor(() -> liveThreads("fdthread") == threads);

        place.findViewById(R.id.take_selfie).performClick();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(place).getNextStartedActivityForResult().intent).setup().get();
        // The second camera start opens no hint.
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    /** The place with that name from the server, opened on its photo at index. */
    AttractionActivity openPlace(String name, int index) {
        List<Attraction> found = new ArrayList<>();
        // Loads places through DataManager and keeps those with the name; the wait covers the
        // asynchronous callback.
        DataManager.sharedInstance(RuntimeEnvironment.getApplication()).getAttractions(new DataManagerCallback(this) {
            @Override
            public void didLoadAttractions(DataManager manager, ArrayList<Attraction> attractions, Result res) {
                for (Attraction a : attractions) if (a.name.equals(name)) found.add(a);
            }
        });
        TestEnv.waitFor(() -> !found.isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AttractionActivity.class)
                .putExtra("attraction", Json.toJson(found.get(0))).putExtra("attraction_index", index);
        return Robolectric.buildActivity(AttractionActivity.class, intent).setup().get();
    }

    /**
     * Opens the camera from intent, shows it the bare wall (no face: the shot button goes off),
     * then the person (the button comes on), presses it and waits for the picture to be made.
     */
    static CameraActivity takeSelfie(Intent intent) {
        return takeSelfie(Robolectric.buildActivity(CameraActivity.class, intent).setup().get());
    }

    /** As above on an open camera; a tap on the shot button before any face does nothing. */
    static CameraActivity takeSelfie(CameraActivity camera) {
        // Waits for the background to load so the camera is ready before frames are fed.
        TestEnv.waitFor(() -> TestEnv.shown(camera.bgImageView) != null);
        // This tap comes before any face and must be ignored.
        tap(camera.shotButton);
        ShadowCamera device = shadowOf(camera.mCamera);
        // A frame with no face: after detection runs, the shot button is disabled.
        device.invokePreviewCallback(SelfiePictures.frame(SelfiePictures.plain(WALL)));
        TestEnv.waitFor(() -> camera.fdReady);
        assertFalse(camera.shotButton.isEnabled());
        byte[] frame = SelfiePictures.frame(SelfiePictures.person());
        // A frame with the person enables the shot button once detection has run.
        device.invokePreviewCallback(frame);
        TestEnv.waitFor(() -> camera.fdReady);
        assertTrue(camera.shotButton.isEnabled());
        tap(camera.shotButton);
        // The tap is followed by one more person frame before waiting for the camera to finish.
        device.invokePreviewCallback(frame);
        TestEnv.waitFor(camera::isFinishing);
        return camera;
    }

    /** Hands the result of the finished screen back to caller; returns the intent caller started next, if any. */
    static Intent handBack(Activity caller, Intent started, Activity finished) {
        // getNextStartedActivityForResult takes the intent off the queue; null means the caller
        // started nothing.
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** The server's place whose picture view shows, told by the picture's corner colour. */
    String placeShown(ImageView view) {
        Bitmap shown = TestEnv.shown(view);
        // Returns the first place with any photo whose pixel at (3, 3) is near the shown one; null
        // when nothing is shown or nothing matches.
        for (SelfieServer.Attraction place : server.attractions()) {
            for (String image : place.images) {
                byte[] jpeg = server.imageBytes(image);
                if (shown != null && near(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(3, 3), shown.getPixel(3, 3)))
                    return place.id;
            }
        }
        return null;
    }

    /** A finger's tap on the view; a disabled view takes no click. */
    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        touch(view, MotionEvent.ACTION_UP, 1, 1);
        // A click posted on ACTION_UP runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finger pulling the layout down from its top. The spinner's animation, whose end calls the
     * refresh listener on a device, is not drawn here, so the listener is called as it would.
     */
    static void pull(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        // Moves 400 px down from the top, far enough for the layout to start refreshing, as
        // checked below.
        touch(layout, MotionEvent.ACTION_DOWN, 100, 10);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 60);
        touch(layout, MotionEvent.ACTION_MOVE, 100, 410);
        touch(layout, MotionEvent.ACTION_UP, 100, 410);
        assertTrue(layout.isRefreshing());
        // Reads the support library's private listener field; a different field name makes this
        // throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    static long liveThreads(String name) {
        // Counts live threads in the whole JVM whose name matches exactly.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name) && t.isAlive()).count();
    }

    static void touch(View view, int action, float x, float y) {
        // Down time and event time are the same; the event goes back to the pool after dispatch.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void savePicture(Bitmap picture, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Quality 100 keeps JPEG colours close enough for the near checks.
            picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    static boolean near(int expected, int actual) {
        // Summed channel difference under 60, e.g. SKIN (224, 172, 140) against (210, 180, 150)
        // gives 14 + 8 + 10 = 32 and counts as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    static void assertNear(int expected, int actual) {
        // The message shows the expected colour as 6 hex digits without alpha and the actual one
        // as 8 with alpha.
        assertTrue(String.format("expected #%06x, was #%08x", expected & 0xffffff, actual), near(expected, actual));
    }
}
