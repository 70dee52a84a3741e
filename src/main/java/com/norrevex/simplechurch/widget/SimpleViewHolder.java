/*
 * Base holder for detail rows with icon, label, value and border views; each subclass decides how
 * an element fills them.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SimpleViewHolder extends RecyclerView.ViewHolder {
    ImageView imgIcon;
    TextView txtLabel;
    TextView txtValue;
    View itemBorder;

    SimpleViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Called for each row to show one element.
     */
    public abstract void bind(Activity activity, IndividualDetailElement element);
}
