/*
 * Robolectric tests of browsing places: the map's markers at each zoom level, the drill-down list
 * with its back button and wiki round trip, the photo grid that leads to the pager and then the
 * camera, and the camera opened from the menu or by the first start. Each test starts from setUp's
 * fresh stub server and front camera, then launches the app through startMap, which waits until
 * the map holds markers. The helpers turn what the app shows (marker names, row titles, the
 * picture in an ImageView) into plain names or a yes/no, so assertions compare them against the
 * stub server's data. Tests that edit server places put the old values back in a finally block, so
 * the data is restored even when an assertion fails.
 */
package com.solnonix.selfie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solnonix.selfie.StartApp;
import com.solnonix.selfie.TestEnv;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.stubserver.SelfieServer;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.ui.attractions.AttractionsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    /**
     * The stub server from TestEnv.reset; tests read its places to compare photos and edit them in
     * place to change what the app loads.
     */
    SelfieServer server;

    @Before
    public void setUp() {
        // Every test begins from a reset server; the front camera is needed by the tests that
        // build CameraActivity.
        server = TestEnv.reset();
        TestEnv.addFrontCamera();
    }

    @Test
    public void mapShowsTheLevelOfItsZoomAndDrillsDownToAPlace() throws Exception {
        // At launch the map is at country level, so only country markers are expected.
        MainActivity main = startMap();
        GoogleMap map = main.mapView.getMap();
        assertEquals(List.of("France", "Italy"), markerNames(main));
        // Clicking a country zooms the camera to 5.5 and replaces the markers with city markers.
        map.clickMarker(marker(main, "France"));
        assertEquals(List.of("Paris", "Rome"), markerNames(main));
        assertEquals(5.5f, map.getCameraPosition().zoom, 0);
        // Clicking a city zooms to 11 and centres on it; 48.8566 is the latitude the camera target
        // must reach, within 1e-9.
        map.clickMarker(marker(main, "Paris"));
        assertEquals(List.of("Eiffel Tower", "Louvre", "Colosseum"), markerNames(main));
        assertEquals(11f, map.getCameraPosition().zoom, 0);
        assertEquals(48.8566, map.getCameraPosition().target.latitude, 1e-9);
        // A place marker starts AttractionsActivity for a result and sends the place as JSON in
        // the "attraction" extra, which is parsed back here to check its name.
        map.clickMarker(marker(main, "Louvre"));
        IntentForResult place = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AttractionsActivity.class.getName(), place.intent.getComponent().getClassName());
        assertEquals("Louvre", Json.fromJson(place.intent.getStringExtra("attraction"), Attraction.class).name);

        // places sent without coordinates are left off the map at every level and zoom
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The original coordinates are kept in locals so the finally block can restore them.
        SelfieServer.Attraction italy = serverPlace("Italy"), louvre = serverPlace("Louvre");
        Double longitude = italy.longitude, latitude = louvre.latitude;
        italy.longitude = null;
        louvre.latitude = null;
        try {
            // The locations menu item reloads places from the server, which is how the nulled
            // coordinates reach the app; the wait also covers the loading dialog closing.
            main.menuView.findViewById(R.id.locations).performClick();
            TestEnv.waitFor(() -> main.markerAttractions.size() > 0 && !ShadowDialog.getLatestDialog().isShowing());
            // Italy now lacks a longitude, so France is the only country marker left.
            assertEquals(List.of("France"), markerNames(main));
            // The camera is moved straight to place level instead of clicking through, because the
            // Paris marker is not needed to check that the Louvre, now without a latitude, is left
            // out.
            main.mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(48.8566, 2.3522), 11f));
            assertEquals(List.of("Eiffel Tower", "Colosseum"), markerNames(main));
        } finally {
            // Restores both coordinates even if an assertion above failed.
            italy.longitude = longitude;
            louvre.latitude = latitude;
        }
    }

    @Test
    public void listDrillsDownGoesBackAndReturnsFromWikiAtTheSameLevel() throws Exception {
        // The app is launched and its places loaded before the list screen is built on its own.
        startMap();
        ActivityController<AttractionsListActivity> controller = Robolectric.buildActivity(AttractionsListActivity.class).setup();
        AttractionsListActivity list = controller.get();
        RecyclerView rows = list.findViewById(R.id.attractions_list);
        // The list starts at the country level, like the map.
        assertEquals(List.of("France", "Italy"), titles(rows));
        row(rows, "France").performClick();
        // Unlike the map at city zoom, the France row leads to Paris alone.
        assertEquals(List.of("Paris"), titles(rows));
        row(rows, "Paris").performClick();
        assertEquals(List.of("Eiffel Tower", "Louvre"), titles(rows));

        // The wiki button inside a row, not the row itself, starts WikiActivity for a result.
        row(rows, "Louvre").findViewById(R.id.btn_wiki).performClick();
        IntentForResult wiki = shadowOf(list).getNextStartedActivityForResult();
        WikiActivity page = Robolectric.buildActivity(WikiActivity.class, wiki.intent).setup().get();
        // The page loads the stub server's origin plus /wiki/ and the place name.
        assertEquals(server.origin() + "/wiki/Louvre", shadowOf((WebView) page.findViewById(R.id.wv_wiki)).getLastLoadedUrl());
        // The result is delivered between pause and resume, as when Android returns to a screen;
        // the list must still be at the Paris level afterwards.
        page.findViewById(R.id.back).performClick();
        controller.pause();
        shadowOf(list).receiveResult(wiki.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        controller.resume();
        assertEquals(List.of("Eiffel Tower", "Louvre"), titles(rows));

        // Clicking the row itself starts a screen without a result, again with the place as JSON
        // in "attraction".
        row(rows, "Eiffel Tower").performClick();
        assertEquals("Eiffel Tower", Json.fromJson(shadowOf(list).getNextStartedActivity().getStringExtra("attraction"), Attraction.class).name);
        // Back climbs one level per press: places, then cities, then countries; at the top it
        // finishes the screen.
        list.findViewById(R.id.back).performClick();
        assertEquals(List.of("Paris"), titles(rows));
        list.findViewById(R.id.back).performClick();
        assertEquals(List.of("France", "Italy"), titles(rows));
        list.findViewById(R.id.back).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void gridOpensThePagerAndThePagerTheCameraOnTheShownPhoto() throws Exception {
        MainActivity main = startMap();
        // The place is opened straight from main, and the intent it started is then used to build
        // the photo screen.
        main.openAttraction(attraction(main, "Eiffel Tower"), -1);
        AttractionsActivity photos = Robolectric.buildActivity(AttractionsActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The server's image ids for the place, in order, so grid cells and camera backgrounds can
        // be matched by pixel colour.
        List<String> imageIds = serverPlace("Eiffel Tower").images;
        GridView grid = photos.findViewById(R.id.grid_view);
        // The wait needs three laid-out cells and the third cell's picture loaded, since loading
        // is asynchronous.
        TestEnv.waitFor(() -> grid.getChildCount() == 3 && shows((ImageView) grid.getChildAt(2), imageIds.get(2)));

        // Clicking cell 1 opens the pager on item 1 of three, a middle item, so the left arrow is
        // visible.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        AttractionActivity pager = Robolectric.buildActivity(AttractionActivity.class,
                shadowOf(photos).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Eiffel Tower", ((TextView) pager.findViewById(R.id.title)).getText().toString());
        assertEquals(1, pager.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.arrow_left).getVisibility());
        // After moving right to item 2, the last one, the right arrow is hidden.
        pager.findViewById(R.id.arrow_right).performClick();
        assertEquals(2, pager.viewPager.getCurrentItem());
        assertEquals(View.GONE, pager.findViewById(R.id.arrow_right).getVisibility());
        assertTrue(StartApp.visibleTexts(pager.viewPager).contains("Photo by Stand-in server"));

        // The camera opened from the pager must show the photo the pager was on, index 2, behind
        // the preview.
        pager.findViewById(R.id.take_selfie).performClick();
        IntentForResult camera = shadowOf(pager).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        TestEnv.waitFor(() -> shows(cam.bgImageView, imageIds.get(2)));
    }

    @Test
    public void menuTakeSelfieShowsTheServersRandomPlaceBehindTheCamera() throws Exception {
        // Marks the after-start camera as already shown; otherwise launching opens the camera by
        // itself, as the last test shows.
        MainActivity.setDidShowCameraAfterStart(RuntimeEnvironment.getApplication());
        MainActivity main = startMap();
        main.menuView.findViewById(R.id.take_selfie).performClick();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        // The camera asks the server for a random place; once its id is set, that place is looked
        // up on the server.
        TestEnv.waitFor(() -> cam.mAttractionId != null);
        SelfieServer.Attraction random = server.attractions().stream().filter(a -> a.id.equals(cam.mAttractionId)).findFirst().get();
        // The background must show one of that place's photos, whichever one was picked.
        TestEnv.waitFor(() -> random.images.stream().anyMatch(id -> shows(cam.bgImageView, id)));

        // with no place photos on the server, the menu item opens nothing
        List<List<String>> photos = new ArrayList<>();
        // Copies each place's image list, then empties it, so no place has a photo.
        for (SelfieServer.Attraction a : server.attractions()) {
            photos.add(new ArrayList<>(a.images));
            a.images.clear();
        }
        try {
            // Reloads places so the app sees the emptied image lists.
            main.menuView.findViewById(R.id.locations).performClick();
            TestEnv.waitFor(() -> main.markerAttractions.size() > 0);
            main.menuView.findViewById(R.id.take_selfie).performClick();
            // Drains every started screen; none may be the camera.
            for (IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; )
                assertNotEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        } finally {
            // Restores by index, so this relies on server.attractions() keeping the same order as
            // when the lists were copied.
            for (int i = 0; i < photos.size(); i++) server.attractions().get(i).images.addAll(photos.get(i));
        }
    }

    @Test
    public void installPlaceOpensTheCameraOnlyAfterTheFirstStart() throws Exception {
        // No setDidShowCameraAfterStart here, so the first launch opens the camera on its own,
        // with the SELFIE_CAMERA_REQUEST code.
        MainActivity main = startMap();
        TestEnv.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(MainActivity.SELFIE_CAMERA_REQUEST, camera.requestCode);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
        assertTrue(cam.attraction.images.length > 0);
        // The background button closes the camera screen.
        cam.findViewById(R.id.btn_background).performClick();
        assertTrue(cam.isFinishing());

        // On the second launch, the wait for the dialog to close lets any start happen before the
        // check that no camera was opened.
        MainActivity again = startMap();
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        for (IntentForResult started; (started = shadowOf(again).getNextStartedActivityForResult()) != null; )
            assertNotEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    /**
     * StartApp.launch returns the first screen; the wait for markers means places have loaded.
     */
    static MainActivity startMap() throws Exception {
        MainActivity main = (MainActivity) StartApp.launch();
        TestEnv.waitFor(() -> main.markerAttractions.size() > 0);
        return main;
    }

    /**
     * Finds the app's loaded place by name; Optional.get throws NoSuchElementException when no
     * place matches.
     */
    static Attraction attraction(MainActivity main, String name) {
        return main.attractions.stream().filter(a -> a.name.equals(name)).findFirst().get();
    }

    SelfieServer.Attraction serverPlace(String name) {
        return server.attractions().stream().filter(a -> a.name.equals(name)).findFirst().get();
    }

    /**
     * Reverse lookup in markerAttractions, which maps each Marker to its place; used to find the
     * marker to click.
     */
    static Marker marker(MainActivity main, String name) {
        return main.markerAttractions.keySet().stream().filter(m -> main.markerAttractions.get(m).name.equals(name)).findFirst().get();
    }

    /**
     * Keeps the order of getMarkers(), which matters because the tests compare ordered lists.
     */
    static List<String> markerNames(MainActivity main) {
        List<String> names = new ArrayList<>();
        for (Marker m : main.mapView.getMap().getMarkers()) names.add(main.markerAttractions.get(m).name);
        return names;
    }

    /**
     * Waits until the RecyclerView is laid out so its children match the adapter; only laid-out
     * rows are counted.
     */
    static List<String> titles(RecyclerView list) {
        TestEnv.waitFor(() -> !list.isLayoutRequested());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.text_attraction_title)).getText().toString());
        return titles;
    }

    /**
     * When no row has the title, indexOf gives -1 and getChildAt returns null, so the caller's
     * click fails with a NullPointerException.
     */
    static View row(RecyclerView list, String title) {
        return list.getChildAt(titles(list).indexOf(title));
    }

    /** Whether view shows the server's picture imageId, told by the colour near its corner. */
    boolean shows(ImageView view, String imageId) {
        // No bitmap yet, or a recycled one, counts as not shown, so waitFor keeps polling.
        Bitmap shown = TestEnv.shown(view);
        if (shown == null || shown.isRecycled()) return false;
        byte[] jpeg = server.imageBytes(imageId);
        // Compares one pixel near the corner of the shown picture and of the decoded server JPEG;
        // a summed channel difference under 40 allows for compression and scaling, e.g.
        // differences 10, 15 and 10 add to 35 and match.
        int a = shown.getPixel(2, 2);
        int b = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(2, 2);
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 40;
    }
}
