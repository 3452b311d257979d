/*
 * Runs the app's main screen: a two-page pager with a menu on page 0, and page 1 showing one of
 * three sections: a personal selfie list, a public game list, or a map of attractions.
 * openMySelfies, openGameSection and openLocationSection each empty containerView, build that
 * section's views and set curSection. Lists read a cursor over DataManager's cache, refreshed by
 * paged requests whose callback objects are given this activity. Fields such as loadingNextPage,
 * curPage, selfiesCursor and mapView are shared state read and reset across these paths.
 * onActivityResult chains the picker, camera, result and attraction screens by request code, and
 * onKeyUp walks navigationStack back.
 */
package com.solnonix.selfie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.support.v4.view.ViewPager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solnonix.selfie.data.volley.DataManager;
import com.solnonix.selfie.data.volley.DataManager.GameFilterType;
import com.solnonix.selfie.data.volley.DataManager.MySelfiesFilterType;
import com.solnonix.selfie.data.volley.DataManagerCallback;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.AttractionPreferenceManager;
import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.data.volley.model.User;
import com.solnonix.selfie.tools.ImageLoader;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.tools.MessageBox;
import com.solnonix.selfie.ui.attractions.AttractionsListActivity;
import com.solnonix.selfie.ui.login.LoginActivityNew;
import com.solnonix.selfie.utils.LogUtils;
import com.solnonix.selfie.view.ManagedViewPager;
import com.solnonix.selfie.view.NavigationButtons;
import com.solnonix.selfie.view.RoundClipImageView;
import com.solnonix.selfie.view.SelfieView;
import com.solnonix.selfie.view.SelfieView.SelfieViewListener;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import mobileinfo.selfie.R;

/**
 * Also serves as the click listener for the map, custom-background and list controls, dispatched
 * by view id in onClick, and as the SelfieViewListener whose blacklist event reloads the list from
 * cache.
 */
public class MainActivity extends Activity implements View.OnClickListener, SelfieViewListener {

    /**
     * onActivityResult tells the returning screen apart only by these request codes, so each one
     * must stay distinct.
     */
    public static final int SETTINGS_REQUEST = 87655;
    public static final int IMAGE_PICK_REQUEST = 87656;
    public static final int SELFIE_WITH_CUSTOM_BG_REQUEST = 87657;
    public static final int SELFIE_CAMERA_REQUEST = 87658;
    public static final int SELFIE_RESULT_ACTIVITY_REQUEST = 87659;
    /**
     * Used by openAttraction; a RESULT_OK reply switches to the game section and then shows the
     * menu.
     */
    public static final int NEW_SELFIE_REQUEST = 87654;

    /**
     * Menu lives on pager page 0; the other sections share page 1. Ordinals are passed to
     * SelfieActivity, so keep the constant order stable.
     */
    public enum Section {
        MySelfies,
        Map,
        Game,
        Menu
    };

    private static final String LOG_TAG = LogUtils.makeLogTag(MainActivity.class);
    /**
     * Built from the class name, so the camera flag lives in a preferences file of its own; the
     * static setter can write it without an instance.
     */
    private static final String PREFS_NAME = "prefs_" + MainActivity.class.getName();
    private static final float MAP_ZOOM_FACTOR = 5.5f;

    ManagedViewPager pager;
    /**
     * Non-null only while the map section is built; the other sections set it to null, and
     * onPageSelected and the lifecycle methods test it to decide what page 1 holds.
     */
    MapView mapView;

    Button topGlassButton;
    ImageButton filterButton;
    RelativeLayout containerView;

    /**
     * Null while the map is shown; openMySelfies and openGameSection null it before reloading so
     * reloadSelfieList does not touch the list being replaced.
     */
    ListView selfiesListView;
    SelfieListAdapter selfieListAdapter;
    /**
     * Paging guard shared by game and personal lists: a page above 0 is requested only while this
     * is false, and a page 0 request always clears it first.
     */
    boolean loadingNextPage;
    boolean pendingNextPage;
    /**
     * Page number of the most recent request sent by updateGameSelfies or updateMySelfies.
     */
    int curPage;
    
    /**
     * Owned here: reloadSelfieList closes the previous cursor before assigning a new one.
     */
    Cursor selfiesCursor;
    View menuView, contentView;

    /**
     * Set by updateMapLocations so only one attractions request is in flight.
     */
    boolean updatingMapLocations;
    /**
     * attractions is the flat list from the server; attractionsLevels holds one list per tree
     * depth, built by buildAttractionsLevels.
     */
    ArrayList<Attraction> attractions;
    ArrayList<ArrayList<Attraction>> attractionsLevels;
    /**
     * Cleared whenever the location section opens; onResume treats an empty map as "markers not
     * loaded yet" and requests attractions again.
     */
    HashMap<Marker, Attraction> markerAttractions = new HashMap<Marker, Attraction>();

