/*
 * Shows one comment as a row with the commenter's avatar, name and text, using child views found
 * once the layout is inflated.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnonix.selfie.data.volley.model.Comment;

import mobileinfo.selfie.R;

public class CommentView extends LinearLayout {
    private Comment comment;
    private RoundClipImageView userImageView;
    private TextView nameView;
    private TextView commentView;

    public CommentView(Context context) {
        super(context);
    }

    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs onFinishInflate to have run and a non-null commenter. A missing avatar clears the
     * image, so a reused row does not keep the previous commenter's picture.
     */
    public void setComment(Comment comment){
        this.comment = comment;
        if(this.comment.commenter.avatar != null){
            userImageView.setImage(comment.commenter.avatar.getLowUrl());
        }else{
            userImageView.setImageBitmap(null);
        }
        nameView.setText(comment.commenter.name);
        commentView.setText(comment.comment);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userImageView = (RoundClipImageView)findViewById(R.id.profile_image);
        nameView  = (TextView)findViewById(R.id.name);
        commentView = (TextView)findViewById(R.id.message);
    }
}
