/*
 * Fills one group row on a person's detail screen and decides what a tap on that row does. bind
 * stores the element's group in currentGroup and sets the name, a comma-joined leaders line and a
 * member count. The click listener set up in the constructor later reads that same currentGroup,
 * so a row must be bound before it is tapped. A tap opens the group's detail screen when
 * canOpenGroup allows it and otherwise shows a short toast.
 */
package com.norrevex.simplechurch.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.norrevex.simplechurch.R;
import com.norrevex.simplechurch.db.Group;
import com.norrevex.simplechurch.db.Leader;
import com.norrevex.simplechurch.service.Settings;
import com.norrevex.simplechurch.ui.GroupDetailActivity;
import com.norrevex.simplechurch.util.TextViewUtilsKt;

import java.util.List;

public class IndividualDetailsGroupViewHolder extends SimpleViewHolder {

    final private TextView nameView;
    final private TextView leadersView;
    final private TextView memberCountView;

    /**
     * Written by bind and read by the click listener, so each tap acts on the group last bound to
     * this row.
     */
    private Group currentGroup;
    private final Settings settings;

    public IndividualDetailsGroupViewHolder(ViewGroup parent, Settings settings) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.individual_details_group_item, parent, false));

        this.settings = settings;
        nameView = itemView.findViewById(R.id.groupName);
        leadersView = itemView.findViewById(R.id.groupLeaders);
        memberCountView = itemView.findViewById(R.id.groupMemberCount);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canOpenGroup(currentGroup)) {
                    GroupDetailActivity.launch(v.getContext(), currentGroup.getGid(), currentGroup.getName(), currentGroup.isVisibilityUsers());
                } else {
                    String groupNotViewableMessage = v.getContext().getString(R.string.group_not_viewable_message);
                    Toast.makeText(v.getContext(), groupNotViewableMessage, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void bind(Activity parent, IndividualDetailElement element) {
        this.currentGroup = element.group.getGroup();

        Group group = element.group.getGroup();
        List<Leader> leaders = element.group.getLeaders();

        nameView.setText(group.getName());

        // Hiding the line when there are no leaders, and setting VISIBLE in the other branch,
        // keeps a reused view correct either way.
        if (leaders.isEmpty()) {
            leadersView.setVisibility(View.GONE);
        } else {
            leadersView.setVisibility(View.VISIBLE);
            StringBuilder leadersBuilder = new StringBuilder();

            // Adds ", " only between entries: leaders Ann and Bob give "Ann, Bob", and a single
            // leader gives just the name.
            for (int i = 0; i < leaders.size(); i++) {
                leadersBuilder.append(element.group.getLeaders().get(i).getFullPreferredName());
                if (i < leaders.size() - 1) leadersBuilder.append(", ");
            }
            String leadersStringWithFormat = parent.getString(R.string.leaders_list, leadersBuilder);

            TextViewUtilsKt.setTextWithSpan(
                    leadersView,
                    leadersStringWithFormat,
                    leadersBuilder.toString(),
                    new StyleSpan(Typeface.BOLD));
        }

        memberCountView.setText(parent.getString(R.string.members_count, group.getPeopleCount()));
    }

    /**
     * A group opens if any one check passes: the admin flag, the per-group permission for its gid,
     * or the group's own visibility-to-users flag.
     */
    private boolean canOpenGroup(Group group) {
        return (settings.isAdmin
                || settings.canViewGroup(group.getGid())
                || group.isVisibilityUsers());

    }
}
