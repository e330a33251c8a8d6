/*
 * Renders a view that is not attached to a window into a bitmap.
 */
package com.dallavex.busonline.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class BMapUtil {

    /**
     * Measures the view at its wanted size, lays it out and draws it into a new bitmap, for views
     * that are not on screen such as the map popup.
     */
    public static Bitmap getBitmapFromView(View view) {
        // UNSPECIFIED lets the view take its content size; a view that measures to zero width or
        // height makes createBitmap throw IllegalArgumentException.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must follow measure so that draw has bounds to paint into.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
