/*
 * Shows hat bitmaps and then mustache bitmaps in one RecyclerView list, each row with a coloured
 * border and a click handler. isHats and getBitmap turn a shared adapter position into a list and
 * an index, and onBindViewHolder uses them to pick the image, the border colour and what a click
 * reports. A click passes the bitmap and its kind to the registered OnImageItemSelected, records
 * the position as the selected hat or mustache, and rebinds every row.
 */
package com.solnonix.selfie.ui.edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonix.selfie.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import mobileinfo.selfie.R;

public class EditPhotoAdapter extends RecyclerView.Adapter<ViewHolder> {
	private static final String LOG_TAG = LogUtils.makeLogTag(EditPhotoAdapter.class);
	private Activity mActivity;
	private List<Bitmap> mBitmapHatsList;
	private List<Bitmap> mBitmapMustachesList;
	/**
	 * Adapter positions of the last clicked hat and the last clicked mustache; -1 means none yet
	 * and matches no row.
	 */
	int hatsSelected = -1;
	int mustachesSelected = -1;
	OnImageItemSelected listener;

	public EditPhotoAdapter(Activity activity) {
		mActivity = activity;
		mBitmapHatsList = new ArrayList<>();
		mBitmapMustachesList = new ArrayList<>();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		return new ViewHolder(this, LayoutInflater.from(mActivity).inflate(R.layout.list_item_activity_edit_photo, parent, false));
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		if (holder instanceof ViewHolder) {
			final Bitmap bitmap = getBitmap(position);

			if (bitmap != null) {
				holder.imageItem.setImageBitmap(bitmap);
				GradientDrawable border = new GradientDrawable();
				int color;
				// Selected rows get a light grey border that overrides the kind colour; other hats
				// get green and other mustaches get red.
				if (position == hatsSelected || position == mustachesSelected) {
					color = Color.LTGRAY;
				} else {
					if (isHats(position)) {
						color = Color.GREEN;
					} else {
						color = Color.RED;
					}
				}

				border.setStroke(2, color);
				holder.itemView.setBackgroundDrawable(border);

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener must be set before any click, because it is called without
						// a null check.
						listener.onImageItemSelected(bitmap, isHats(position));
						if (isHats(position)) {
							hatsSelected = position;
						} else {
							mustachesSelected = position;
						}
						// Either selection can change which rows are grey, so all rows are rebound
						// rather than only the clicked one.
						notifyDataSetChanged();
					}
				});
			} else {
				holder.imageItem.setImageBitmap(null);
				holder.itemView.setOnClickListener(null);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mBitmapHatsList.size() + mBitmapMustachesList.size();
	}

	private Bitmap getBitmap(int position) {
		// For example, with 3 hats and 2 mustaches, position 1 is hat 1 and position 4 is mustache
		// 4 - 3 = 1.
		return isHats(position) ? mBitmapHatsList.get(position) : mBitmapMustachesList.get(position - mBitmapHatsList.size());
	}

	final boolean isHats(int position) {
		return position < mBitmapHatsList.size();
	}

	public List<Bitmap> getBitmapHatsList() {
		return mBitmapHatsList;
	}

	/**
	 * Replaces the list reference without notifying the RecyclerView, and returns this so the two
	 * setters can be chained.
	 */
	public EditPhotoAdapter setBitmapHatsList(List<Bitmap> bitmapHatsList) {
		this.mBitmapHatsList = bitmapHatsList;
		return this;
	}

	public List<Bitmap> getBitmapMustachesList() {
		return mBitmapMustachesList;
	}

	public EditPhotoAdapter setBitmapMustachesList(List<Bitmap> bitmapMustachesList) {
		this.mBitmapMustachesList = bitmapMustachesList;
		return this;
	}

	public OnImageItemSelected getListener() {
		return listener;
	}

	public void setListener(OnImageItemSelected listener) {
		this.listener = listener;
	}
}
