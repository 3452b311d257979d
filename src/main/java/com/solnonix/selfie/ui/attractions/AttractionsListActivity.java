/*
 * Shows attractions as a list the user drills into level by level. The first level comes from
 * AttractionUtils.getParentAttractions, and the deeper levels come from getCityAttractions and
 * getAttraction. The data is read from JSON held by AttractionPreferenceManager and sorted by
 * name. Row taps in AttractionsListAdapter call onChangeAttractions to go one level down, and the
 * back button in onClick steps one level up or leaves the screen. The level lists
 * mCountryAttractions, mCityAttractions and mLocalAttractions are state shared by these methods,
 * and a null or empty deeper level means that level is not shown. Ids returned from the wiki
 * screen are stored in onActivityResult and replayed in onResume to rebuild that depth.
 */
package com.solnonix.selfie.ui.attractions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.data.volley.model.AttractionPreferenceManager;
import com.solnonix.selfie.tools.AttractionUtils;
import com.solnonix.selfie.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import mobileinfo.selfie.R;

public class AttractionsListActivity extends Activity implements View.OnClickListener, OnAttractionsDataChangedListener {

    private static final String LOG_TAG = LogUtils.makeLogTag(AttractionsListActivity.class);
    /**
     * Request code the adapter passes when opening WikiActivity; onActivityResult acts only on
     * this code.
     */
    public static final int REQUEST_START_WIKI = 0;

    private ImageButton mBtnBack;
    private RecyclerView mAttractionsList;

    private AttractionsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    private ArrayList<Attraction> mAttractions = null;
    private ArrayList<Attraction> mTopParentAttractions = null;
    private ArrayList<Attraction> mCountryAttractions = null;
    private ArrayList<Attraction> mCityAttractions = null;
    private ArrayList<Attraction> mLocalAttractions = null;

    private AttractionPreferenceManager mPreferenceAttractionManager;
    private boolean mIsLoadChilds = false;

    /**
     * Id that built the current mCityAttractions, kept so the back button can rebuild that level.
     */
    private String mCityParentId;

