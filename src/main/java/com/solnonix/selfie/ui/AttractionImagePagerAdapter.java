/*
 * Supplies one page per attraction image to AttractionActivity's ViewPager. Each page is inflated
 * from a layout, loads the image by its getFullUrl and shows an optional author credit. The
 * inflated view is itself the page key, so isViewFromObject compares by identity and destroyItem
 * removes the object as a View.
 */
package com.solnonix.selfie.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnonix.selfie.data.volley.model.SFImage;
import com.solnonix.selfie.view.TkImageView;

import mobileinfo.selfie.R;

class AttractionImagePagerAdapter extends PagerAdapter {
    final AttractionActivity activity;

    AttractionImagePagerAdapter(AttractionActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return activity.attraction.images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewGroup viewGroup = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.attraction_image_layout, container, false);
        // The page is inflated unattached and then added by hand; the pager itself only receives
        // the returned key.
        container.addView(viewGroup);

        SFImage image = activity.attraction.images[position];

        TkImageView imageView = (TkImageView) viewGroup.findViewById(R.id.imageView);
        imageView.setBitmap(image.getFullUrl(), null, null);

        TextView authorView = (TextView) viewGroup.findViewById(R.id.author);
        // The credit shows only when metadata and author are non-null and the name is non-empty.
        // Otherwise the label is GONE and takes no space.
        if ((image.metadata != null) && (image.metadata.author != null) && (image.metadata.author.length() > 0)) {
            authorView.setVisibility(View.VISIBLE);
            authorView.setText("Photo by " + image.metadata.author);
        } else {
            authorView.setVisibility(View.GONE);
        }
        return viewGroup;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
