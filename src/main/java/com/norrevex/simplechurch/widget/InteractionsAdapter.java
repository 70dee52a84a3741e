/*
 * Backs a list of interaction cards, each showing the person, the type, a description, the
 * assigned date and the assignee. populate swaps in a new list and update appends to the current
 * one, and both redraw the whole list. A tap logs an analytics action and opens the interaction's
 * detail screen, while long presses are never consumed. adapterType is read only when holders are
 * created, so it must be set before the list is first laid out in order to hide the person name in
 * a single person's list.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.Interaction;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.ui.InteractionDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an interaction in the list
 */
public class InteractionsAdapter extends RecyclerView.Adapter<InteractionsAdapter.InteractionViewHolder> implements ItemClickListener {

    private List<Interaction> interactions = new ArrayList<>();

    private final Activity parent;

    /**
     * Only takes effect for holders created after it is set; existing holders keep the visibility
     * they were built with.
     */
    public AdapterType adapterType = AdapterType.MANY;

    public enum AdapterType {MANY, INDIVIDUAL};

    public InteractionsAdapter(Activity parent) {
        this.parent = parent;
    }

    public void populate(List<Interaction> interactions) {
        // Keeps the caller's list object itself, so a later update appends into that same list.
        this.interactions = interactions;
        this.notifyDataSetChanged();
    }

    public void update(List<Interaction> _interactions) {
        // Appends rather than replaces; calling it before any populate adds to the initial empty
        // list.
        this.interactions.addAll(_interactions);
        this.notifyDataSetChanged();
    }

    @Override
    public InteractionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.card_interaction, parent, false);

        return new InteractionViewHolder(view, adapterType, this);
    }

    @Override
    public void onBindViewHolder(InteractionViewHolder holder, int position) {
        try {
            Interaction interaction = interactions.get(position);
            holder.bind(interaction);
        } catch (IndexOutOfBoundsException e) {
            // Silently ignore positions that are no longer in the list.
        }
    }

    @Override
    public int getItemCount() {
        return interactions.size();
    }

    @Override
    public void onItemClick(View v, int pos) {
        // Logs the tap before launching; the holder has already checked pos against NO_POSITION.
        Analytics.logAction(parent, "interactions", Analytics.ROW_TAP, "Interaction Details");
        final Interaction interaction = interactions.get(pos);
        InteractionDetailActivity.launch(parent, interaction);
    }

    @Override
    public boolean onItemLongPress(View v, int pos) {
        // Returns false; the holder registers no long-click listener, so this runs only when
        // called directly.
        return false;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public class InteractionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {

        public final TextView txtPerson;

        public final TextView txtInteractionType;

        public final TextView txtDescription;

        public final TextView txtDate;

        public final TextView txtAssignee;

        public final ItemClickListener mClickListener;

        /**
         * Hides the person name once, at creation, for INDIVIDUAL lists; bind still fills that
         * view, but it stays gone.
         */
        public InteractionViewHolder(View itemView, AdapterType type, ItemClickListener l) {
            super(itemView);
            txtPerson = itemView.findViewById(R.id.txtPerson);
            txtInteractionType = itemView.findViewById(R.id.txtInteractionType);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtAssignee = itemView.findViewById(R.id.txtAssignee);
            // In a single individual's list, do not show the person name here.
            if (type == AdapterType.INDIVIDUAL) {
                txtPerson.setVisibility(View.GONE);
            }
            // Set onClick listener for card view
            mClickListener = l;
            itemView.setOnClickListener(this);
        }

        public void bind(Interaction interaction) {
            txtPerson.setText(interaction.person.getFullName());
            txtInteractionType.setText(interaction.type.name);
            // Completed interactions show their summary, and open ones show their instructions.
            if (interaction.completed) {
                txtDescription.setText(interaction.summary);
            } else {
                txtDescription.setText(interaction.instructions);
            }
            txtDate.setText(interaction.getDateAssignedStr());
            txtAssignee.setText(interaction.assignee.getFullName());
        }

        /**
         * Callback method for pressing on an interaction in the list.
         */
        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // A holder that is being removed reports NO_POSITION; returning here keeps the adapter
            // from indexing its list with it.
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            mClickListener.onItemClick(v, pos);
        }
    }
}
