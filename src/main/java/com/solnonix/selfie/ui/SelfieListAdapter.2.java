package com.solnonix.selfie.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnonix.selfie.data.volley.model.Selfie;
import com.solnonix.selfie.view.CommentView;
import com.solnonix.selfie.view.SelfieView;
import com.solnonix.selfie.view.SelfieView.SelfieViewListener;

import mobileinfo.selfie.R;

/**
 * Row 0 is the selfie, and the rows after it are comments. Position p shows comments.get(p - 1).
 */
class SelfieListAdapter extends BaseAdapter implements SelfieView.SelfieViewListener {
    final SelfieActivity activity;

    SelfieListAdapter(SelfieActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // With null comments only the selfie row is shown.
        return activity.comments == null ? 1 : (activity.comments.size() + 1);
    }

    @Override
    public Object getItem(int position) {
        // Rows are built straight from the activity's fields, so getItem always returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, row 0 only ever gets a recycled SelfieView and the other rows get a
        // CommentView, so the casts below hold.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval;
        if (position == 0) {
            SelfieView view = (SelfieView) convertView;
            if (view == null) {
                view = (SelfieView) activity.getLayoutInflater().inflate(R.layout.selfie_list_item, parent, false);
                View container = view.findViewById(R.id.container);
                container.setBackgroundColor(0xffffffff);
                container.setPadding(0, 0, 0, 0);
            }
            retval = view;
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            // The selfie row is as tall as the list itself, so comments appear only after
            // scrolling.
            lp.height = parent.getMeasuredHeight();
            view.setLayoutParams(lp);
            view.setMode(activity.section == MainActivity.Section.MySelfies ? SelfieView.Mode.ProfileHidden : SelfieView.Mode.Game);
            view.setListener(this);
            view.setSelfie(activity.selfie);
            view.findViewById(R.id.comments_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.startNewCommentActivity();
                }
            });
        } else {
            CommentView view = (CommentView)convertView;
            if (view == null) {
                view = (CommentView)activity.getLayoutInflater().inflate(R.layout.comment_list_item, parent, false);
            }
            retval = view;
            view.setComment(activity.comments.get(position - 1));
        }
        return retval;
    }

    @Override
    public void didAddToBlackList(Selfie selfie) {
        if (activity.listener != null) {
            SelfieViewListener listener = activity.listener.get();
            if (listener != null)
                listener.didAddToBlackList(selfie);
        }
        activity.finish();
    }
}
