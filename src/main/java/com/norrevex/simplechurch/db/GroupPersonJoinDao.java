/*
 * Room DAO for the group_person_join link table. It reads the people in a group, or the groups of
 * a person, through inner joins, and inserts or deletes link rows in bulk.
 */
package com.norrevex.simplechurch.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.ArrayList;
import java.util.List;

@Dao
public interface GroupPersonJoinDao {

    @Transaction
    @Query("SELECT Person.* FROM Person " +
            "INNER JOIN group_person_join " +
            "ON group_person_join.userId = Person.uid " +
            "INNER JOIN `Group` " +
            "ON group_person_join.groupId = `Group`.gid " +
            "WHERE `Group`.gid = :groupId " +
            "ORDER BY Person.preferredName")
    LiveData<List<Person>> getPeopleInGroupOrdered(final long groupId);

    /**
     * Same join as above but without ORDER BY, so the rows come back in whatever order SQLite
     * produces.
     */
    @Transaction
    @Query("SELECT Person.* FROM Person " +
            "INNER JOIN group_person_join " +
            "ON group_person_join.userId = Person.uid " +
            "INNER JOIN `Group` " +
            "ON group_person_join.groupId = `Group`.gid " +
            "WHERE `Group`.gid = :groupId")
    LiveData<List<Person>> getPeopleInGroup(final long groupId);


    /**
     * Returns a plain List, so it runs synchronously on the calling thread; a person with no links
     * gives an empty list.
     */
    @Transaction
    @Query("SELECT `Group`.* FROM `Group` " +
            "INNER JOIN group_person_join " +
            "ON group_person_join.groupId = `Group`.gid " +
            "INNER JOIN Person " +
            "ON group_person_join.userId = Person.uid " +
            "WHERE Person.uid = :userId")
    List<Group> getGroupsForPerson(final long userId);

    /**
     * Uses the default ABORT strategy, so a duplicate userId/groupId pair, or an id missing from
     * Person or Group, makes the insert throw.
     */
    @Insert
    public void insertRecords(ArrayList<GroupPersonJoin> list);

    @Query("DELETE FROM group_person_join")
    public void deleteAllGroupPersonJoin();

    @Delete
    public void deleteRecords(ArrayList<GroupPersonJoin> list);
}
