/*
 * Section header row that reuses the shared fields: txtValue holds the title from the element's
 * value and txtLabel the subtitle from its name, each hidden with GONE when null or empty so the
 * header shows only what it has.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.norrevex.simplechurch.R;

public class HeaderViewHolder extends SimpleViewHolder {

    public HeaderViewHolder(View view) {
        super(view);
        txtValue = (TextView)view.findViewById(R.id.txtTitle);
        txtLabel = (TextView)view.findViewById(R.id.txtSubtitle);
    }

    @Override
    public void bind(Activity activity, IndividualDetailElement el) {
        if (el.value != null && !el.value.equals("")) {
            txtValue.setVisibility(View.VISIBLE);
            txtValue.setText(el.value);
        } else {
            txtValue.setVisibility(View.GONE);
        }

        if (el.name != null && !el.name.equals("")) {
            txtLabel.setVisibility(View.VISIBLE);
            txtLabel.setText(el.name);
        } else {
            txtLabel.setVisibility(View.GONE);
        }
    }
}
