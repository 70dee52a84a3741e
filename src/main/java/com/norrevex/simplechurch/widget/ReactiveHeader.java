/*
 * Scroll listener that shrinks a header as a RecyclerView scrolls down, and grows it back on
 * scrolling up near the top, between the theme's action bar size and a given full height.
 * onScrolled asks calculateNewHeaderHeight for a height, and resizeHeader applies it, sets the
 * shadow and calls onHeaderResized. collapseHeader and expandHeader set a fixed size and turn
 * scroll resizing off and on.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.util.DisplayUtils;
import com.norrevex.simplechurch.util.ThemeUtils;

public class ReactiveHeader extends RecyclerView.OnScrollListener {

    private static final boolean USE_ELEVATION = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private final View mHeader;
    public final float minHeaderHeight;
    public final float maxHeaderHeight;
    /**
     * Scroll distance over which the header can grow back; with a 200 px header and a 56 px bar it
     * is 144.
     */
    private final float minHeaderOffset;
    private final float elevation;
    /**
     * While true, onScrolled ignores scrolling; only expandHeader clears it.
     */
    private boolean headerCollapsed;

    private enum ScrollDirection {
        UP,
        DOWN
    }

    public ReactiveHeader(Activity activity, View header, float headerHeight) {
        mHeader = header;
        elevation = DisplayUtils.convertToDevicePixels(4.0F, activity);
        headerCollapsed = false;
        minHeaderHeight = ThemeUtils.getDimensionFromTheme(activity, R.attr.actionBarSize);
        maxHeaderHeight = headerHeight;
        minHeaderOffset = maxHeaderHeight - minHeaderHeight;
    }

    /**
     * Returns 0 to mean no change, because scrolling up grows the header only once the list is
     * within minHeaderOffset of its top. With 200 and 56, height 200 and dy 30 give max(56, 170) =
     * 170; dy -30 at offset 100 gives min(200, 200) = 200, but at offset 150 it gives 0.
     */
    private float calculateNewHeaderHeight(RecyclerView recyclerView, int dy, int currentHeight) {
        int accumulatedDy = recyclerView.computeVerticalScrollOffset();
        ScrollDirection scrollDirection = dy > 0 ? ScrollDirection.DOWN : ScrollDirection.UP;
        float newHeaderHeight = 0;

        if (scrollDirection == ScrollDirection.DOWN) {
            newHeaderHeight = Math.max(minHeaderHeight, currentHeight - dy);
        } else {
            if (accumulatedDy <= minHeaderOffset) {
                newHeaderHeight = Math.min(maxHeaderHeight, currentHeight + -dy);
            }
        }

        return newHeaderHeight;
    }

    public void collapseHeader() {
        headerCollapsed = true;
        resizeHeader(minHeaderHeight);
    }

    public void expandHeader() {
        headerCollapsed = false;
        resizeHeader(maxHeaderHeight);
    }

    private void resizeHeader(float headerHeight) {
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        

        // apply or remove drop shadow with elevation
        if (USE_ELEVATION) {
            // The old height must be read before it is overwritten below: the shadow appears on
            // leaving full height and goes away on returning to it.
            if (lp.height == maxHeaderHeight && headerHeight < lp.height) {
                mHeader.setElevation(elevation);
            } else if (headerHeight == maxHeaderHeight) {
                mHeader.setElevation(0);
            }
        }

        // Truncated to whole pixels, so 170.6 becomes 170.
        lp.height = (int) headerHeight;

        mHeader.setLayoutParams(lp);

        onHeaderResized(headerHeight);

        // redraw on the next animation frame
        ViewCompat.postInvalidateOnAnimation(mHeader);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // if the header has been collapsed, do nothing
        // until the header is expanded
        if (headerCollapsed) {
            return;
        }

        if (mHeader == null) {
            return;
        }

        int currentHeight = mHeader.getHeight();
        // Resize only while there is room to move: shrinking needs a height above the minimum,
        // growing needs one below the maximum, and a dy of 0 does neither.
        boolean atResizeThreshold =
                (dy > 0 && currentHeight > minHeaderHeight) || (dy < 0 && currentHeight < maxHeaderHeight);

        if (atResizeThreshold) {
            float newHeaderHeight = calculateNewHeaderHeight(recyclerView, dy, currentHeight);
            if (newHeaderHeight != 0) {
                resizeHeader(newHeaderHeight);
            }
        }
    }

    /**
     * Empty here and called after every resize with the new height, so a subclass can override it
     * to follow the size.
     */
    public void onHeaderResized(float newHeight) {

    }
}
