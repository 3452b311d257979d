/*
 * Loads a drawable resource and tints it by multiplying its pixels with a colour resource.
 */
package com.solnonix.selfie.tools;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

public class PaintUtils {

    public static Drawable paintView(Context ctx, int iconId, int colorId) {

        Drawable drawable = ctx.getResources().getDrawable(iconId);

        // A null drawable is returned untinted.
        if (drawable != null) {
            drawable.setColorFilter(new PorterDuffColorFilter(ctx.getResources().getColor(colorId), PorterDuff.Mode.MULTIPLY));
        }
        return drawable;
    }
}
