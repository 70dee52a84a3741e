/*
 * Shows recurring gifts for RecurringGiftsFragment. Each row shows the amount as currency joined
 * to the gift's description, with the budget beneath, on backgrounds that alternate by row. A tap
 * goes from the holder to the adapter's onItemClick, which hands the matching Gift to the
 * fragment's giftTapped. setGifts swaps in the list and redraws all rows.
 */
package com.norrevex.giving.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.giving.models.Gift;
import com.norrevex.giving.ui.RecurringGiftsFragment;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.widget.ItemClickListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecurringGiftAdapter extends RecyclerView.Adapter<RecurringGiftAdapter.GiftViewHolder> implements ItemClickListener {

    private List<Gift> gifts = new ArrayList<>();
    private RecurringGiftsFragment parent;

    private RecurringGiftAdapter() {}
    /**
     * The public constructor requires the fragment, because onItemClick calls giftTapped on it for
     * every valid tap.
     */
    public RecurringGiftAdapter(RecurringGiftsFragment fragment) {
        this();
        parent = fragment;
    }
    public void setGifts(List<Gift> gifts) {
        // The caller's list is stored by reference, and notifyDataSetChanged rebinds every row.
        this.gifts = gifts;
        notifyDataSetChanged();
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recurring_list_item, parent, false);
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
        // Ignores NO_POSITION; otherwise expects a valid index into gifts.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        parent.giftTapped(gifts.get(position));
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        return false;
    }

    public static class GiftViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View container;
        public final TextView txtAmount, txtComments;
        public final ItemClickListener mClickListener;

        public GiftViewHolder(View container, ItemClickListener clickListener) {
            super(container);
            this.container = container;
            txtAmount = ((TextView) container.findViewById(R.id.txtAmount));
            txtComments = ((TextView) container.findViewById(R.id.txtComments));
            mClickListener = clickListener;
            container.setOnClickListener(this);
        }

        public void bind(int index, Gift gift)
        {
            // The currency format follows the device's default locale, so symbol and separators
            // vary; the Locale.US join adds only a plain " - ", for example "$25.00 - " followed
            // by the description under a US locale.
            NumberFormat numberFormat = NumberFormat.getCurrencyInstance();
            String amountString = numberFormat.format(gift.amount);
            String amountMessage = String.format(Locale.US,"%s - %s", amountString, gift.getDescription());
            txtAmount.setText(amountMessage);
            // The budget text is shown exactly as stored.
            txtComments.setText(gift.budget);

            // Odd rows get light grey and even rows white, following the bound position.
            if (index % 2 != 0) {
                container.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
        }

        @Override
        public void onClick(View v) {
            // The holder only forwards the tap with its current position; all handling and the
            // NO_POSITION check happen in the adapter.
            mClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
