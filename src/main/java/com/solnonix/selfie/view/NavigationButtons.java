/*
 * A bar of three items, map, custom and list, inflated from partial_navigation_buttons, each made
 * of a container, an image button and a label. onFinishInflate looks up the children and routes
 * clicks from each container and each button to this view. Those clicks then go to the single
 * listener stored by setOnClickListener. The paint methods highlight one item and reset the other
 * two, and show/hide toggles the whole bar. Each constructor requires an Activity context.
 */
package com.solnonix.selfie.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonix.selfie.tools.PaintUtils;

import mobileinfo.selfie.R;

/**
 * Class for displaying navigation buttons
 */
public class NavigationButtons extends RelativeLayout
        implements View.OnClickListener {

    private Activity mActivity;

    private LayoutInflater mInflater;

    private View mRootView;

    protected RelativeLayout buttonsContainer;

    protected RelativeLayout mapContainer;

    protected ImageButton btnMap;

    protected TextView textMap;

    protected RelativeLayout customContainer;

    protected ImageButton btnCustom;

    protected TextView textCustom;

    protected RelativeLayout listContainer;

    protected ImageButton btnList;

    protected TextView textList;

    private OnClickListener mOnClickListener;

    public NavigationButtons(Context context) {

        super(context);

        // A context that is not an Activity fails this cast. The activity supplies the resources
        // for the paint methods.
        mActivity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        // Inflates into this view. The child lookups happen in onFinishInflate, which runs by
        // itself only when this view is inflated from XML, so here it is called once the children
        // exist.
        mRootView = mInflater.inflate(R.layout.partial_navigation_buttons, this, true);
        onFinishInflate();
    }

    public NavigationButtons(Context context,
                             AttributeSet attrs) {

        // When this view is inflated from XML, the framework calls onFinishInflate afterwards, and
        // by then the children added here can be found.
        super(context, attrs);

        mActivity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.partial_navigation_buttons, this, true);
    }

    public NavigationButtons(Context context,
                             AttributeSet attrs,
                             int defStyleAttr) {

        super(context, attrs, defStyleAttr);

        mActivity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.partial_navigation_buttons, this, true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NavigationButtons(Context context,
                             AttributeSet attrs,
                             int defStyleAttr,
                             int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);

        mActivity = (Activity) context;
        mInflater = LayoutInflater.from(context);
        mRootView = mInflater.inflate(R.layout.partial_navigation_buttons, this, true);
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        // Any missing id leaves a field null, and the registration calls below would then fail.
        buttonsContainer = (RelativeLayout) findViewById(R.id.buttons_container);

        mapContainer = (RelativeLayout) findViewById(R.id.map_container);
        btnMap = (ImageButton) findViewById(R.id.btn_map);
        textMap = (TextView) findViewById(R.id.text_map_item);

        customContainer = (RelativeLayout) findViewById(R.id.custom_container);
        btnCustom = (ImageButton) findViewById(R.id.btn_custom);
        textCustom = (TextView) findViewById(R.id.text_custom_item);

        listContainer = (RelativeLayout) findViewById(R.id.list_container);
        btnList = (ImageButton) findViewById(R.id.btn_list);
        textList = (TextView) findViewById(R.id.text_list_item);

        mapContainer.setClickable(true);
        customContainer.setClickable(true);
        listContainer.setClickable(true);
        btnMap.setClickable(true);
        btnCustom.setClickable(true);
        btnList.setClickable(true);

        // The listener gets the container or the button, depending on where the tap lands. It must
        // therefore check both ids for each item.
        mapContainer.setOnClickListener(this);
        customContainer.setOnClickListener(this);
        listContainer.setOnClickListener(this);
        btnMap.setOnClickListener(this);
        btnCustom.setOnClickListener(this);
        btnList.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {

        // The listener is stored instead of being registered on this layout. Only the six child
        // views forward clicks to it.
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {

        // With no listener set, clicks on the items are dropped.
        if (mOnClickListener != null) {

            mOnClickListener.onClick(v);
        }
    }

    /**
     * The map item gets a tinted icon from PaintUtils.paintView and a label in tint_color. Custom
     * and list go back to black icons and black labels.
     */
    public void paintMapContainer() {

        btnMap.setImageDrawable(
                PaintUtils.paintView(mActivity, R.drawable.ic_map_white_24dp, R.color.tint_color));
        textMap.setTextColor(mActivity.getResources().getColor(R.color.tint_color));

        btnCustom.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_camera_alt_black_24dp));
        textCustom.setTextColor(mActivity.getResources().getColor(android.R.color.black));

        btnList.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_description_black_24dp));
        textList.setTextColor(mActivity.getResources().getColor(android.R.color.black));
    }

    /**
     * This works the same as paintMapContainer, with the custom item highlighted.
     */
    public void paintCustomContainer() {

        btnCustom.setImageDrawable(
                PaintUtils.paintView(mActivity, R.drawable.ic_camera_alt_white_24dp, R.color.tint_color));
        textCustom.setTextColor(mActivity.getResources().getColor(R.color.tint_color));

        btnMap.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_map_black_24dp));
        textMap.setTextColor(mActivity.getResources().getColor(android.R.color.black));

        btnList.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_description_black_24dp));
        textList.setTextColor(mActivity.getResources().getColor(android.R.color.black));
    }

    /**
     * This works the same as paintMapContainer, with the list item highlighted.
     */
    public void paintListContainer() {

        btnList.setImageDrawable(
                PaintUtils.paintView(mActivity, R.drawable.ic_description_white_24dp, R.color.tint_color));
        textList.setTextColor(mActivity.getResources().getColor(R.color.tint_color));

        btnMap.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_map_black_24dp));
        textMap.setTextColor(mActivity.getResources().getColor(android.R.color.black));

        btnCustom.setImageDrawable(
                mActivity.getResources().getDrawable(R.drawable.ic_camera_alt_black_24dp));
        textCustom.setTextColor(mActivity.getResources().getColor(android.R.color.black));
    }

    public void showButtons() {

        // The null check lets this run before onFinishInflate has looked up the container.
        if (buttonsContainer != null) {

            buttonsContainer.setVisibility(VISIBLE);
        }

        // This view itself is also shown or hidden, not just the inner container.
        setVisibility(VISIBLE);
    }

    public void hideButtons() {

        if (buttonsContainer != null) {

            buttonsContainer.setVisibility(GONE);
        }

        setVisibility(GONE);
    }
}