    TextView titleView, nameTextView, likesTextView, commentsTextView, pointsTextView, selfiesCountTextView, viewsTextView;
    RoundClipImageView profileImageView;

    NavigationButtons buttonsContainer;

    GoogleMap mGoogleMap;

    /**
     * Starts as MySelfies, so the first openMySelfies call sees no section change and only hides
     * the buttons.
     */
    Section curSection = Section.MySelfies;
    /**
     * showMenu pushes Menu, never twice in a row; onKeyUp trims and pops it on back.
     */
    ArrayList<Section> navigationStack = new ArrayList<>();

    DataManager dataManager;

    /**
     * Each current value and its previous value are reset to All together whenever their section
     * is opened.
     */
    MySelfiesFilterType mySelfiesFilterType, prevMySelfiesFilterType;
    GameFilterType gameFilterType, prevGameFilterType;

    AttractionPreferenceManager prefManager;

    /**
     * Set before an avatar upload starts, so refreshMenuView, which runs on every resume, starts
     * no second upload while it is true.
     */
    boolean uploadingAvatar;
    private ProgressDialog mProgressDialog;

    /**
     * One instance shared by the personal and game list layouts.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new SelfieItemClickListener(this);

    public static void requestLogin(Activity activity) {
        LoginActivityNew.startActivity(activity, true);
    }

    /**
     * Only top-level attractions with both coordinates get markers. The marker-to-attraction map
     * lets an info-window click find its attraction. mGoogleMap and attractions must already be set.
     */
    final void initMarkers() {
        for (Attraction attraction : attractions) {
            if (attraction.parent == null && attraction.latitude != null && attraction.longitude != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.draggable(true);
                markerOptions.position(new LatLng(attraction.latitude, attraction.longitude));

                Marker marker = mGoogleMap.addMarker(markerOptions);

                markerAttractions.put(marker, attraction);
            }
        }
    }

    /**
     * For each attraction with no children, appends a copy to every deeper level list, with level
     * set to that list's index. Example: roots A and D, A has child B, B has child C, giving three
     * levels; leaf D gets copies in levels 1 and 2, and leaf C at level 2 gets none, so level 1
     * holds B and D, and level 2 holds C and D. Requires childs already assigned by
     * buildAttractionsLevels.
     */
    private void alignAttractionLevels() {

        for (Attraction attraction : attractions) {
            if (attraction.childs == null || attraction.childs.size() == 0) {
                for (int i = attraction.level + 1; i < attractionsLevels.size(); i++) {
                    ArrayList<Attraction> levelList = attractionsLevels.get(i);
                    // A copy, so each level list can carry its own level value without changing
                    // the original attraction.
                    Attraction copyAttraction = new Attraction(attraction);
                    copyAttraction.level = i;

                    levelList.add(copyAttraction);
                }
            }
        }
    }

    /**
     * Depth-first build of the attraction tree: with a null parent it gathers roots (parent ==
     * null) into level 0, otherwise attractions whose parent equals the parent's id into the given
     * level, and it recurses into each match at level + 1. The whole flat list is scanned at every
     * node. Only the top-level call runs alignAttractionLevels, after all levels exist.
     * attractionsLevels must be non-null whenever attractions is.
     */
    final void buildAttractionsLevels(Attraction parentAttraction, int level) {
        if (attractions != null) {

            ArrayList<Attraction> levelList;
            // A level list past the current end is only added to attractionsLevels once a first
            // match is found, so a leaf's recursion that matches nothing adds no empty trailing
            // level.
            if (level >= attractionsLevels.size()) {
                levelList = new ArrayList<>();
            } else {
                levelList = attractionsLevels.get(level);
            }

            if (parentAttraction != null) {
                // A fresh list on each build, so rebuilding does not pile up children from an
                // earlier run.
                parentAttraction.childs = new ArrayList<>();
            }
            for (Attraction attraction : attractions) {
                if ((attraction.parent == null && parentAttraction == null) || (attraction.parent != null && parentAttraction != null && attraction.parent.equals(parentAttraction.id))) {

                    if (level >= attractionsLevels.size()) {
                        attractionsLevels.add(levelList);
                    }
                    attraction.level = level;
                    if (parentAttraction != null) {
                        parentAttraction.childs.add(attraction);
                    }
                    levelList.add(attraction);

                    buildAttractionsLevels(attraction, level + 1);
                }
            }

            if (parentAttraction == null) {
                alignAttractionLevels();
            }

        }
    }

    final void updateMapLocations(final boolean showParent) {
        // One attractions request at a time. The callback clears the flag on every reply, so a
        // failed request does not block later ones.
        if (!updatingMapLocations) {
            updatingMapLocations = true;

            dataManager.getAttractions(new MapAttractionsCallback(this, this, showParent));
        }

    }

