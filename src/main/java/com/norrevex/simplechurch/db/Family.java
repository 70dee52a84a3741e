package com.norrevex.simplechurch.db;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Parent of Person.fid in Person's foreign key. Not among AppDatabase's entities.
 */
@Entity
public class Family {
    @PrimaryKey
    public long fid;
}