    /**
     * Opens this screen without extras, so all data comes from the stored preferences.
     */
    public static void startActivity(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AttractionsListActivity.class);
        fromActivity.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attractions_list);

        mAttractionsList = (RecyclerView) findViewById(R.id.attractions_list);
        mBtnBack = (ImageButton) findViewById(R.id.back);
        mBtnBack.setOnClickListener(this);

        mPreferenceAttractionManager = new AttractionPreferenceManager(AttractionsListActivity.this);
        // Stored JSON is parsed only when present, and Gson can still yield null, which is
        // replaced by an empty list and logged.
        if(mPreferenceAttractionManager.getAttractions() != null) {
            Type listType  = new TypeToken<List<Attraction>>(){}.getType();
            mAttractions = new Gson().fromJson(mPreferenceAttractionManager.getAttractions(), listType);
            if (mAttractions == null) {
                mAttractions = new ArrayList<>();
                LogUtils.error(LOG_TAG, "No available attractions");
            }
            AttractionUtils.logAttractionsTree(mAttractions);
        }
        // Covers the case where nothing was stored, so sorting and the level lookups always get a
        // non-null list.
        if (mAttractions == null)
            mAttractions = new ArrayList<>();
        // String.compareTo is case-sensitive, so "Zoo" sorts before "art" because uppercase
        // letters have lower char codes; a null name throws NullPointerException here.
        Collections.sort(mAttractions, new Comparator<Attraction>() {
            @Override
            public int compare(Attraction lhs, Attraction rhs) {
                return lhs.name.compareTo(rhs.name);
            }
        });

        // Same list object as mAttractions, not a copy.
        mTopParentAttractions = mAttractions;
        mCountryAttractions = AttractionUtils.getParentAttractions(mTopParentAttractions);

        mAdapter = new AttractionsListAdapter(AttractionsListActivity.this);
        mAdapter.setListener(this);
        mLayoutManager = new LinearLayoutManager(AttractionsListActivity.this);
        mAttractionsList.setHasFixedSize(true);
        mAttractionsList.setLayoutManager(mLayoutManager);
        mAttractionsList.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set children levels
        mAdapter.clearAdapter();
        // Each resume restarts at the first level and drops the city and local lists, so a stale
        // deeper level is never reused.
        mAdapter.setAttractions(AttractionUtils.getParentAttractions(mAttractions), null);
        mCityAttractions = null;
        mLocalAttractions = null;
        // onActivityResult runs before onResume on return from the wiki screen, so ids stored
        // there are replayed here. The first id is opened as a root, then the second id is opened
        // with the first as its parent, which is skipped when both ids are equal.
        if (mFirstAttractionId != null)
            onChangeAttractions(mFirstAttractionId, null);
        if (mSecondAttractionId != null && !mSecondAttractionId.equals(mFirstAttractionId))
            onChangeAttractions(mSecondAttractionId, mFirstAttractionId);
        // Cleared so a later resume, such as after returning from AttractionsActivity, does not
        // replay the same path.
        mFirstAttractionId = null;
        mSecondAttractionId = null;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The city level is built only when none is held, so the first call fixes mCityParentId. The
     * local level is built when none exists, or when it is empty while the city level has entries.
     * The deepest non-empty level is shown: an empty local list and a city list of 4 shows those
     * 4, and if both are empty the list stays cleared.
     */
    @Override
    public void onChangeAttractions(String attractionId, String parentAttractionId) {
        mCountryAttractions = AttractionUtils.getParentAttractions(mTopParentAttractions);
        if (mCityAttractions == null || mCityAttractions.isEmpty()) {
            mCityParentId = attractionId;
            mCityAttractions = AttractionUtils.getCityAttractions(mCountryAttractions, attractionId);
        }

        if (mLocalAttractions == null || ((mLocalAttractions.isEmpty()) && !mCityAttractions.isEmpty())) {
            mLocalAttractions = AttractionUtils.getAttraction(mCityAttractions, attractionId);
        }

        // Clearing before setting the new list reports the removal of the old rows with their old
        // count.
        mAdapter.clearAdapter();

        if (!mLocalAttractions.isEmpty()) {
            mAdapter.setAttractions(mLocalAttractions, parentAttractionId);
        } else if (!mCityAttractions.isEmpty()){
            mAdapter.setAttractions(mCityAttractions, parentAttractionId);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Steps up one level: from local to the city list rebuilt from mCityParentId, from
                // city to the first level, and only from the first level does it leave the screen.
                if (mLocalAttractions != null && !mLocalAttractions.isEmpty()) {
                    mCityAttractions = AttractionUtils.getCityAttractions(mCountryAttractions, mCityParentId);
                    mAdapter.clearAdapter();
                    mAdapter.setAttractions(mCityAttractions, mCityParentId);
                    mAdapter.notifyDataSetChanged();
                    mLocalAttractions = null;
                } else if (mCityAttractions != null && !mCityAttractions.isEmpty()) {
                    mCountryAttractions = AttractionUtils.getParentAttractions(mTopParentAttractions);

                    mAdapter.clearAdapter();
                    mAdapter.setAttractions(mCountryAttractions, null);
                    mAdapter.notifyDataSetChanged();
                    mCityAttractions = null;
                } else {
                    onBackPressed();
                }
                break;
        }
    }

    private String mFirstAttractionId = null;
    private String mSecondAttractionId = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_START_WIKI: {
                // Ids are stored only for a successful result with data; otherwise they stay null
                // and onResume keeps the first level.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mFirstAttractionId = data.getStringExtra("extra_first_attraction_id");
                    mSecondAttractionId = data.getStringExtra("extra_second_attraction_id");

                    mIsLoadChilds = true;
                }
                break;
            }
        }
    }
}
