/*
 * Styles the rows of a CheckInAdapter list as cards grouped by section. On each draw it asks the
 * adapter whether each visible child starts, continues or ends its section. It then sets that
 * child's top margin and card background to match, which separates the two sections with a gap.
 */
package com.norrevex.simplechurch.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;

public class CheckInAdapterDecoration extends RecyclerView.ItemDecoration {
    /**
     * Top margin in pixels added above the first row of each section, so the two sections appear
     * as separate cards.
     */
    private static final int SECTION_OFFSET = 64;

    @Override
    public void onDraw(final Canvas c, final RecyclerView parent, final RecyclerView.State state) {
        CheckInAdapter adapter = (CheckInAdapter) parent.getAdapter();
        final int count = parent.getChildCount();
        for(int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int adapterPosition = parent.getChildAdapterPosition(child);
            // The cast above assumes the RecyclerView's adapter is a CheckInAdapter, since
            // getRelativePosition exists only there.
            CheckInAdapter.ViewHolderPosition viewHolderPosition = adapter.getRelativePosition(adapterPosition);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            int backgroundId = R.drawable.card_view_center;
            // A section with one row counts as START, so it gets the top-card background and the
            // section gap.
            if (viewHolderPosition == CheckInAdapter.ViewHolderPosition.START) {
                layoutParams.topMargin = SECTION_OFFSET;
                backgroundId = R.drawable.card_view_top;
            } else {
                layoutParams.topMargin = 0;
                if (viewHolderPosition == CheckInAdapter.ViewHolderPosition.END) {
                    backgroundId = R.drawable.card_view_bottom;
                }
            }
            child.setLayoutParams(layoutParams);
            child.setBackgroundResource(backgroundId);
        }
    }


}
