/*
 * Shows a list of Gift rows, each with the amount, the category name and the creation string, on
 * backgrounds that alternate by row. setGifts swaps in a new list and redraws every row. Each row
 * holder sends its taps back to the adapter through ItemClickListener, and the adapter only logs
 * the whole list.
 */
package com.norrevex.giving.widget;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.Gift;
import com.norrevex.simplechurch.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.GiftViewHolder> implements ItemClickListener {

    /**
     * Starts empty so getItemCount returns 0 before setGifts is called; setGifts keeps the
     * caller's list reference, and a null list would make getItemCount throw.
     */
    private List<Gift> gifts = new ArrayList<>();

    public void setGifts(List<Gift> gifts) {
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_list_item, parent, false);
        // The adapter passes itself as the click listener, so taps on any row reach onItemClick.
        return new GiftViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(GiftViewHolder holder, int position) {
        Gift gift = gifts.get(position);
        holder.bind(position, gift);
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }


    @Override
    public void onItemClick(View view, int position) {
        // Logs the entire list and ignores position, so a tap has no other effect.
        Log.d("GIFT", gifts.toString());
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        return false;
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View container;
        public final TextView txtAmount, txtComments, txtDate;
        public final ItemClickListener mClickListener;

        public GiftViewHolder(View container, ItemClickListener clickListener) {
            super(container);
            this.container = container;
            txtAmount = ((TextView) container.findViewById(R.id.txtAmount));
            txtComments = ((TextView) container.findViewById(R.id.txtComments));
            txtDate = ((TextView) container.findViewById(R.id.txtDate));
            mClickListener = clickListener;
            container.setOnClickListener(this);
        }

        public void bind(int index, Gift gift)
        {
            txtAmount.setText(gift.amount);
            // A gift with no category shows an empty string instead of failing.
            txtComments.setText(gift.category == null ? "" : gift.category.name);
            txtDate.setText(gift.getCreatedAtString());
            // Odd rows get light grey and even rows white; the position is passed in from
            // onBindViewHolder.
            if (index % 2 != 0) {
                container.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return NO_POSITION (-1) while the layout is changing; this
            // adapter's onItemClick ignores the position anyway.
            mClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
