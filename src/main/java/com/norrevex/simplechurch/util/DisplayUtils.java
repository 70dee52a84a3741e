package com.norrevex.simplechurch.util;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    /**
     * Converts density-independent pixels to pixels for the context's display.
     */
    public static float convertToDevicePixels(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
