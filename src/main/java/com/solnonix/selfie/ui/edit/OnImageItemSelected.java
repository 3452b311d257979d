/*
 * Callback for a tapped overlay image, saying whether it came from the hats list.
 */
package com.solnonix.selfie.ui.edit;

import android.graphics.Bitmap;

public interface OnImageItemSelected {
	void onImageItemSelected(Bitmap bitmap, boolean isHats);
}
