/*
 * Room entity for the group_person_join table, linking one Person to one Group with one row per
 * pair.
 */
package com.norrevex.simplechurch.db;

import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;

@Entity(tableName = "group_person_join", primaryKeys = { "userId", "groupId" }, foreignKeys = {
        @ForeignKey(entity = Person.class,
                parentColumns = "uid",
                childColumns = "userId",
                onUpdate = ForeignKey.NO_ACTION,
                onDelete = ForeignKey.CASCADE),
        @ForeignKey(entity = Group.class,
                parentColumns = "gid",
                childColumns = "groupId",
                onUpdate = ForeignKey.NO_ACTION,
                onDelete = ForeignKey.CASCADE)}, indices = {@Index("userId"), @Index("groupId")})
public class GroupPersonJoin {
    public long userId;
    public long groupId;

    public GroupPersonJoin() {
    }

    // Takes the group id first and the user id second, the reverse of the field order. For
    // example, new GroupPersonJoin(3, 7) links user 7 to group 3.
    public GroupPersonJoin(long gid, long uid) {
        this.userId = uid;
        this.groupId = gid;
    }
}