    /**
     * Picks the cached source: the game section uses the game cache unless its filter is
     * MySelfies, and every other section, the map included, uses the personal cache. An existing
     * adapter is only told the data changed; without one, a new adapter is made only when the
     * cursor has rows. While the map is shown, selfiesListView is null and only the cursor is
     * swapped.
     */
    final void reloadSelfieList() {

        if (selfiesCursor != null) {
            selfiesCursor.close();
        }

        if (curSection == Section.Game) {
            if (gameFilterType == GameFilterType.MySelfies) {
                selfiesCursor = dataManager.getCachedMySelfies();
            } else {
                selfiesCursor = dataManager.getCachedGameSelfies();
            }
        } else {
            selfiesCursor = dataManager.getCachedMySelfies();
        }
        if (selfiesListView != null) {
            if (selfieListAdapter != null) {
                selfieListAdapter.notifyDataSetChanged();
            } else if (!isNoSelfies()) {
                selfiesListView.setAdapter(selfieListAdapter = new SelfieListAdapter(this));
                if (curSection == Section.MySelfies) {
                    selfieListAdapter.setMode(SelfieView.Mode.MySelfies);
                }
            }
        }
    }

    /**
     * Reloads from the local cache only; no network request is made here.
     */
    @Override
    public void didAddToBlackList(Selfie selfie) {
        reloadSelfieList();
    }

