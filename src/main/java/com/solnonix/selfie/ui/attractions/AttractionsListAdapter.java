/*
 * Binds a list of attractions to rows that show each name and a wiki button. A row tap either asks
 * the listener to drill into the attraction's children or opens AttractionsActivity with the
 * attraction as JSON. The wiki button opens WikiActivity for a result and sends the whole shown
 * list. setAttractions replaces the list and the parent id sent to the wiki screen, and
 * clearAdapter empties that list in place.
 */
package com.solnonix.selfie.ui.attractions;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solnonix.selfie.data.volley.model.Attraction;
import com.solnonix.selfie.tools.Json;
import com.solnonix.selfie.ui.AttractionsActivity;
import com.solnonix.selfie.ui.WikiActivity;
import com.solnonix.selfie.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

public class AttractionsListAdapter extends RecyclerView.Adapter<AttractionsListAdapter.ViewHolder> {

    private static final String LOG_TAG = LogUtils.makeLogTag(AttractionsListAdapter.class);

    Activity mActivity;
    List<Attraction> mAttractions;
    /**
     * Parent id given with the current list, forwarded to WikiActivity as the first attraction id.
     */
    String mFirstAttractionId = null;

    /**
     * Must be set before a row with children is tapped, since that tap calls it.
     */
    OnAttractionsDataChangedListener listener;

    public AttractionsListAdapter(Activity activity) {
        mActivity = activity;

        mAttractions = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.list_item_attractions_list, viewGroup,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        if (!(viewHolder instanceof ViewHolder)) return;
        // Skips binding when there is no list or it is empty.
        if (mAttractions == null || mAttractions.isEmpty()) return;

        final Attraction attraction = mAttractions.get(position);
        viewHolder.mTextAttractionTitle.setText(mAttractions.get(position).name);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null or empty childs counts as a leaf, which opens the detail screen instead of
                // drilling down.
                if (attraction.childs != null && !attraction.childs.isEmpty()) {
                    listener.onChangeAttractions(attraction.id, attraction.parent);
                } else {
                    Intent intent = new Intent(mActivity, AttractionsActivity.class);
                    intent.putExtra("attraction", Json.toJson(attraction));
                    mActivity.startActivity(intent);
                }
            }
        });
        viewHolder.mBtnWiki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole shown list, not only the tapped row, plus the row's parent and
                // the request code the activity checks in onActivityResult.
                String attractionsJson = Json.toJson(mAttractions);
                WikiActivity.startActivityForResult(mActivity, attraction.wiki_url, attractionsJson, mFirstAttractionId, attraction.parent, AttractionsListActivity.REQUEST_START_WIKI);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAttractions.size();
    }

    public List<Attraction> getAttractions() {
        return mAttractions;
    }

    /**
     * Keeps the caller's list object rather than a copy, so a later clearAdapter empties that same
     * list for the caller too.
     */
    public void setAttractions(List<Attraction> attractions, String firstAttractionId) {
        this.mAttractions = attractions;
        this.mFirstAttractionId = firstAttractionId;
    }

    public OnAttractionsDataChangedListener getListener() {
        return listener;
    }

    public void setListener(OnAttractionsDataChangedListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView mTextAttractionTitle;
        ImageButton mBtnWiki;

        ViewHolder(View itemView) {
            super(itemView);

            mTextAttractionTitle = (TextView) itemView.findViewById(R.id.text_attraction_title);
            mBtnWiki = (ImageButton) itemView.findViewById(R.id.btn_wiki);
        }
    }

    /**
     * Removes from the front count times, so 3 rows means three removals at index 0, then reports
     * positions 0 to 2 as removed. The list emptied is the one last given to setAttractions.
     */
    public void clearAdapter() {
        if (mAttractions == null || mAttractions.isEmpty()) return;
        int count = mAttractions.size();
        for (int i = 0; i < count; i++)
            mAttractions.remove(0);
        this.notifyItemRangeRemoved(0, count);
    }
}
