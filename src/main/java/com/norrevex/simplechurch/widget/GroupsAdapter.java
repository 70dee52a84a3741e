/*
 * Shows a list of groups and decides what a row tap does from interactionMode: in SELECTION it
 * returns the group's gid and name to the parent activity as an OK result and finishes it, in
 * CHECKIN it toggles the group in selectedGroups and redraws that row's check mark, and otherwise
 * it opens the group's details if the user may see them. Long presses go to an optional
 * GroupLongPressListener. The nested holder forwards both gestures to the adapter through
 * ItemClickListener with its adapter position.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.service.Analytics;
import com.norrevex.simplechurch.ui.GroupDetailActivity;
import com.norrevex.simplechurch.ui.GroupsActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends RecyclerView.Adapter<GroupsAdapter.GroupViewHolder> implements ItemClickListener {

    /**
     * Backing list, replaced by setGroups without copying; selectedGroups holds the CHECKIN picks
     * and is not cleared when the list is replaced.
     */
    public List<Group> groups;
    public final List<Group> selectedGroups;
    public GroupsActivity.Mode interactionMode;
    private GroupLongPressListener selectionListener;
    private GroupsActivity parent;

    /**
     * Starts in BROWSE mode with empty lists, so an adapter used before setGroups shows no rows.
     */
    private GroupsAdapter() {
        groups  = new ArrayList<>();
        selectedGroups = new ArrayList<>();
        interactionMode = GroupsActivity.Mode.BROWSE;
    }

    public GroupsAdapter(GroupsActivity parent) {
        this();
        this.parent = parent;
    }

    public void setGroups(List<Group> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setSelectionListener(GroupLongPressListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_group, parent, false);
        return new GroupViewHolder(v, this);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        Group g = groups.get(position);

        // A row shows as selected whenever selectedGroups holds an object equal to it by
        // Group.equals.
        boolean isGroupSelected = selectedGroups.contains(g);
        holder.bind(g.getName(), g.getPeopleCount(), isGroupSelected);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION arrives when the row is tapped while its item is being removed or not yet
        // laid out, and is ignored.
        if (position == RecyclerView.NO_POSITION)
            return;

        Group g = groups.get(position);

        Log.d("GROUP", g.getName());

        if (interactionMode == GroupsActivity.Mode.SELECTION) {
            Analytics.logAction(parent, "groups", Analytics.ROW_TAP, "Select Group");

            Intent result = new Intent();
            result.putExtra("gid", g.getGid());
            result.putExtra("name", g.getName());
            // The result carries the group under the extras gid and name before the activity is
            // closed.
            parent.setResult(Activity.RESULT_OK, result);
            parent.finish();
        } else if (interactionMode == GroupsActivity.Mode.CHECKIN) {
            Analytics.logAction(parent, "groups", Analytics.ROW_TAP, "Select Group for Check-In");

            // Toggling and then notifyItemChanged rebinds only this row, which shows or hides its
            // check mark.
            updateGroupSelection(g);
            notifyItemChanged(position);
        } else {
            Analytics.logAction(parent, "groups", Analytics.ROW_TAP, "Group Details");

            openGroupDetails(g.getGid(), g.getName());
        }
    }

    private void openGroupDetails(long gid, String name) {
        Group group = null;
        // Linear scan over all groups; if more than one shares the gid, the last one wins.
        for (Group g : groups) {
            if (g.getGid() == gid) {
                group = g;
            }
        }

        // The directory group, when the directory is enabled, is marked visible to users and
        // members before the permission check below, which accepts groups visible to users.
        if (isDirectoryVisibile(group)) {
            group.setVisibilityUsers(true);
            group.setVisibleMembership(true);
        }

        // Opening is allowed for admins, for groups the settings grant by gid, or for groups
        // visible to users; any other group gets a toast instead.
        if (group != null && isAdminOrIsVisible(group)) {
            GroupDetailActivity.launch(parent, gid, name, group.isVisibilityUsers());
        } else {
            Toast.makeText(parent, "Sorry, you don't have permission to view this group's members", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isAdminOrIsVisible(Group g) {
        return parent.settings.isAdmin
                || parent.settings.canViewGroup(g.getGid())
                || g.isVisibilityUsers();
    }

    private boolean isDirectoryVisibile(Group group) {
        return parent.settings.directoryEnabled && parent.settings.directoryID == group.getGid();
    }

    private void updateGroupSelection(Group g) {
        if (selectedGroups.contains(g)) {
            selectedGroups.remove(g);
        } else {
            selectedGroups.add(g);
        }
    }

    /**
     * Returns true only when a listener took the long press, so without one the gesture is left
     * unconsumed.
     */
    @Override
    public boolean onItemLongPress(View view, int position) {
        if (position == RecyclerView.NO_POSITION)
            return false;

        Group g = groups.get(position);

        Log.d("GROUP LONG PRESS", g.getName());

        if (selectionListener != null) {
            selectionListener.onGroupPressed(g);
            return true;
        } else {
            return false;
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public final TextView txtName;
        public final TextView txtCount;
        public final ImageView imgCheck;
        public final ItemClickListener mClickListener;

        GroupViewHolder(View view, ItemClickListener clickListener) {
            super(view);
            this.txtName = (TextView)view.findViewById(R.id.txtName);
            this.txtCount = (TextView)view.findViewById(R.id.txtCount);
            this.imgCheck = (ImageView)view.findViewById(R.id.imgCheck);
            this.mClickListener = clickListener;

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        public void bind(String name, long count, boolean checked) {
            txtName.setText(name);

            // A count of zero or below hides the number with INVISIBLE, which keeps its space in
            // the layout; the check mark uses GONE.
            if (count > 0) {
                txtCount.setText(Long.toString(count));
                txtCount.setVisibility(View.VISIBLE);
            } else {
                txtCount.setVisibility(View.INVISIBLE);
            }

            imgCheck.setVisibility(checked ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Both gestures go to the adapter with the current adapter position, which the adapter
            // checks for NO_POSITION.
            mClickListener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            return mClickListener.onItemLongPress(v, getAdapterPosition());
        }
    }
}