    /**
     * Reads the flag written by setDidShowCameraAfterStart, false until that setter has run.
     */
    final boolean didShowCameraAfterStart() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        return prefs.getBoolean("did_show_camera_after_start", false);
    }

    /**
     * Only ever writes true, applied asynchronously.
     */
    public static void setDidShowCameraAfterStart(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putBoolean("did_show_camera_after_start", true).apply();
    }

    /**
     * The attraction is passed as JSON; a negative index, as used from a map info window, omits
     * start_index so the attraction screen gets no start index.
     */
    final void openAttraction(Attraction attraction, final int index) {

        Intent intent = new Intent(this, AttractionsActivity.class);
        intent.putExtra("attraction", Json.toJson(attraction));

        if (index >= 0) {
            intent.putExtra("start_index", index);
        }

        startActivityForResult(intent, NEW_SELFIE_REQUEST);
    }

    /**
     * Creates a non-cancelable dialog on first use; a call while it is already showing does
     * nothing.
     */
    final void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Please wait...");
        } else {
            if(mProgressDialog.isShowing()) return;
        }

        mProgressDialog.show();
    }

    /**
     * Does nothing when no dialog is showing; otherwise it dismisses and drops the dialog, so the
     * next showProgressDialog creates a new one.
     */
    final void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Rebuilds page 1 only when coming from another section; called while already in MySelfies it
     * just hides the buttons. The list is nulled before reloadSelfieList so the reload only swaps
     * the cursor, and the filter button appears only when cached rows exist.
     */
    final void openMySelfies() {
        buttonsContainer.hideButtons();
        if (curSection != Section.MySelfies) {

            prevMySelfiesFilterType = mySelfiesFilterType = MySelfiesFilterType.All;

            containerView.removeAllViews();
            selfiesListView = null;
            curSection = Section.MySelfies;
            reloadSelfieList();


            filterButton.setVisibility( !isNoSelfies() ? View.VISIBLE: View.GONE);

            titleView.setText("My Selfies");
            final View selfiesView = getLayoutInflater().inflate(R.layout.myselfies_layout, containerView, false);
            final View blurView = selfiesView.findViewById(R.id.blur_view);
            final View popUpMenu = selfiesView.findViewById(R.id.pop_up_menu);
            final OnClickListener closeMenu = new MySelfiesCloseMenuClickListener(this, blurView, popUpMenu);
            // Unless the backdrop itself was tapped, paints the selected filter entry white and
            // the others grey; the menu is closed in every case.
            final OnClickListener onPopUpClickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (view != blurView) {
                        switch (mySelfiesFilterType) {
                            case All:
                                ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffffffff);
                                ((TextView) popUpMenu.findViewById(R.id.in_game)).setTextColor(0xffa5a5a5);
                                ((TextView) popUpMenu.findViewById(R.id.not_in_game)).setTextColor(0xffa5a5a5);
                                break;
                            case NotInGame:
                                ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffa5a5a5);
                                ((TextView) popUpMenu.findViewById(R.id.in_game)).setTextColor(0xffa5a5a5);
                                ((TextView) popUpMenu.findViewById(R.id.not_in_game)).setTextColor(0xffffffff);
                                break;
                            case InGame:
                                ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffa5a5a5);
                                ((TextView) popUpMenu.findViewById(R.id.in_game)).setTextColor(0xffffffff);
                                ((TextView) popUpMenu.findViewById(R.id.not_in_game)).setTextColor(0xffa5a5a5);
                                break;
                        }
                    }

                    closeMenu.onClick(view);
                }
            };



            // The ids follow the order of MySelfiesFilterType, which picks the filter by index.
            Integer[] items = {R.id.view_all, R.id.in_game, R.id.not_in_game, R.id.by_popular, R.id.by_comments};

            for (Integer item : items) {
                selfiesView.findViewById(item).setOnClickListener(new MySelfiesFilterClickListener(this, items, onPopUpClickListener));
            }

            blurView.setOnClickListener(onPopUpClickListener);
            selfiesView.findViewById(R.id.btn_cancel).setOnClickListener(onPopUpClickListener);

            // Replaced each time a section opens, so the filter button always opens the menu of
            // the layout now shown.
            filterButton.setOnClickListener(new MySelfiesMenuClickListener(this, blurView, selfiesView));

            selfiesListView = (ListView) selfiesView.findViewById(R.id.listview);

            View emptyListView = selfiesView.findViewById(R.id.emptylist);
            selfiesListView.setEmptyView(emptyListView);
            selfiesListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // Transparent divider and selector, so rows show no separator line or press highlight.
            selfiesListView.setDivider(new ColorDrawable(0));
            selfiesListView.setSelector(new ColorDrawable(0));
            selfiesListView.setOnItemClickListener(onItemClickListener);

            containerView.addView(selfiesView);
            // A new adapter is attached here because reloadSelfieList ran while the list was null.
            selfiesListView.setAdapter(selfieListAdapter = new SelfieListAdapter(this));
            selfieListAdapter.setMode(SelfieView.Mode.MySelfies);
            selfiesListView.setSelectionAfterHeaderView();
            // A null mapView is what onPageSelected uses to tell that page 1 now holds a list.
            mapView = null;

            emptyListView.setOnClickListener(new MySelfiesEmptyListClickListener(this));

            // The dialog is only needed when nothing cached can be shown and a request goes out
            // (updateMySelfies sends none when signed out); the request callbacks hide it.
            if (isNoSelfies() && dataManager.getCurrentUser() != null) {
                showProgressDialog();
            }
            updateMySelfies(0);

        }
    }

    /**
     * Registers a pre-draw listener on the list with the blur view found in the current container;
     * each call adds one more listener.
     */
    final void applyBlur() {

        final View blurView = containerView.findViewById(R.id.blur_view);

        selfiesListView.getViewTreeObserver().addOnPreDrawListener(new PreDrawBlurListener(this, blurView));
    }

    /**
     * Crops the part of bkg under view and blurs it: the canvas is shifted by the view's left and
     * top, so for a view at top 300 with measured size 1080x600, rows 300 to 899 of bkg land in
     * the new bitmap. The view must already be measured, since a zero width or height makes
     * Bitmap.createBitmap throw.
     */
    final void blur(Bitmap bkg, View view) {

        Bitmap backBitmap = Bitmap.createBitmap(view.getMeasuredWidth() , view.getMeasuredHeight() , Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(backBitmap);

        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(this);

        final android.support.v8.renderscript.Allocation input = Allocation.createFromBitmap(rs, backBitmap);
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, input.getElement());


        // The blur writes back into the same allocation it reads; radius 25 is the highest
        // ScriptIntrinsicBlur accepts.
        script.setInput(input);
        script.setRadius(25);
        script.forEach(input);

        // Results are copied out before the RenderScript context is destroyed below.
        input.copyTo(backBitmap);

        // setBackground exists only from API 16; older devices use the deprecated setter.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            view.setBackgroundDrawable(new BitmapDrawable(getResources(), backBitmap));
        else
            view.setBackground(new BitmapDrawable(getResources(), backBitmap));

        rs.destroy();
    }

    /**
     * Page 0 always sends a request; a later page is skipped while loadingNextPage is set. Since
     * the guard is shared with updateMySelfies, a page 0 call in either resets it for both.
     */
    final void updateGameSelfies(int page) {

        if (page == 0) {
            loadingNextPage = false;
        }
        if (!loadingNextPage) {
            loadingNextPage = true;
            curPage = page;

            dataManager.getGame(gameFilterType, curPage, new GameSelfiesCallback(this, this));
        }

    }

    /**
     * Sends nothing when signed out. Inside the game section the InGame filter is always used,
     * whatever mySelfiesFilterType holds, and the callback gets the page number as it was at
     * request time.
     */
    final void updateMySelfies(int page) {
        User user = dataManager.getCurrentUser();
        if (user != null) {
            if (page == 0) {
                loadingNextPage = false;
            }
            if (!loadingNextPage) {
                loadingNextPage = true;
                curPage = page;

                dataManager.getUserSelfies(user.id, null, (curSection == Section.Game ? MySelfiesFilterType.InGame : mySelfiesFilterType), curPage, new MySelfiesCallback(this, this, curPage));
            }
        }

    }

    /**
     * True both before any cursor exists and when the cursor is empty.
     */
    final boolean isNoSelfies() {
        return selfiesCursor == null || selfiesCursor.getCount() == 0;
    }

    /**
     * Reopened while already in Game, it only requests page 0 again from the source picked by the
     * filter; otherwise it rebuilds page 1 with the game layout and resets the filter to All.
     */
    final void openGameSection() {
        // The game section never shows the login prompt, which matches the curSection != Game test
        // in onResume.
        contentView.findViewById(R.id.login).setVisibility(View.GONE);
        
        buttonsContainer.hideButtons();
        if (curSection == Section.Game) {
            if (gameFilterType == GameFilterType.MySelfies) {
                updateMySelfies(0);
            } else {
                updateGameSelfies(0);
            }
        } else {

            containerView.removeAllViews();
            selfiesListView = null;
            curSection = Section.Game;
            prevGameFilterType = gameFilterType = GameFilterType.All;

            reloadSelfieList();
            filterButton.setVisibility( !isNoSelfies() ? View.VISIBLE: View.GONE);

            titleView.setText("Public");
            if (selfiesListView == null || selfiesListView.getParent() == null) {
                final View gameView = getLayoutInflater().inflate(R.layout.game_layout, containerView, false);

                final View blurView = gameView.findViewById(R.id.blur_view);
                final View popUpMenu = gameView.findViewById(R.id.pop_up_menu);
                final OnClickListener closeMenu = new CloseMenuClickListener(this, blurView, popUpMenu);
                // Same highlight-then-close behaviour as the personal menu, over the five game
                // filter entries.
                final OnClickListener onPopUpClickListener = new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view != blurView) {
                            switch (gameFilterType) {
                                case All:
                                    ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffffffff);
                                    ((TextView) popUpMenu.findViewById(R.id.filter_new)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_popular)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_comments)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.my_selfies)).setTextColor(0xffa5a5a5);
                                    break;
                                case ByPopular:
                                    ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.filter_new)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_popular)).setTextColor(0xffffffff);
                                    ((TextView) popUpMenu.findViewById(R.id.by_comments)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.my_selfies)).setTextColor(0xffa5a5a5);
                                    break;
                                case ByComments:
                                    ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.filter_new)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_popular)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_comments)).setTextColor(0xffffffff);
                                    ((TextView) popUpMenu.findViewById(R.id.my_selfies)).setTextColor(0xffa5a5a5);
                                    break;
                                case MySelfies:
                                    ((TextView) popUpMenu.findViewById(R.id.view_all)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.filter_new)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_popular)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.by_comments)).setTextColor(0xffa5a5a5);
                                    ((TextView) popUpMenu.findViewById(R.id.my_selfies)).setTextColor(0xffffffff);
                                    break;
                                default:
                                    break;
                            }
                        }

                        closeMenu.onClick(view);
                    }
                };


                // The ids follow the order of GameFilterType, which picks the filter by index.
                Integer[] items = {R.id.view_all, R.id.filter_new, R.id.by_popular, R.id.by_comments, R.id.my_selfies};

                for (Integer item : items) {
                    gameView.findViewById(item).setOnClickListener(new GameFilterClickListener(this, items, onPopUpClickListener));
                }

                blurView.setOnClickListener(onPopUpClickListener);
                gameView.findViewById(R.id.btn_cancel).setOnClickListener(onPopUpClickListener);

                // Replaces the personal section's listener, so the button opens this layout's
                // menu.
                filterButton.setOnClickListener(new GameMenuClickListener(this, blurView, gameView));

                if (selfiesListView == null) {
                    selfiesListView = (ListView) gameView.findViewById(R.id.listview);
                    View emptyListView = gameView.findViewById(R.id.emptylist);
                    selfiesListView.setEmptyView(emptyListView);

                    selfiesListView.setAdapter(selfieListAdapter = new SelfieListAdapter(this));
                    selfiesListView.setOnItemClickListener(onItemClickListener);

                    emptyListView.setOnClickListener(new OpenLocationClickListener(this));
                }
                containerView.addView(gameView);


            }

            // The adapter is switched to game mode on every rebuild.
            selfieListAdapter.setMode(SelfieView.Mode.Game);
            selfiesListView.setSelectionAfterHeaderView();
            mapView = null;


            // Unlike openMySelfies this does not check for a user, because the game request is
            // sent whether or not anyone is signed in.
            if (isNoSelfies()) {
                showProgressDialog();
            }
            updateGameSelfies(0);
        }
    }

    /**
     * Always rebuilds: drops the attraction data, the level lists and the marker map, and puts a
     * new MapView into the container, so the map is filled only by a later attractions request.
     * The login prompt is shown when nobody is signed in.
     */
    final void openLocationSection(final boolean showParent) {
        filterButton.setVisibility(View.GONE);
        curSection = Section.Map;
        contentView.findViewById(R.id.login).setVisibility(dataManager.getCurrentUser() == null && curSection != Section.Game ? View.VISIBLE : View.GONE);
        titleView.setText("Location");
        containerView.removeAllViews();
        attractions = null;
        // The level list object is kept and emptied, not replaced, so it exists for
        // buildAttractionsLevels.
        if (attractionsLevels != null) {
            attractionsLevels.clear();
        }

        markerAttractions.clear();
        mapView = new MapView(this);
        mapView.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

        buttonsContainer.showButtons();
        containerView.addView(mapView);
        selfiesListView = null;
        // Selected once the map is in place, so onPageSelected keeps the Map section.
        pager.setCurrentItem(1);

        // Without Play services neither the map callback nor the delayed runnable is set up, and
        // no progress dialog is shown.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this) != ConnectionResult.SUCCESS) {
            Toast.makeText(MainActivity.this, "Google play services are unavailable.", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            mapView.getMapAsync(new MapReadyCallback(this, showParent) {

                @Override
                public void onMapReady(GoogleMap googleMap) {
                    super.onMapReady(googleMap);

                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Read when a window is tapped, so markers added by a later
                            // initMarkers are found as well.
                            final Attraction attraction = markerAttractions.get(marker);
                            if (attraction != null) {
                                openAttraction(attraction, -1);
                            }

                        }

                    });
                }
            });

            // The runnable reads the mapView field when it runs 500 ms later, not the view created
            // above. If the section changed meanwhile, it acts on whatever is there then.
            new Handler().postDelayed(new MapViewRunnable(this), 500);

        }

    }

    private void updateCounts() {

        dataManager.getCounts(new CountsCallback(this, this));
    }

    /**
     * Does nothing until menuView is set. Signed out, every field is blanked; signed in, zero
     * counts show as blank text, so 0 comments shows "" and 3 shows "3".
     */
    final void refreshMenuView() {
        if (menuView != null) {
            User user = dataManager.getCurrentUser();

            if (user == null) {
                nameTextView.setText("");
                pointsTextView.setText("");
                profileImageView.setImage(null);
                commentsTextView.setText("");
                likesTextView.setText("");
                selfiesCountTextView.setText("");

            } else {
                nameTextView.setText(user.name);

                pointsTextView.setText(user.points > 0 ? user.points.toString() : "");

                // The server avatar URL is preferred; otherwise a local photo file at
                // avatarImagePath decides between the local image name and no image.
                if (user.avatar != null && user.avatar.getMidUrl() != null) {
                    profileImageView.setImage(user.avatar.getMidUrl());
                } else {
                    File file = new File(dataManager.avatarImagePath());
                    if (file.exists()) {
                        profileImageView.setImage("profile_photo.jpeg");
                    } else {
                        profileImageView.setImage(null);
                    }
                }
                // Starts an upload whenever the stored avatar is not marked uploaded and none is
                // running.
                if (!dataManager.isAvatarUploaded() && !uploadingAvatar) {
                    uploadingAvatar = true;
                    dataManager.uploadAvatar(new AvatarUploadCallback(this, this));
                }

                int selfiesCount = dataManager.getSelfiesCount();
                int commentsCount = dataManager.getCommentsCount();
                int likesCount = dataManager.getLikesCount();

                commentsTextView.setText(commentsCount > 0 ? Integer.toString(commentsCount) : "");
                likesTextView.setText(likesCount > 0 ? Integer.toString(likesCount) : "");
                selfiesCountTextView.setText(selfiesCount > 0 ? Integer.toString(selfiesCount) : "");
            }
        }
    }

    /**
     * Deletes children before their directory, since a directory must be empty to be deleted; a
     * path that does not exist is neither a directory nor deletable, and nothing is thrown.
     */
    private void deleteDir(File dir) {

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (final String child : children) {
                final File file = new File(dir, child);
                deleteDir(file);
            }

        }

        dir.delete();

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The image cache is wiped on every creation, before any view can load from it.
        deleteDir(new File(ImageLoader.imageCachePath(getApplicationContext())));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        dataManager = DataManager.sharedInstance(this);
        prefManager = new AttractionPreferenceManager(this);

        pager = (ManagedViewPager) findViewById(R.id.pager);
        try {

            // Replace the pager's private scroller to control the page switch animation
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            scroller.set(pager, new ViewPagerScroller(MainActivity.this));

        } catch (Throwable t) {
            Log.e(MainActivity.class.getName(), "error of change scroller ", t);
        }

        // Both this listener and the one added below receive page events.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        // curSection keeps the list or map that page 1 still shows.
                        buttonsContainer.hideButtons();
                        break;
                    case 1:
                        // A restored pager selects page 1 before building it; building it opens
                        // the location section.
                        if (containerView == null) {
                            break;
                        }
                        // Both views null means page 1 has never been built, so the personal list
                        // is opened.
                        if (mapView == null && selfiesListView == null) {
                            openMySelfies();
                        } else if (mapView != null) {
                            curSection = Section.Map;
                            buttonsContainer.showButtons();

                            titleView.setText("Location");
                        } else {
                            titleView.setText(curSection == Section.MySelfies ? "My Selfies" : "Public");
                        }
                        break;
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        pager.addOnPageChangeListener(new MenuPageChangeListener(this));
        // The adapter is set last, after both page listeners are registered.
        pager.setAdapter(new MainPagerAdapter(this));
    }



    @Override
    protected void onResume() {
        super.onResume();

        if (buttonsContainer != null) {
            // Resets the nav controls to the map highlight on every return to this screen.
            buttonsContainer.paintMapContainer();
        }
        updateCounts();

        if (contentView != null) {
            if (dataManager.getCurrentUser() != null) {
                contentView.findViewById(R.id.menu).setVisibility(View.VISIBLE);
            }
            contentView.findViewById(R.id.login).setVisibility(dataManager.getCurrentUser() == null && curSection != Section.Game ? View.VISIBLE : View.GONE);
        }

        // MapView needs the activity's lifecycle calls passed on; any failure is swallowed.
        try {
            if(mapView != null)
                mapView.onResume();
        } catch (Throwable ignored) {
        }

        refreshMenuView();
        // Refreshes the signed-in user's profile through the shared dataManagerCallback.
        if (dataManager.getCurrentUser() != null) {
            dataManager.getUser(dataManager.getCurrentUser().id, dataManagerCallback);
        }

        // List sections reload from cache only. The map section requests attractions only when no
        // markers exist, for example on the first resume after openLocationSection cleared them.
        switch (curSection) {
            case MySelfies:
                reloadSelfieList();
                break;
            case Game:
                reloadSelfieList();
                break;
            case Map:
                if (markerAttractions.size() == 0) {
                    showProgressDialog();
                    updateMapLocations(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if(mapView != null)
                mapView.onPause();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed while the window still exists; mapView is destroyed after super,
        // with any failure swallowed.
        MessageBox.dismiss(this);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        DataManager.sharedInstance(this).clearContextRequests(this);
        super.onDestroy();
        try {
            if(mapView != null)
            mapView.onDestroy();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The map saves its state into the same bundle before the activity's own state.
        if(mapView != null)
            mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        if(mapView != null)
            mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * Created once with the activity and reused for every profile request made in onResume.
     */
    DataManagerCallback dataManagerCallback = new ProfileCallback(this, this);

    /**
     * Shows page 0 and pushes Menu unless it is already on top: an empty stack becomes [Menu], and
     * [Menu] stays as it is.
     */
    final void showMenu() {
        pager.setCurrentItem(0);
        if (navigationStack.size() == 0 || navigationStack.get(navigationStack.size() - 1) != Section.Menu) {
            navigationStack.add(Section.Menu);
        }
        updateCounts();
    }

    /**
     * Chains the capture flow by request code. A result-screen RETAKE reopens the camera, and
     * camera OK or cancel-with-data opens the result screen again; settings exit signs out and
     * starts login without finishing this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == SELFIE_RESULT_ACTIVITY_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                showMenu();
            } else if (resultCode == ResultActivity.RESULT_RETAKE) {

                // With result data, the camera gets that attraction and index back and
                // use_image_file false; without data it gets use_image_file true, the same as the
                // custom background path.
                Intent intent = new Intent(this, CameraActivity.class);
                if (data != null) {
                    Attraction attraction = Json.fromJson(data.getStringExtra("extra_attraction"), Attraction.class);
                    intent.putExtra("index", data.getIntExtra("index", -1));
                    intent.putExtra("extra_attraction", Json.toJson(attraction));

                    intent.putExtra("use_image_file", false);

                } else {
                    intent.putExtra("use_image_file", true);
                }

                startActivityForResult(intent, SELFIE_CAMERA_REQUEST);
            } else if (resultCode == RESULT_CANCELED) {
                if (curSection == Section.MySelfies) {
                    updateMySelfies(0);
                }

            }

        } else if (requestCode == SELFIE_CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ResultActivity.class);

                if (data != null) {

                    intent.putExtra("index", data.getIntExtra("index", -1));
                    intent.putExtra("extra_attraction", data.getStringExtra("extra_attraction"));
                    intent.putExtra("use_image_file", data.getBooleanExtra("use_image_file", false));
                }

                startActivityForResult(intent, SELFIE_RESULT_ACTIVITY_REQUEST);
            } else if (resultCode == RESULT_CANCELED && data != null) {
                Intent intent = new Intent(this, ResultActivity.class);

                if (data != null) {

                    intent.putExtra("index", data.getIntExtra("index", -1));
                    intent.putExtra("extra_attraction", data.getStringExtra("extra_attraction"));
                }

                startActivityForResult(intent, SELFIE_RESULT_ACTIVITY_REQUEST);
            } else if (resultCode == RESULT_CANCELED && data == null) {
                // A camera canceled with no data returns to a fresh map, passing false for
                // showParent.
                openLocationSection(false);
            }
        } else if (requestCode == SELFIE_WITH_CUSTOM_BG_REQUEST) {
            if (resultCode == RESULT_OK) {

                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra("use_image_file", true);
                startActivityForResult(intent, SELFIE_CAMERA_REQUEST);
            }
        } else if (requestCode == IMAGE_PICK_REQUEST) {

            buttonsContainer.paintMapContainer();

            if (resultCode == RESULT_OK) {

                // The picked content is copied into the app's selfie_background.jpg, and the
                // custom background screen opens only after the copy succeeds.
                InputStream inputStream = getSourceStream(this, data.getData());
                if (inputStream != null) {
                    FileOutputStream fos = null;
                    try {
                        String fileName = ImageLoader.imagePath(this, "selfie_background.jpg");
                        new File(fileName).delete();
                        fos = new FileOutputStream(fileName);

                        // Only the chunk size; the loop copies the whole stream until read returns
                        // 0 or -1.
                        final byte[] buffer = new byte[320 * 240 * 4];
                        int count;
                        while ((count = inputStream.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                        fos.flush();

                        Intent intent = new Intent(this, CustomBgActivity.class);

                        startActivityForResult(intent, SELFIE_WITH_CUSTOM_BG_REQUEST);

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No stream could be opened, so only the URI is logged and the flow stops
                    // here.
                    Log.d("uri", data.getData().toString());
                }

            }

        } else if (requestCode == NEW_SELFIE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                openGameSection();
                showMenu();
            }
        } else if (requestCode == SETTINGS_REQUEST) {
            switch (resultCode) {
                case SettingsActivity.RESULT_EXIT:
                    dataManager.clearCurrentUser();
                    startActivity(new Intent(this, LoginActivityNew.class));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Returns null when the content cannot be opened, after printing the error, so callers must
     * check for null. From API 19 the stream wraps the descriptor opened in read mode.
     */
    public static FileInputStream getSourceStream(Context context, Uri uri) {
        FileInputStream fileInputStream = null;
        try {

            if (Build.VERSION.SDK_INT >= 19) {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                fileInputStream = new FileInputStream(fileDescriptor);
            } else {
                fileInputStream = (FileInputStream) context.getContentResolver().openInputStream(uri);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fileInputStream;
    }

    /**
     * Every back key-up is consumed. The stack is first trimmed to its last two entries, then the
     * top is popped. If nothing is left, the activity finishes when signed out or already on the
     * menu page, otherwise the menu page is shown. If an entry is left, that section is reopened:
     * [Map, Menu] pops Menu and rebuilds the map with showParent true on page 1.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (navigationStack.size() == 0) {
                finish();
            } else {
                if(navigationStack.size() > 2) {
                    navigationStack = new ArrayList<>(navigationStack.subList(navigationStack.size() - 2, navigationStack.size()));
                }

                navigationStack.remove(navigationStack.size() - 1);
                if (navigationStack.size() == 0) {
                    if(dataManager.getCurrentUser() == null || pager.getCurrentItem() == 0) {
                        finish();
                    } else {
                        pager.setCurrentItem(0);
                    }
                } else {
                    Section prevSection = navigationStack.get(navigationStack.size() - 1);
                    switch (prevSection) {
                        case MySelfies:
                            openMySelfies();
                            pager.setCurrentItem(1);
                            break;
                        case Game:
                            openGameSection();
                            pager.setCurrentItem(1);
                            break;
                        case Map:
                            openLocationSection(true);
                            pager.setCurrentItem(1);
                            break;
                        case Menu:
                            pager.setCurrentItem(0);
                            break;
                        default:
                            break;
                    }

                }
            }

            return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {

        // Containers and their buttons share handling: custom opens the image picker and
        // highlights custom, list opens the attractions list screen, and map only changes the
        // highlight.
        switch (v.getId()) {

            case R.id.map_container: {
                buttonsContainer.paintMapContainer();

            }
            break;
            case R.id.custom_container: {
                openCustomBackgroundPicker();

                buttonsContainer.paintCustomContainer();

            }
            break;
            case R.id.btn_custom: {
                openCustomBackgroundPicker();
                buttonsContainer.paintCustomContainer();

            }
            break;
            case R.id.btn_map: {
                buttonsContainer.paintMapContainer();

            }
            break;
            case R.id.list_container: {
                buttonsContainer.paintListContainer();

                AttractionsListActivity.startActivity(this);

            }
            break;
            case R.id.btn_list: {
                buttonsContainer.paintListContainer();
                AttractionsListActivity.startActivity(this);

            }
            break;
        }
    }

    /**
     * Asks for any image through a chooser with no title; onActivityResult copies the picked image
     * to a file for the custom background screen.
     */
    final void openCustomBackgroundPicker() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, null), IMAGE_PICK_REQUEST);
    }

}
