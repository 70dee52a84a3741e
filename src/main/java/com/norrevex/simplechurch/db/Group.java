/*
 * Room entity for one row of the Group table. It has a getter and setter for each column, a
 * converter from a MemberGroup and a case-insensitive ordering by name.
 */
package com.norrevex.simplechurch.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.norrevex.simplechurch.data.MemberGroup;

@Entity
public class Group implements Comparable<Group> {
    /**
     * Column name of the primary key, used by the annotation below.
     */
    public static final String COLUMN_GROUP_ID = "gid";

    @PrimaryKey
    @ColumnInfo(name = COLUMN_GROUP_ID)
    private long gid;

    @ColumnInfo(name = "individual")
    private boolean individual;

    @ColumnInfo(name = "visibleMembership")
    private boolean visibleMembership;
    @ColumnInfo(name = "visibilityUsers")
    private boolean visibilityUsers;

    @ColumnInfo(name = "name")
    private String name;

    @ColumnInfo(name = "peopleCount")

    private long peopleCount;

    @ColumnInfo(name = "description")
    private String description;

    @ColumnInfo(name = "unsynced")
    private boolean unsynced;

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public boolean isIndividual() {
        return individual;
    }

    public void setIndividual(boolean individual) {
        this.individual = individual;
    }

    public boolean isVisibleMembership() {
        return visibleMembership;
    }

    public void setVisibleMembership(boolean visibleMembership) {
        this.visibleMembership = visibleMembership;
    }

    public boolean isVisibilityUsers() {
        return visibilityUsers;
    }

    public void setVisibilityUsers(boolean visibilityUsers) {
        this.visibilityUsers = visibilityUsers;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPeopleCount() {
        return peopleCount;
    }

    public void setPeopleCount(long peopleCount) {
        this.peopleCount = peopleCount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isUnsynced() {
        return unsynced;
    }

    public void setUnsynced(boolean unsynced) {
        this.unsynced = unsynced;
    }

    /**
     * Copies only gid, name and the two visibility flags. peopleCount is set to 0, individual and
     * unsynced stay false and description stays null, so an upsert of the result overwrites those
     * columns.
     */
    public static Group fromMemberGroup(MemberGroup memberGroup) {
        Group group = new Group();
        group.setGid(memberGroup.gid);
        group.setName(memberGroup.name);
        group.setPeopleCount(0);
        group.setVisibilityUsers(memberGroup.visibilityUsers);
        group.setVisibleMembership(memberGroup.visibleMembership);
        return group;
    }

    /**
     * Compares names after lowercasing, so "apple" sorts before "Banana". SQL ORDER BY name uses
     * SQLite's default binary collation and would put "Banana" first.
     */
    @Override
    public int compareTo(Group g) {
        return name.toLowerCase().compareTo(g.name.toLowerCase());
    }
}
