/*
 * Shows an element as a button row titled with its name in the element's button text color, and on
 * tap dispatches by kind: the notes screen for the element's member, the interactions screen for
 * that member's uid, or the element's own click listener.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.ui.IndividualNotesActivity;
import com.norrevex.simplechurch.ui.InteractionsActivity;

public class IndividualDetailsButtonViewHolder extends SimpleViewHolder {

    private final TextView title;

    public IndividualDetailsButtonViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_details_button_item, parent, false));
        title = itemView.findViewById(R.id.title);
    }

    @Override
    public void bind(Activity activity, final IndividualDetailElement element) {
        title.setText(element.name);
        title.setTextColor(element.buttonTextColor);

        // A new listener is set on every bind, replacing the old one, so a recycled holder acts
        // only for its latest element.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Kinds other than the three button kinds do nothing when tapped.
                switch (element.kind) {
                    case BUTTON_NOTES:
                        IndividualNotesActivity.launch(view.getContext(), element.member);
                        break;
                    case BUTTON_INTERACTIONS:
                        InteractionsActivity.launchForIndividual(view.getContext(), element.member.uid);
                        break;
                    case BUTTON_GENERIC:
                        element.genericButtonClickListener.onClick(view);
                        break;
                }
            }
        });
    }
}
