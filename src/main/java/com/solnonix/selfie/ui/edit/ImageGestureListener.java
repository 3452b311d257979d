/*
 * Turns a long press on the stamp views into a delete prompt, using the activity's shared slot
 * arrays, currentItem and mode. A press inside the current stamp's mapped bounds targets that
 * stamp. Otherwise the other stamp is targeted if it exists and contains the point, and a press on
 * neither does nothing. Confirming clears the slot, moves currentItem to the remaining slot
 * through deleteIndex, and then hides the border or refits it depending on whether that slot still
 * holds a stamp.
 */
package com.solnonix.selfie.ui.edit;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.support.v7.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

    final EditPhotoActivity activity;

    ImageGestureListener( EditPhotoActivity activity ) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // With currentItem NONE nothing has been picked yet, so there is nothing to delete.
        if (activity.currentItem != ItemType.NONE) {

            int index = activity.getImageIndex(), otherIndex = activity.getOtherImageIndex();

            // check if the person pressed the current image
            RectF imageDrawable = new RectF(activity.image_impose[index].getDrawable().copyBounds());
            activity.image_impose[index].getImageMatrix().mapRect(imageDrawable);
            if (!imageDrawable.contains(e.getX(), e.getY())) {

                //check if the person pressed on the other impose, and if there exists one
                if (activity.bitmap_impose[otherIndex] != null) {
                    imageDrawable = new RectF(activity.image_impose[otherIndex].getDrawable().copyBounds());
                    activity.image_impose[otherIndex].getImageMatrix().mapRect(imageDrawable);
                    if (imageDrawable.contains(e.getX(), e.getY()))
                        index = otherIndex;
                    else
                        index = -1;
                } else index = -1;

            }

            // Final copies are taken so the dialog callback sees the slots chosen at press time,
            // even if currentItem changes before the user answers.
            final int deleteIndex = index;
            // keepIndex is whichever of the two slots is not being deleted.
            final int keepIndex = index == activity.getImageIndex() ? activity.getOtherImageIndex() : activity.getImageIndex();

            if (deleteIndex > -1) {
                new AlertDialog.Builder(activity)
                        .setTitle("Delete stamp?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                activity.bitmap_impose[deleteIndex] = null;
                                activity.image_impose[deleteIndex].setImageBitmap(null);
                                activity.deleteIndex(deleteIndex);

                                if (activity.bitmap_impose[keepIndex] == null) {
                                    activity.border.setVisibility(View.GONE);
                                } else {
                                    activity.calculateBorder();
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();

                // Mode is reset right away so later MOVE events of the same touch, still routed to
                // onTouch, do not drag the stamp.
                activity.mode = EditPhotoActivity.NONE;
            }
        }
    }
}
