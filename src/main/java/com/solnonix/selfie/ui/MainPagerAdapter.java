/*
 * Builds the two pages of the main pager: a side menu at position 0 and the content page at
 * position 1. Each page is inflated when the pager asks for it. instantiateItem binds its views
 * and click listeners straight into fields of the owning MainActivity. The listeners then reach
 * that activity back through this adapter. Building the content page also opens the location
 * section and records Map on the navigation stack. The menu page is given 0.8 of the pager width
 * and the content page the full width.
 */
package com.solnonix.selfie.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnonix.selfie.view.NavigationButtons;
import com.solnonix.selfie.view.RoundClipImageView;

import mobileinfo.selfie.R;

class MainPagerAdapter extends PagerAdapter {
    final MainActivity activity;

    MainPagerAdapter(final MainActivity mainActivity) {
        activity = mainActivity;
    }

    /**
     * Fixed at two pages, so the pager only ever asks for positions 0 and 1.
     */
    public int getCount() {
        return 2;
    }

    /**
     * Creates the page for position, stores its views in the activity, adds the page to container
     * and returns the page view itself as its key, which isViewFromObject relies on.
     */
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        switch (position) {
            // The menu page also inflates a content layout to bind buttonsContainer, unless page 1
            // was created first. Page 1 overwrites both contentView and buttonsContainer when it is
            // created.
            case 0: {
                activity.menuView = activity.getLayoutInflater().inflate(R.layout.main_menu, container, false);

                if (activity.contentView == null) {
                    activity.contentView = activity.getLayoutInflater().inflate(R.layout.main_content, container, false);
                    activity.buttonsContainer = (NavigationButtons) activity.contentView.findViewById(R.id.btns);
                    activity.buttonsContainer.setOnClickListener(activity);
                }

                activity.profileImageView = (RoundClipImageView) activity.menuView.findViewById(R.id.profile_image);

                activity.menuView.findViewById(R.id.profile_header).setOnClickListener(new ProfileHeaderClickListener(this));
                activity.menuView.findViewById(R.id.my_selfies).setOnClickListener(new MySelfiesSectionClickListener(this));
                activity.menuView.findViewById(R.id.game).setOnClickListener(new GameSectionClickListener(this));
                activity.menuView.findViewById(R.id.locations).setOnClickListener(new LocationSectionClickListener(this));
                activity.menuView.findViewById(R.id.take_selfie).setOnClickListener(new RandomPlaceSelfieClickListener(this));
                activity.menuView.findViewById(R.id.own_background).setOnClickListener(new OwnBackgroundClickListener(this));
                activity.menuView.findViewById(R.id.options).setOnClickListener(new OpenSettingsClickListener(this));

                activity.nameTextView = (TextView) activity.menuView.findViewById(R.id.name);
                activity.pointsTextView = (TextView) activity.menuView.findViewById(R.id.points);
                activity.viewsTextView = (TextView) activity.menuView.findViewById(R.id.views);
                activity.likesTextView = (TextView) activity.menuView.findViewById(R.id.likes);
                activity.commentsTextView = (TextView) activity.menuView.findViewById(R.id.comments);
                activity.selfiesCountTextView = (TextView) activity.menuView.findViewById(R.id.selfies);

                // Called only after every menu text view field above has been assigned from
                // menuView.
                activity.refreshMenuView();

                view = activity.menuView;
                break;
            }
            case 1: {
                activity.contentView = activity.getLayoutInflater().inflate(R.layout.main_content, container, false);
                activity.buttonsContainer = (NavigationButtons) activity.contentView.findViewById(R.id.btns);
                activity.buttonsContainer.setOnClickListener(activity);
                activity.titleView = (TextView) activity.contentView.findViewById(R.id.title);

                activity.topGlassButton = (Button) activity.contentView.findViewById(R.id.top_glass);
                activity.topGlassButton.setOnClickListener(new TopGlassClickListener(this));

                activity.contentView.findViewById(R.id.navBar).setOnClickListener(new ScrollToTopClickListener(this));
                activity.contentView.findViewById(R.id.menu).setOnClickListener(new ShowMenuClickListener(this));

                View loginView = activity.contentView.findViewById(R.id.login);
                // The login prompt is visible only when no user is signed in and the current
                // section is not Game; a signed-out user in Map sees it, the same user in Game
                // does not.
                loginView.setVisibility((activity.dataManager.getCurrentUser() == null) && (activity.curSection != MainActivity.Section.Game) ? View.VISIBLE : View.GONE);
                loginView.setOnClickListener(new RequestLoginClickListener(this));

                activity.filterButton = (ImageButton) activity.contentView.findViewById(R.id.filter);
                activity.containerView = (RelativeLayout) activity.contentView.findViewById(R.id.container);
                // Opens the location section with true, where the locations menu entry passes
                // false for the same call.
                activity.openLocationSection(true);

                // Same stack rule as the locations menu entry: push Map and show the painted
                // buttons, or hide the buttons when Map is already on top.
                if (activity.navigationStack.size() == 0 ||
                        activity.navigationStack.get(activity.navigationStack.size()-1) != MainActivity.Section.Map) { // prevent from appearing twice
                    activity.navigationStack.add(MainActivity.Section.Map);
                    activity.buttonsContainer.paintMapContainer();
                    activity.buttonsContainer.showButtons();
                } else {
                    activity.buttonsContainer.hideButtons();
                }

                view = activity.contentView;
                break;
            }
            default:
                break;
        }

        // Any position other than 0 or 1 leaves view null and fails here instead of adding nothing
        // to the pager.
        if (view == null) {
            throw new RuntimeException();
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key object.
        return view == object;
    }
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
        // After removing the given page, every child still left in the container is removed as
        // well, including the other page.
        while (container.getChildCount() > 0) {
            container.removeViewAt(0);
        }
    }

    public float getPageWidth(int position) {
        return position == 1 ? 1f : 0.8f;
    }
}
