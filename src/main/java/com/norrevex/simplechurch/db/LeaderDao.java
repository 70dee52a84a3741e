/*
 * Declares the Leader table operations: a bulk insert that skips conflicting rows, a delete of
 * every row, a full replace built from those two, and an observable read of all rows.
 */
package com.norrevex.simplechurch.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public abstract class LeaderDao {

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    public abstract void insertAllLeaders(List<Leader> leaders);

    @Query("DELETE FROM Leader")
    public abstract void clearTable();

    /**
     * Replaces all rows with newLeaders. The clear and the insert commit together.
     */
    @Transaction
    public void resyncLeaders(List<Leader> newLeaders) {
        // Clearing first means that rows from an earlier sync that are missing from newLeaders do
        // not survive.
        clearTable();
        insertAllLeaders(newLeaders);
    }

    @Query("SELECT * FROM Leader")
    public abstract LiveData<List<Leader>> loadAllLeaders();
}
