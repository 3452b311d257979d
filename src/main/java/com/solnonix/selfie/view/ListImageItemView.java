/*
 * A list row showing a label and an optional image, both read from XML attributes in the
 * constructors and applied in onFinishInflate once the child views exist.
 */
package com.solnonix.selfie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobileinfo.selfie.R;

public class ListImageItemView extends LinearLayout{
    private String label;
    private int image;

    public ListImageItemView(Context context) {
        super(context);
    }

    public ListImageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithAttrs(attrs);
    }

    public ListImageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWithAttrs(attrs);
    }

    public ListImageItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initWithAttrs(attrs);
    }

    private void initView(){
        TextView labelView = (TextView) findViewById(R.id.label);
        labelView.setText(label);
        // 0, the default when the picture attribute is absent, leaves the layout's image view
        // unchanged.
        if(image > 0) {
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageDrawable(getResources().getDrawable(image));
        }
    }

    private void initWithAttrs(AttributeSet attrs) {
        TypedArray a = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.ListImageItemView,
                0,0
        );
        // index 0: label text, index 1: image resource
        this.label = a.getString(R.styleable.ListImageItemView_label);
        // Stored as a drawable resource id; 0 means none was given.
        this.image = a.getResourceId(R.styleable.ListImageItemView_picture, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initView needs the inflated children, so it cannot run in the constructors.
        initView();
    }
}
