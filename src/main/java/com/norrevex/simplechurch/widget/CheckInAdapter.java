/*
 * Shows a two-section RecyclerView list: first the members who can be checked in, then the people
 * already checked in. Adapter positions below people.size() map to the people list, and the rest
 * map into checkedIn, offset by people.size(). Each row shows its section title only when it is
 * first in its section. CheckInAdapterDecoration calls getRelativePosition to style the first,
 * middle and last rows of each section. Tapping a person row opens group selection for that
 * member; taps on checked-in rows do nothing. update swaps both lists and redraws every row.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.data.CheckedInPerson;
import com.norrevex.simplechurch.data.Member;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.ui.GroupsActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class CheckInAdapter extends RecyclerView.Adapter<CheckInAdapter.CheckInViewHolder> implements ItemClickListener {

    /**
     * Both lists are replaced as a whole by update, and getItemCount turns a null into an empty
     * list, so binding never reads a null list.
     */
    private ArrayList<CheckedInPerson> checkedIn = new ArrayList<>();
    private ArrayList<Member> people = new ArrayList<>();

    private final Activity parent;
    private final Settings settings;

    /**
     * Request code handed to GroupsActivity.launchForCheckIn along with the tapped member's uid.
     */
    private static final int REQUEST_CHECKIN = 1;

    public CheckInAdapter(final Activity parent, final Settings settings) {
        this.parent = parent;
        this.settings = settings;
    }

    /**
     * Keeps the caller's lists by reference rather than copying them, so later changes to them
     * show on the next bind. notifyDataSetChanged rebinds every row because both sections may have
     * shifted.
     */
    public void update(final ArrayList<Member> people, final ArrayList<CheckedInPerson> checkedIn) {
        this.checkedIn = checkedIn;
        this.people = people;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CheckInViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_check_in, parent, false);
        return new CheckInViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(@NonNull final CheckInViewHolder holder, final int position) {
        // With 3 people and 2 checked-in entries, position 4 gives CHECKEDIN and index 4 - 3 = 1,
        // so the second checked-in entry is bound.
        final CheckInAdapter.SectionType sectionType = getSection(position);
        final String sectionName = getSectionName(sectionType);
        final int itemPositionInSection = getPositionInSection(sectionType, position);
        // The section title text is set for every row, but the holder shows it only at index 0.
        holder.updateSectionHeader(sectionName, itemPositionInSection);

        if (sectionType == SectionType.PERSON) {
            final Member p = people.get(itemPositionInSection);
            holder.bindPerson(p, settings.getProfilePictureUri(p.uid));
        } else {
            final CheckedInPerson cI = checkedIn.get(itemPositionInSection);
            holder.bindCheckInPerson(cI, settings.getProfilePictureUri(cI.uid));
        }
    }

    private String getSectionName(final CheckInAdapter.SectionType sectionType) {
        switch (sectionType) {
            case PERSON:
                return "Choose People to Check-In";
            case CHECKEDIN:
                return "Currently Checked-In";
            default:
                return "";
        }
    }

    /**
     * With 3 people, positions 0, 1 and 2 give START, MIDDLE and END, and position 3 is START
     * again for the checked-in section. A section holding one item returns START, because index 0
     * is tested before the END check.
     */
    CheckInAdapter.ViewHolderPosition getRelativePosition(final int position) {
        final CheckInAdapter.SectionType sectionType = getSection(position);
        final int positionInSection = getPositionInSection(sectionType, position);
        if (positionInSection == 0) {
            return CheckInAdapter.ViewHolderPosition.START;
        } else if (positionInSection + 1 == getSectionItemCount(sectionType)) {
            return CheckInAdapter.ViewHolderPosition.END;
        } else {
            return CheckInAdapter.ViewHolderPosition.MIDDLE;
        }
    }

    /**
     * A position belongs to the people section only while it is below people.size(). When there
     * are no people, every position falls into CHECKEDIN.
     */
    private SectionType getSection(final int position) {
        if (people.size() > 0 && people.size() > position) {
            return CheckInAdapter.SectionType.PERSON;
        } else {
            return CheckInAdapter.SectionType.CHECKEDIN;
        }
    }

    private int getSectionItemCount(final CheckInAdapter.SectionType sectionType) {
        switch (sectionType) {
            case PERSON:
                return people.size();
            default:
                return checkedIn.size();
        }
    }

    /**
     * Converts an adapter position to an index in the section's own list. For example, with 3
     * people, adapter position 5 in CHECKEDIN is index 2.
     */
    private int getPositionInSection(final CheckInAdapter.SectionType sectionType, final int adapterPosition) {
        if (sectionType == CheckInAdapter.SectionType.PERSON) {
            return adapterPosition;
        } else {
            return adapterPosition - people.size();
        }
    }

    /**
     * RecyclerView calls this before binding, so swapping a null list for an empty one here keeps
     * the other methods free of null checks.
     */
    @Override
    public int getItemCount() {
        if(this.people == null){
            this.people = new ArrayList<>();
        }
        if(this.checkedIn == null){
            this.checkedIn = new ArrayList<>();
        }
        return this.people.size() + this.checkedIn.size();
    }

    /**
     * The position comes from getAdapterPosition, which can be -1 (RecyclerView.NO_POSITION).
     * getSection still reports PERSON for -1 when people is non-empty, so the range check below
     * guards the list access. The analytics event is logged even when that check fails.
     */
    @Override
    public void onItemClick(View view, int position) {
        final CheckInAdapter.SectionType sectionType = getSection(position);

        if (sectionType == SectionType.PERSON) {
            Analytics.logAction(parent, "check_in", Analytics.ROW_TAP, "Select Groups");
            if (position >=0 && people.size() > position) {
                final Member p = people.get(position);

                GroupsActivity.launchForCheckIn(parent, p.uid, REQUEST_CHECKIN);
            }
        }
    }

    @Override
    public boolean onItemLongPress(View view, int position) {
        return false;
    }


    private enum SectionType {
        PERSON,
        CHECKEDIN;
    }

    public enum ViewHolderPosition {
        START, MIDDLE, END
    }

    /**
     * Holds the views of one list_check_in row and forwards whole-row taps to the adapter's
     * onItemClick.
     */
    public class CheckInViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imgAvatar;
        final ImageView imgCheck;
        final TextView txtName;
        final TextView txtStatus;
        final TextView sectionName;
        public final ItemClickListener mClickListener;


        CheckInViewHolder(final View itemView, final ItemClickListener listener) {
            super(itemView);
            imgAvatar = itemView.findViewById(R.id.imgAvatar);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            txtName = itemView.findViewById(R.id.txtName);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            sectionName = itemView.findViewById(R.id.sectionName);
            mClickListener = listener;

            itemView.setOnClickListener(this);
        }

        /**
         * The check image is hidden here, and the status line is shown or hidden on every bind.
         * Doing this each time stops a recycled row from keeping state from its earlier item.
         */
        void bindPerson(final Member p, final Uri profilePictureUri) {


            imgCheck.setVisibility(View.GONE);
            txtName.setText(p.getFullName());
            if(p.groups != null && p.groups.size() > 0) {
                txtStatus.setVisibility(View.VISIBLE);
                // Group names are joined with ", ", so a member in groups "Choir" and "Youth" gets
                // the status "Choir, Youth".
                final String groups = StringUtils.join(p.groups, ", ");
                txtStatus.setText(groups);
            }else{
                txtStatus.setVisibility(View.GONE);
            }
            // The avatar is cropped to 44x44 and drawn as a circle. The CircleTransform cache key
            // is the picture URI's string, so each URI keeps its own cached circle.
            Picasso.get().load(profilePictureUri).placeholder(R.drawable.ic_avatar).resize(44, 44).centerCrop().transform(new CircleTransform(profilePictureUri.toString())).into(imgAvatar);
        }

        void bindCheckInPerson(final CheckedInPerson p, final Uri thumbURL) {
            imgCheck.setVisibility(View.GONE);
            // The title is the full name followed by the group name in parentheses, and the
            // subtitle is "Code: " plus the check-in code. Locale.US keeps the formatting the same
            // on every device locale.
            final String title = String.format(Locale.US, "%s (%s)", p.getFullName(), p.group.name);
            txtName.setText(title);
            final String subTitle = String.format(Locale.US, "Code: %s", p.code);
            txtStatus.setText(subTitle);
            txtStatus.setVisibility(View.VISIBLE);

            Picasso.get().load(thumbURL).placeholder(R.drawable.ic_avatar).resize(44, 44).centerCrop().transform(new CircleTransform(thumbURL.toString())).into(imgAvatar);
        }

        void updateSectionHeader(final String sectionName, final int positionInSection) {
            if (positionInSection == 0) {
                this.sectionName.setText(sectionName);
                this.sectionName.setVisibility(View.VISIBLE);
            } else {
                this.sectionName.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Passes the holder's current adapter position rather than the position at bind time,
            // so the tap maps to the right item after inserts or removals.
            mClickListener.onItemClick(view, getAdapterPosition());
        }
    }
}
