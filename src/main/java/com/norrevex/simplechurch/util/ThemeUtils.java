/*
 * Reads app resources: the launcher icon as a Bitmap, and theme dimension attributes converted to
 * pixels.
 */
package com.norrevex.simplechurch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class ThemeUtils {

    /**
     * The application's launcher icon as a bitmap.
     */
    public static Bitmap appIcon(Context context) {
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        if (icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap() != null) {
            // The drawable's own bitmap is returned as it is.
            return ((BitmapDrawable) icon).getBitmap();
        }
        // Icons with no bitmap, such as vector or adaptive icons, are drawn onto a new ARGB
        // bitmap. A side the drawable does not report (intrinsic size 0 or less) becomes 48 dp, so
        // at density 2.0 that is 96 px.
        int size = (int) DisplayUtils.convertToDevicePixels(48, context);
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : size;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : size;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, width, height);
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Resolves a dimension attribute of the context's theme in pixels, e.g. actionBarSize; 0 when
     * the theme does not define it.
     */
    public static float getDimensionFromTheme(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // complexToDimension applies the unit stored in the value; for example, 56 dp at
            // density 3 gives 168 px.
            return TypedValue.complexToDimension(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
