/*
 * Declares the Room database of groups, leaders, people and the group–person join at schema
 * version 6, with one DAO getter per table. Both migrations, from 4 to 5 and from 5 to 6, call
 * recreateTables. A version 4 database therefore runs it twice when Room chains them, and the
 * second run rebuilds tables that are already empty.
 */
package com.norrevex.simplechurch.db;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@Database(entities = {Group.class, Leader.class, Person.class, GroupPersonJoin.class}, version = 6)
public abstract class AppDatabase extends RoomDatabase {

    public abstract GroupDao groupDao();

    public abstract LeaderDao leaderDao();

    public abstract PersonDao personDao();

    public abstract GroupPersonJoinDao groupPersonJoinDao();

    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            recreateTables(database);
        }
    };

    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            recreateTables(database);
        }
    };

    /**
     * The tables only cache what sync downloads, so they are rebuilt empty in the current schema.
     * The next sync sees every group as new (unsynced) and fetches its people and memberships.
     */
    private static void recreateTables(SupportSQLiteDatabase db) {
        // The join table is dropped before the tables it references, children before parents, so
        // no foreign key points at a table that no longer exists.
        db.execSQL("DROP TABLE IF EXISTS `group_person_join`");
        db.execSQL("DROP TABLE IF EXISTS `Person`");
        db.execSQL("DROP TABLE IF EXISTS `Leader`");
        db.execSQL("DROP TABLE IF EXISTS `Group`");
        // These statements must describe each entity exactly as Room expects at version 6. Room
        // compares the schema after a migration and refuses to open the database on any mismatch.
        db.execSQL("CREATE TABLE IF NOT EXISTS `Group` (`gid` INTEGER NOT NULL, `individual` INTEGER NOT NULL, `visibleMembership` INTEGER NOT NULL, `visibilityUsers` INTEGER NOT NULL, `name` TEXT, `peopleCount` INTEGER NOT NULL, `description` TEXT, `unsynced` INTEGER NOT NULL, PRIMARY KEY(`gid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Leader` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `groupCreatorId` INTEGER NOT NULL, `fname` TEXT, `preferredName` TEXT, `lname` TEXT, `email` TEXT, `secondaryEmail` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`phoneCell` TEXT, `phoneHome` TEXT, `checkinNote` TEXT, `uid` INTEGER NOT NULL, `preferredName` TEXT, `fname` TEXT, `lname` TEXT, `updated` INTEGER NOT NULL, `hasPicture` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `relationship` TEXT, `address` TEXT, `city` TEXT, `state` TEXT, `zipcode` TEXT, PRIMARY KEY(`uid`))");
        // Deleting a person or a group cascades to its join rows, so a membership never outlives
        // either side.
        db.execSQL("CREATE TABLE IF NOT EXISTS `group_person_join` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `Person`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`groupId`) REFERENCES `Group`(`gid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // One index per join column lets lookups by person or by group, and the cascading deletes,
        // avoid full table scans.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_person_join_userId` ON `group_person_join` (`userId`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_group_person_join_groupId` ON `group_person_join` (`groupId`)");
    }
}
