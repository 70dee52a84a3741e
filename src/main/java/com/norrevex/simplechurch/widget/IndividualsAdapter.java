/*
 * Backs a scrollable list of people in which each row shows "Last, First". When the person has a
 * picture and the photo field is permitted, the row also shows a thumbnail loaded through Picasso.
 * The full list from update is kept in mData, while people holds what is shown: either that same
 * list or a filtered copy, and every position-based call indexes people. Row taps arrive from the
 * view holders through ItemClickListener; in selection mode a tap returns the person to the
 * calling activity, otherwise it opens the detail screen. The adapter also serves as a
 * SectionIndexer keyed on the first letter of the last name.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.SimpleChurchApplication;
import com.norrevex.simplechurch.db.Person;
import com.norrevex.simplechurch.service.AllowedFields;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.ui.IndividualDetailActivity;
import com.norrevex.simplechurch.ui.IndividualsActivity;
import com.norrevex.simplechurch.util.BuildUtils;
import com.norrevex.simplechurch.util.StringUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Shows an individual in the list
 */
public class IndividualsAdapter extends RecyclerView.Adapter<IndividualsAdapter.IndividualViewHolder>
        implements ItemClickListener, SectionIndexer {

    /**
     * Unfiltered source for filter; people points at this same list until a filter builds a new
     * one.
     */
    private List<Person> mData = new ArrayList<>();
    public List<Person> people = new ArrayList<>();

    /**
     * One-shot flag: refreshItemAt sets it, and the next bind that loads a photo passes it on and
     * clears it, so a bind that shows the default avatar leaves it set.
     */
    private boolean forceRefresh = false;

    public IndividualLongPressListener selectionListener;

    /**
     * Chooses what onItemClick does and is read at tap time, so it can be changed after rows are
     * bound.
     */
    public IndividualsActivity.Mode interactionMode = IndividualsActivity.Mode.BROWSE;

    private final Activity parent;
    private final String thumbsUrl;

    @Inject
    Settings settings;

    public void refreshItemAt(int position) {
        forceRefresh = true;
        this.notifyItemChanged(position);
    }

    public void update(List<Person> ppl) {
        mData = ppl;
        people = ppl;
        this.notifyDataSetChanged();
    }

    public IndividualsAdapter(Activity parent, String thumbsUrl) {
        this.parent = parent;
        this.thumbsUrl = thumbsUrl;
        // Fills the injected settings field; onBindViewHolder and onItemClick both read it, so
        // this must run before any binding.
        SimpleChurchApplication.mComponent.inject(this);
    }

    @Override
    public IndividualViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(R.layout.list_individual, parent, false);

        return new IndividualViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(IndividualViewHolder holder, int position) {
        Person person = people.get(position);
        String name = String.format(Locale.US, "%s, %s", person.getLname(), person.getFname());

        // A photo is shown only if the person has one and the directory photo field is permitted;
        // the same test sets the hasPicture extra in selection mode.
        if (person.isHasPicture() && settings.canViewDirectoryField(AllowedFields.PHOTO.getKeyName())) {
            // thumbsUrl is a format string taking the uid and then the updated value, so a changed
            // updated value yields a different URL.
            final String url = String.format(Locale.US, thumbsUrl, person.getUid(), person.getUpdated());
            holder.bind(parent, name, url, forceRefresh);
            forceRefresh = false;
        } else {
            // Not using picasso for the default image requires the use of a different method.
            holder.bind(name);
        }
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    @Override
    public void onItemClick(View v, int pos) {
        if (pos == RecyclerView.NO_POSITION)
            return;

        // The hosting activity sees every valid tap first, before the mode-specific handling
        // below.
        if (parent instanceof ItemClickListener) {
            ((ItemClickListener) parent).onItemClick(v, pos);
        }

        final Person person = people.get(pos);

        // Selection mode hands the chosen person back as extras on the result intent and closes
        // the activity; the name extra is "First Last", unlike the row's "Last, First".
        if (interactionMode == IndividualsActivity.Mode.SELECTION) {
            final Intent intent = new Intent();
            intent.putExtra("uid", person.getUid());
            intent.putExtra("fname", person.getFname());
            intent.putExtra("lname", person.getLname());
            intent.putExtra("hasPicture",
                    person.isHasPicture() && settings.canViewDirectoryField(AllowedFields.PHOTO.getKeyName()));
            intent.putExtra("name", String.format(Locale.US, "%s %s", person.getFname(), person.getLname()));
            parent.setResult(Activity.RESULT_OK, intent);
            parent.finish();
        } else {
            final ImageView avatar = v.findViewById(R.id.imgAvatar);
            if (BuildUtils.PRE_LOLLIPOP) {
                IndividualDetailActivity.launch(parent, person.getUid(), person.getFid());
            } else {
                // Setup a transition for the avatar image
                BitmapDrawable bitmapDrawable = (BitmapDrawable) avatar.getDrawable();
                // The current avatar bitmap is encoded as PNG, where the quality argument has no
                // effect. Its bytes are passed along with a shared-element transition named
                // "thumb" for the avatar view.
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                bitmapDrawable.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, bs);
                ActivityOptionsCompat opts = ActivityOptionsCompat.makeSceneTransitionAnimation(parent,
                        avatar, "thumb");

                IndividualDetailActivity.launch(parent, person.getUid(), person.getFid(), opts, bs.toByteArray());
            }
        }
    }

    @Override
    public boolean onItemLongPress(View v, int pos) {
        // Returning false for a stale position, or when no listener is set, leaves the long press
        // unconsumed.
        if (pos == RecyclerView.NO_POSITION)
            return false;

        if (selectionListener != null) {
            final Person p = people.get(pos);
            selectionListener.onIndividualPressed(p);
            return true;
        }
        return false;
    }

    public void filter(String query) {
        people = new ArrayList<>();
        // Always starts from mData, so each query searches the full list rather than narrowing the
        // previous result. The case-insensitive match runs on "first preferred last", so "ann"
        // matches a first name Anna.
        for (Person p : mData) {
            if (StringUtils.containsIgnoreCase(String.format("%s %s %s", p.getFname(), p.getPreferredName(), p.getLname()), query)) {
                people.add(p);
            }
        }
        this.notifyDataSetChanged();
    }

    public void clearFilter() {
        people = mData;
        this.notifyDataSetChanged();
    }

    @Override
    public Object[] getSections() {
        return new String[] {
                "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
                "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
        };
    }

    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Clamps to the last index; on an empty list i becomes -1 and the next check returns
        // section 0.
        if (i >= people.size())
            i = people.size() - 1;

        if (i < 0) return 0;

        final String lname = people.get(i).getLname();
        if (lname.length() == 0)
            return 0;
        // Maps the uppercased first letter to its index among A to Z: a last name "smith" gives
        // "S", which is section 18, and any other first character falls through to 0.
        final String let = lname.substring(0, 1).toUpperCase(Locale.US);
        final String[] sections = (String[]) getSections();
        for (int x = 0; x < sections.length; x++) {
            if (sections[x].equals(let))
                return x;
        }
        return 0;
    }

    /**
     * Provide a reference to the type of views that you are using
     * (custom ViewHolder).
     */
    public static class IndividualViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public final TextView txtName;

        public final ImageView imgAvatar;

        public final ItemClickListener mClickListener;


        /**
         * Registers itself for both kinds of click on the row root and forwards each one, with the
         * adapter position, to the listener; that position may be NO_POSITION, which the adapter
         * checks.
         */
        public IndividualViewHolder(View v, ItemClickListener l) {

            super(v);
            txtName = v.findViewById(R.id.txtName);
            imgAvatar = v.findViewById(R.id.imgAvatar);
            mClickListener = l;
            // Set the root click listeners to this view holder
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }

        public void bind(String name) {
            txtName.setText(name);
            imgAvatar.setImageResource(R.drawable.ic_avatar);
        }

        public void bind(Context context, String name, String url, boolean forceRefresh) {
            txtName.setText(name);
            // The default avatar is set before the request so a reused row never shows the
            // previous photo while the new one loads.
            imgAvatar.setImageResource(R.drawable.ic_avatar);

            final RequestCreator creator = Picasso.get()
                    .load(Uri.parse(url));

            // With forceRefresh, Picasso skips both its memory cache and its network cache for
            // this one load.
            if (forceRefresh) {
                creator.networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE);
            }

            // Loads into an 82 by 82 center-cropped image with the default avatar as the
            // placeholder, then applies CircleTransform.
            creator.placeholder(R.drawable.ic_avatar)
                    .resize(82, 82)
                    .centerCrop()
                    .transform(new CircleTransform(url))
                    .into(imgAvatar);
        }

        /**
         * Callback method for pressing on an individual in the list.
         */
        @Override
        public void onClick(View v) {
            mClickListener.onItemClick(v, getAdapterPosition());
        }

        /**
         * Callback method for long-pressing on an individual in the list
         */
        @Override
        public boolean onLongClick(View v) {
            return mClickListener.onItemLongPress(v, getAdapterPosition());
        }
    }
}
