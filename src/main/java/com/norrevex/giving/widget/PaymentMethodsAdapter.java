/*
 * Lists saved payment methods for PaymentMethodsActivity in one of two modes. In VIEW mode an
 * extra "add new" row follows the methods and each method row shows a disclosure arrow. In EDIT
 * mode only method rows appear, each with a trash can. Taps come back from the holders to
 * onItemClick, which calls the activity: the add row triggers addPaymentMethodButtonTapped, a VIEW
 * tap passes the chosen method, and an EDIT tap asks to confirm removal by index. Every mode
 * change and data change redraws the whole list.
 */
package com.norrevex.giving.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.giving.models.PaymentMethod;
import com.norrevex.giving.ui.PaymentMethodsActivity;
import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.widget.ItemClickListener;

import java.util.ArrayList;
import java.util.Locale;

public class PaymentMethodsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemClickListener {

    /**
     * The ordinals serve as the integer view types; getItemViewType, onCreateViewHolder and
     * onItemClick all compare them the same way.
     */
    private enum RowType {
        PaymentMethodRow,
        AddNewRow;
    }

    public enum AdapterMode {
        VIEW,
        EDIT
    }

    private ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();
    private PaymentMethodsActivity parent;
    private AdapterMode mode;

    /**
     * The only public constructor requires the activity, because onItemClick calls it on every
     * tap.
     */
    private PaymentMethodsAdapter() {}

    public PaymentMethodsAdapter(PaymentMethodsActivity activity)
    {
        this();
        this.mode = AdapterMode.VIEW;
        this.parent = activity;
    }

    public void setPaymentMethods(ArrayList<PaymentMethod> methods) {
        // Loading new data always returns to VIEW mode, which brings the add row back.
        this.mode = AdapterMode.VIEW;
        this.paymentMethods = methods;
        notifyDataSetChanged();
    }

    public void enableEditMode() {
        this.mode = AdapterMode.EDIT;
        notifyDataSetChanged();
    }

    public void enableViewMode() {
        this.mode = AdapterMode.VIEW;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int index) {
        RowType row;

        // In view mode the row after the last payment method is the "add new" row
        if (mode == AdapterMode.VIEW) {
            // The index just past the last method exists only in VIEW mode, because getItemCount
            // adds one there; with 2 methods, positions 0 and 1 are methods and position 2 is the
            // add row.
            if (index == paymentMethods.size()) {
                row = RowType.AddNewRow;
            } else {
                row = RowType.PaymentMethodRow;
            }
        } else {
            row = RowType.PaymentMethodRow;
        }
        return row.ordinal();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The viewType values come from getItemViewType, so the add-row ordinal chooses the add
        // layout and any other value gets a method row.
        if (viewType == RowType.AddNewRow.ordinal()) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.payment_methods_add_item, parent, false);
            return new AddNewPaymentMethodHolder(view, this);
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_methods_list_item, parent, false);
        return new PaymentMethodHolder(view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The add row has no data to bind, so it is skipped.
        if(getItemViewType(position) == RowType.PaymentMethodRow.ordinal()) {
            PaymentMethod method = paymentMethods.get(position);
            ((PaymentMethodHolder)holder).bind(mode, position, method);
        }
    }

    @Override
    public int getItemCount() {
        if (mode == AdapterMode.VIEW) {
            // The extra count makes room for the trailing add row.
            return paymentMethods.size() + 1;
        }
        else {
            return paymentMethods.size();
        }
    }


    @Override
    public void onItemClick(View view, int position) {
        // Check if the holder is an ADD BUTTON, If not let the parent handle it.
        if (getItemViewType(position) == RowType.AddNewRow.ordinal()) {
            parent.addPaymentMethodButtonTapped();
        } else {
            // The check also drops stale positions left after the list has shrunk.
            if (position >= 0 && paymentMethods.size() > position) {
                if (mode == AdapterMode.VIEW) {
                    parent.paymentMethodTapped(paymentMethods.get(position));
                } else {
                    // In EDIT mode the index is passed on, not the PaymentMethod itself.
                    parent.confirmPaymentMethodRemoval(position);
                }
            }
        }
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        return false;
    }

    public static class PaymentMethodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final View container;

        final ImageView imgDisclosureIndicator, imgTrashCan;
        final TextView txtAccountNumber, txtComments;
        public final ItemClickListener mClickListener;

        PaymentMethodHolder(View view, ItemClickListener clickListener)
        {
            super(view);
            this.container = view;

            imgDisclosureIndicator = view.findViewById(R.id.imgDisclosureArrow);
            imgTrashCan = view.findViewById(R.id.imgTrashCan);

            txtAccountNumber = view.findViewById(R.id.txtAccount);
            txtComments = view.findViewById(R.id.txtComments);
            mClickListener = clickListener;
            container.setOnClickListener(this);
        }

        public void bind(AdapterMode mode, int position, PaymentMethod method)
        {
            txtAccountNumber.setText(method.cardNumber);
            String exp;
            // A paymentType of 0 shows the expiry as month/year without zero padding, so month 3
            // gives "3/" followed by the year; any other type shows a fixed label.
            if (method.paymentType == 0)
                exp = String.format(Locale.US, "%d/%d", method.expMonth, method.expYear);
            else
                exp = "BANK ACCOUNT";

            txtComments.setText(exp);

            // The background alternates by position, the same way as the other list adapters.
            if (position % 2 != 0) {
                container.setBackgroundColor(Color.parseColor("#FAFAFA"));
            } else {
                container.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }

            // Only one of the two icons is visible at a time: the arrow in VIEW mode and the trash
            // can in EDIT mode.
            if (mode == AdapterMode.VIEW) {
                imgDisclosureIndicator.setVisibility(View.VISIBLE);
                imgTrashCan.setVisibility(View.GONE);
            } else {
                imgDisclosureIndicator.setVisibility(View.GONE);
                imgTrashCan.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            mClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Holds no views to bind; it only forwards taps on the add row to the adapter.
     */
    public static class AddNewPaymentMethodHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ItemClickListener mClickListener;

        AddNewPaymentMethodHolder(View container, ItemClickListener clickListener) {
            super(container);
            mClickListener = clickListener;
            container.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            mClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
