/*
 * Binds one labelled detail row, such as an address, phone, email, date, family member or plain
 * text, into an icon, a label, a value and a divider. bind picks the icon, link colour and divider
 * visibility from the element's kind. For family members it loads a circular photo from a URL
 * built from the thumbURL pattern. Whole-row taps are forwarded to the listener with the row's
 * current adapter position.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrevex.simplechurch.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class DetailViewHolder extends SimpleViewHolder implements View.OnClickListener {
    private final ItemClickListener mClickListener;

    /**
     * Format pattern that takes two arguments, the element's data and the member's updated value,
     * and yields a family member's photo URL. It must be set before a FAMILY element is bound.
     */
    public String thumbURL;

    public DetailViewHolder(final View itemView, final ItemClickListener listener) {
        super(itemView);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        txtLabel = itemView.findViewById(R.id.txtLabel);
        txtValue = itemView.findViewById(R.id.txtValue);
        itemBorder = itemView.findViewById(R.id.item_border);

        mClickListener = listener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(final Activity context, final IndividualDetailElement elem) {
        txtLabel.setText(elem.name);
        // The label is hidden when the name is null or empty, so unlabelled values take the full
        // row.
        txtLabel.setVisibility(elem.name == null || elem.name.equals("") ? View.GONE : View.VISIBLE);
        txtValue.setText(elem.value);
        // The value colour is reset to the default on every bind, so a recycled row that showed a
        // link does not keep the accent colour.
        txtValue.setTextColor(ContextCompat.getColor(txtValue.getContext(), android.R.color.primary_text_light));

        switch(elem.kind) {
            case ADDRESS:
                // Address, phone and email rows show the icon and divider only when isStartOfType
                // is set, so a run of the same kind shares one icon and divider.
                setDividerAndImageVisibility(elem.isStartOfType);
                setTextColorToLink();
                imgIcon.setImageResource(R.drawable.ic_location_on_grey_24dp);
                break;
            case ADDRESS_DATE:
            case DATE:
                setDividerAndImageVisibility(true);
                imgIcon.setImageResource(R.drawable.ic_date_range_grey_24dp);
                break;
            case FAMILY:
                setDividerAndImageVisibility(true);
                updateIconForFamilyMember(elem);
                break;
            case PHONE:
                setTextColorToLink();
                setDividerAndImageVisibility(elem.isStartOfType);
                imgIcon.setImageResource(R.drawable.ic_phone_grey_24dp);
                break;
            case EMAIL:
                setTextColorToLink();
                setDividerAndImageVisibility(elem.isStartOfType);
                imgIcon.setImageResource(R.drawable.ic_email_grey_24dp);
                break;
            case TEXT:
                setDividerAndImageVisibility(true);
                // A transparent image keeps the icon slot in place, so plain text lines up with
                // the rows that have icons.
                imgIcon.setImageResource(android.R.color.transparent);
                break;
            default:
                imgIcon.setImageResource(android.R.color.transparent);
                break;
        }
    }

    private void setTextColorToLink() {
        txtValue.setTextColor(ContextCompat.getColor(txtValue.getContext(), R.color.accent_color));
    }

    private void setDividerAndImageVisibility(final boolean setVisible){
        if(setVisible) {
            imgIcon.setVisibility(View.VISIBLE);
            itemBorder.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the icon's space so values stay aligned under the first row of their
            // kind, while the divider is removed from the layout entirely.
            imgIcon.setVisibility(View.INVISIBLE);
            itemBorder.setVisibility(View.GONE);
        }
    }


    private void updateIconForFamilyMember(final IndividualDetailElement elem) {
        // The URL is filled in from thumbURL with the element's data and the member's updated
        // value, in that order. Both network and memory caches are skipped, so the photo is
        // fetched again on every bind. The URL doubles as the circle transform's cache key.
        final String photoUrl = String.format(Locale.US, thumbURL, elem.data, elem.member.updated);
        Picasso.get()
                .load(Uri.parse(photoUrl))
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .placeholder(R.drawable.ic_avatar)
                .resize(44,44)
                .centerCrop()
                .transform(new CircleTransform(photoUrl))
                .into(imgIcon);
    }

    @Override
    public void onClick(final View view) {
        // Reports the holder's current adapter position, which stays correct after items move.
        mClickListener.onItemClick(view, getAdapterPosition());
    }
}
