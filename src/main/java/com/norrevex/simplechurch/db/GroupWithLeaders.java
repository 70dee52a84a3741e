/*
 * Room fills group from the row's own columns. A separate query then loads into leaders every
 * Leader whose groupCreatorId equals the group's gid. The getters and setters give Room access to
 * the private fields.
 */
package com.norrevex.simplechurch.db;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * A group with the leaders whose groupCreatorId is its gid.
 */
public class GroupWithLeaders {

    @Embedded
    private Group group;

    @Relation(parentColumn = Group.COLUMN_GROUP_ID, entityColumn = Leader.COLUMN_GROUP_CREATOR_ID)
    private List<Leader> leaders;

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public List<Leader> getLeaders() {
        return leaders;
    }

    public void setLeaders(List<Leader> leaders) {
        this.leaders = leaders;
    }
}
