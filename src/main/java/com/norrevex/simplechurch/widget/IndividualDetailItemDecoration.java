/*
 * Draws each visible detail row as part of a card by asking IndividualDetailsAdapter where the row
 * sits in its section: START rows get the top card background and a 16-pixel top margin, END rows
 * the bottom background, and all others the center one.
 */
package com.norrevex.simplechurch.widget;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;

public class IndividualDetailItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SECTION_OFFSET = 16;

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        IndividualDetailsAdapter adapter = (IndividualDetailsAdapter)parent.getAdapter();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = parent.getChildAt(i);
            IndividualDetailsAdapter.ViewHolderPosition pos = adapter.getRelativePosition(parent.getChildAdapterPosition(view));
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)view.getLayoutParams();

            // Set offset, if top view of section
            int drawableId = R.drawable.card_view_center;
            if (pos == IndividualDetailsAdapter.ViewHolderPosition.START) {
                params.topMargin = SECTION_OFFSET;
                drawableId = R.drawable.card_view_top;
            } else {
                // Margins are reset to zero for non-start rows because recycled views keep the
                // margin from a row they showed before.
                params.topMargin = 0;
                if (pos == IndividualDetailsAdapter.ViewHolderPosition.END) {
                    drawableId = R.drawable.card_view_bottom;
                }
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(drawableId);
        }
    }
}
