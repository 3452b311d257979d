/*
 * Finds one row's image view and its item_view child for EditPhotoAdapter to bind.
 */
package com.solnonix.selfie.ui.edit;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mobileinfo.selfie.R;

class ViewHolder extends RecyclerView.ViewHolder {
	final EditPhotoAdapter adapter;
	ImageView imageItem;
	View itemView;

	public ViewHolder(EditPhotoAdapter adapter, View itemView) {

		super(itemView);
		this.adapter = adapter;
		this.imageItem = (ImageView) itemView.findViewById(R.id.image_item);
		// This field hides the inherited itemView, so the adapter puts the border and click
		// handler on the item_view child, not on the row root.
		this.itemView = itemView.findViewById(R.id.item_view);
	}
}
