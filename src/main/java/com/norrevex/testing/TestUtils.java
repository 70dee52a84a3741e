/*
 * Flips the requested orientation, with portrait becoming landscape and any other value becoming
 * portrait; the current value is read from context, not from activity.
 */
package com.norrevex.testing;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class TestUtils {

    public static void rotateScreen(Context context, Activity activity) {

        int orientation = context.getResources().getConfiguration().orientation;

        activity.setRequestedOrientation(
                (orientation == Configuration.ORIENTATION_PORTRAIT) ?
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

    }

}
