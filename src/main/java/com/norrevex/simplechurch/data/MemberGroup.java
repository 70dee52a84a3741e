/*
 * Parcelable group record; the second constructor copies the id, name and visibility flags from a
 * db Group and marks it active, and toString returns just the name.
 */
package com.norrevex.simplechurch.data;

import com.norrevex.simplechurch.db.Group;

import org.parceler.Parcel;

@Parcel
public class MemberGroup {

    public long gid;
    public boolean mgActive;
    public String name;
    public boolean visibilityUsers;
    public boolean visibleMembership;

    public MemberGroup() {}

    public MemberGroup(Group group) {
        this.gid = group.getGid();
        this.name = group.getName();
        this.visibleMembership = group.isVisibleMembership();
        this.visibilityUsers = group.isVisibilityUsers();
        this.mgActive = true;
    }

    @Override
    public String toString() {
        return name;
    }
}
