/*
 * Abstract Room DAO over the Group table. Query methods that return LiveData re-run whenever the
 * table changes, and the other methods run synchronously on the calling thread. Two concrete
 * methods combine the abstract ones inside a single transaction.
 */
package com.norrevex.simplechurch.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import java.util.ArrayList;
import java.util.List;

/**
 * Database access for Group related operations.
 */
@Dao
public abstract class GroupDao {
    @Query("SELECT * FROM `Group` WHERE individual = 0 ORDER BY name")
    public abstract LiveData<List<Group>> loadAllGroups();

    @Transaction
    @Query("SELECT * FROM `Group` ORDER BY individual, name")
    public abstract LiveData<List<GroupWithLeaders>> loadAllGroupsWithLeaders();

    @Query("SELECT * FROM `Group` WHERE gid IN (:gids) ORDER BY name")
    public abstract LiveData<List<Group>> loadSpecifiedGroups(int[] gids);


    /**
     * searchText goes into LIKE unchanged, so the caller must add the % wildcards. For example,
     * "%youth%" matches any name containing youth, ignoring case for ASCII letters.
     */
    @Query("SELECT * FROM `Group` WHERE name LIKE :searchText AND gid IN (:gids) ORDER BY name")

    public abstract LiveData<List<Group>> loadSpecifiedGroupsNameSearch(int[] gids, String searchText);

    @Query("SELECT * FROM `Group` WHERE name LIKE :searchText ORDER BY name")

    public abstract LiveData<List<Group>> loadSpecifiedGroupsNameSearchAdmin(String searchText);

    @Transaction
    @Query("SELECT * FROM `Group` WHERE gid IN (:gids) ORDER BY individual, name")
    public abstract LiveData<List<GroupWithLeaders>> loadSpecifiedGroupsWithLeaders(int[] gids);

    @Query("SELECT * FROM `Group` WHERE gid = :gid")
    public abstract Group loadGroupById(final long gid);

    @Insert
    public abstract void insertGroup(final Group group);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertAllGroups(Group... group);

    @Update
    public abstract void updateAllGroups(Group... group);

    /**
     * The IGNORE insert adds rows with a new gid and skips existing ones. The update then rewrites
     * every passed row, so each group ends up present with exactly the given values.
     */
    @Transaction
    public void upsert(Group... groups) {
        insertAllGroups(groups);
        updateAllGroups(groups);
    }

    @Query("DELETE FROM `Group`")
    public abstract void deleteAllGroups();

    @Insert
    public abstract void insertGroups(ArrayList<Group> groups);

    @Delete
    public abstract void deleteGroups(ArrayList<Group> groups);

    /**
     * While foreign keys are on, deleting every group cascades to its group_person_join rows, so
     * membership links must be inserted again afterwards.
     */
    @Transaction
    public void clearThenUpdateGroups(ArrayList<Group> groups) {
        deleteAllGroups();
        insertGroups(groups);
    }

    @Query("SELECT COUNT(*) FROM `Group` WHERE unsynced IS 1")
    public abstract long numberOfUnsynced();

    @Query("SELECT * FROM `Group` WHERE individual IS :individual AND unsynced IS 1")
    public abstract List<Group> loadUnsyncedGroups(boolean individual);

    @Query("SELECT gid FROM `Group` WHERE individual IS 0 AND unsynced IS 0")
    public abstract List<Long> loadAllGroupGids();
}
