/*
 * Room's concrete database for the Group, Leader, Person and group_person_join tables. It builds
 * the SQLite open helper, whose callback creates, drops, opens and checks the schema. It also
 * registers the four tables for change tracking, empties them on request and hands out one lazily
 * built DAO of each kind. On open, the connection turns foreign keys on and starts the
 * invalidation tracker before user callbacks run, so cascades and LiveData refreshes depend on
 * that order.
 */
package com.norrevex.simplechurch.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO field is volatile, so a thread that reads it outside the lock sees a fully built
   * instance. It stays null until its getter is first called.
   */
  private volatile GroupDao _groupDao;

  private volatile LeaderDao _leaderDao;

  private volatile PersonDao _personDao;

  private volatile GroupPersonJoinDao _groupPersonJoinDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper calls these hooks as the file is created, opened or migrated; 6 is the schema
    // version it compares with the version stored in the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Booleans such as individual and unsynced are stored as INTEGER NOT NULL holding 0 or 1,
        // which is why the DAO queries test them against 0 and 1.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Group` (`gid` INTEGER NOT NULL, `individual` INTEGER NOT NULL, `visibleMembership` INTEGER NOT NULL, `visibilityUsers` INTEGER NOT NULL, `name` TEXT, `peopleCount` INTEGER NOT NULL, `description` TEXT, `unsynced` INTEGER NOT NULL, PRIMARY KEY(`gid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Leader` (`key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uid` INTEGER NOT NULL, `groupCreatorId` INTEGER NOT NULL, `fname` TEXT, `preferredName` TEXT, `lname` TEXT, `email` TEXT, `secondaryEmail` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Person` (`phoneCell` TEXT, `phoneHome` TEXT, `checkinNote` TEXT, `uid` INTEGER NOT NULL, `preferredName` TEXT, `fname` TEXT, `lname` TEXT, `updated` INTEGER NOT NULL, `hasPicture` INTEGER NOT NULL, `fid` INTEGER NOT NULL, `relationship` TEXT, `address` TEXT, `city` TEXT, `state` TEXT, `zipcode` TEXT, PRIMARY KEY(`uid`))");
        // The two-column primary key stops the same person being linked to a group twice. ON
        // DELETE CASCADE removes links when either the Person or the Group row is deleted, but
        // only while foreign keys are enabled in onOpen.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `group_person_join` (`userId` INTEGER NOT NULL, `groupId` INTEGER NOT NULL, PRIMARY KEY(`userId`, `groupId`), FOREIGN KEY(`userId`) REFERENCES `Person`(`uid`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`groupId`) REFERENCES `Group`(`gid`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE  INDEX `index_group_person_join_userId` ON `group_person_join` (`userId`)");
        _db.execSQL("CREATE  INDEX `index_group_person_join_groupId` ON `group_person_join` (`groupId`)");
        // room_master_table holds a single row with id 42, whose hash matches the first hash
        // passed to RoomOpenHelper below. On later opens Room compares the two and rejects a file
        // whose stored hash differs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4aa602dd136c42d6965c20ac5483364b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops the four data tables but keeps room_master_table, so createAllTables can recreate
        // them and overwrite the hash row with INSERT OR REPLACE.
        _db.execSQL("DROP TABLE IF EXISTS `Group`");
        _db.execSQL("DROP TABLE IF EXISTS `Leader`");
        _db.execSQL("DROP TABLE IF EXISTS `Person`");
        _db.execSQL("DROP TABLE IF EXISTS `group_person_join`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Callbacks run in list order; the null check lets a database without a callback list skip
        // the loop.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so that the tracker and the callbacks below see the open
        // connection.
        mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off. Without this line the
        // CASCADE rules on group_person_join would not fire, and orphan links could remain.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Starts change tracking on this connection before user callbacks run, so any writes they
        // make are observed.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected table from column name, type, NOT NULL flag and
        // primary-key position (0 means not part of the key). It then reads the real table with
        // TableInfo.read and throws if the two differ, naming both, so a broken migration fails at
        // open instead of at query time.
        final HashMap<String, TableInfo.Column> _columnsGroup = new HashMap<String, TableInfo.Column>(8);
        _columnsGroup.put("gid", new TableInfo.Column("gid", "INTEGER", true, 1));
        _columnsGroup.put("individual", new TableInfo.Column("individual", "INTEGER", true, 0));
        _columnsGroup.put("visibleMembership", new TableInfo.Column("visibleMembership", "INTEGER", true, 0));
        _columnsGroup.put("visibilityUsers", new TableInfo.Column("visibilityUsers", "INTEGER", true, 0));
        _columnsGroup.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsGroup.put("peopleCount", new TableInfo.Column("peopleCount", "INTEGER", true, 0));
        _columnsGroup.put("description", new TableInfo.Column("description", "TEXT", false, 0));
        _columnsGroup.put("unsynced", new TableInfo.Column("unsynced", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGroup = new TableInfo("Group", _columnsGroup, _foreignKeysGroup, _indicesGroup);
        final TableInfo _existingGroup = TableInfo.read(_db, "Group");
        if (! _infoGroup.equals(_existingGroup)) {
          throw new IllegalStateException("Migration didn't properly handle Group(com.norrevex.simplechurch.db.Group).\n"
                  + " Expected:\n" + _infoGroup + "\n"
                  + " Found:\n" + _existingGroup);
        }
        final HashMap<String, TableInfo.Column> _columnsLeader = new HashMap<String, TableInfo.Column>(8);
        _columnsLeader.put("key", new TableInfo.Column("key", "INTEGER", true, 1));
        _columnsLeader.put("uid", new TableInfo.Column("uid", "INTEGER", true, 0));
        _columnsLeader.put("groupCreatorId", new TableInfo.Column("groupCreatorId", "INTEGER", true, 0));
        _columnsLeader.put("fname", new TableInfo.Column("fname", "TEXT", false, 0));
        _columnsLeader.put("preferredName", new TableInfo.Column("preferredName", "TEXT", false, 0));
        _columnsLeader.put("lname", new TableInfo.Column("lname", "TEXT", false, 0));
        _columnsLeader.put("email", new TableInfo.Column("email", "TEXT", false, 0));
        _columnsLeader.put("secondaryEmail", new TableInfo.Column("secondaryEmail", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLeader = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLeader = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLeader = new TableInfo("Leader", _columnsLeader, _foreignKeysLeader, _indicesLeader);
        final TableInfo _existingLeader = TableInfo.read(_db, "Leader");
        if (! _infoLeader.equals(_existingLeader)) {
          throw new IllegalStateException("Migration didn't properly handle Leader(com.norrevex.simplechurch.db.Leader).\n"
                  + " Expected:\n" + _infoLeader + "\n"
                  + " Found:\n" + _existingLeader);
        }
        final HashMap<String, TableInfo.Column> _columnsPerson = new HashMap<String, TableInfo.Column>(15);
        _columnsPerson.put("phoneCell", new TableInfo.Column("phoneCell", "TEXT", false, 0));
        _columnsPerson.put("phoneHome", new TableInfo.Column("phoneHome", "TEXT", false, 0));
        _columnsPerson.put("checkinNote", new TableInfo.Column("checkinNote", "TEXT", false, 0));
        _columnsPerson.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1));
        _columnsPerson.put("preferredName", new TableInfo.Column("preferredName", "TEXT", false, 0));
        _columnsPerson.put("fname", new TableInfo.Column("fname", "TEXT", false, 0));
        _columnsPerson.put("lname", new TableInfo.Column("lname", "TEXT", false, 0));
        _columnsPerson.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
        _columnsPerson.put("hasPicture", new TableInfo.Column("hasPicture", "INTEGER", true, 0));
        _columnsPerson.put("fid", new TableInfo.Column("fid", "INTEGER", true, 0));
        _columnsPerson.put("relationship", new TableInfo.Column("relationship", "TEXT", false, 0));
        _columnsPerson.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsPerson.put("city", new TableInfo.Column("city", "TEXT", false, 0));
        _columnsPerson.put("state", new TableInfo.Column("state", "TEXT", false, 0));
        _columnsPerson.put("zipcode", new TableInfo.Column("zipcode", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPerson = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPerson = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPerson = new TableInfo("Person", _columnsPerson, _foreignKeysPerson, _indicesPerson);
        final TableInfo _existingPerson = TableInfo.read(_db, "Person");
        if (! _infoPerson.equals(_existingPerson)) {
          throw new IllegalStateException("Migration didn't properly handle Person(com.norrevex.simplechurch.db.Person).\n"
                  + " Expected:\n" + _infoPerson + "\n"
                  + " Found:\n" + _existingPerson);
        }
        // userId and groupId take key positions 1 and 2, matching PRIMARY KEY(userId, groupId).
        // The ForeignKey arguments are the parent table, the on-delete action, the on-update
        // action, the child columns and the parent columns.
        final HashMap<String, TableInfo.Column> _columnsGroupPersonJoin = new HashMap<String, TableInfo.Column>(2);
        _columnsGroupPersonJoin.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1));
        _columnsGroupPersonJoin.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 2));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGroupPersonJoin = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysGroupPersonJoin.add(new TableInfo.ForeignKey("Person", "CASCADE", "NO ACTION",Arrays.asList("userId"),Arrays.asList("uid")));
        _foreignKeysGroupPersonJoin.add(new TableInfo.ForeignKey("Group", "CASCADE", "NO ACTION",Arrays.asList("groupId"),Arrays.asList("gid")));
        final HashSet<TableInfo.Index> _indicesGroupPersonJoin = new HashSet<TableInfo.Index>(2);
        _indicesGroupPersonJoin.add(new TableInfo.Index("index_group_person_join_userId", false, Arrays.asList("userId")));
        _indicesGroupPersonJoin.add(new TableInfo.Index("index_group_person_join_groupId", false, Arrays.asList("groupId")));
        final TableInfo _infoGroupPersonJoin = new TableInfo("group_person_join", _columnsGroupPersonJoin, _foreignKeysGroupPersonJoin, _indicesGroupPersonJoin);
        final TableInfo _existingGroupPersonJoin = TableInfo.read(_db, "group_person_join");
        if (! _infoGroupPersonJoin.equals(_existingGroupPersonJoin)) {
          throw new IllegalStateException("Migration didn't properly handle group_person_join(com.norrevex.simplechurch.db.GroupPersonJoin).\n"
                  + " Expected:\n" + _infoGroupPersonJoin + "\n"
                  + " Found:\n" + _existingGroupPersonJoin);
        }
      }
    }, "4aa602dd136c42d6965c20ac5483364b", "3b5346bd61725dd515f6853c07b53585");
    // The helper comes from the factory in the configuration, so the SQLite backend is whichever
    // one the builder chose; a null configuration.name gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Writes to these tables trigger re-runs of observed queries; a table left out here would
    // leave its LiveData results stale.
    return new InvalidationTracker(this, "Group","Leader","Person","group_person_join");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, the checkpoint and VACUUM below
    // all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    final boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // With checks deferred until commit, the four deletes can run in any order without failing
        // on rows that still reference each other.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // When enforcement is on, deleting Group and Person cascades to the join rows. The explicit
      // join-table delete still empties that table when enforcement is off.
      _db.execSQL("DELETE FROM `Group`");
      _db.execSQL("DELETE FROM `Leader`");
      _db.execSQL("DELETE FROM `Person`");
      _db.execSQL("DELETE FROM `group_person_join`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even if a delete throws: the transaction ends, rolled back unless it was marked
      // successful, and pre-Lollipop enforcement is restored.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies committed pages into the main file, and VACUUM then shrinks
      // it. VACUUM is skipped while an outer transaction is open, because SQLite refuses to vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GroupDao groupDao() {
    // Double-checked locking: the unlocked read returns a cached DAO quickly, and the second check
    // under the lock stops two threads from each building one. The other three getters follow the
    // same pattern.
    if (_groupDao != null) {
      return _groupDao;
    } else {
      synchronized(this) {
        if(_groupDao == null) {
          _groupDao = new GroupDao_Impl(this);
        }
        return _groupDao;
      }
    }
  }

  @Override
  public LeaderDao leaderDao() {
    if (_leaderDao != null) {
      return _leaderDao;
    } else {
      synchronized(this) {
        if(_leaderDao == null) {
          _leaderDao = new LeaderDao_Impl(this);
        }
        return _leaderDao;
      }
    }
  }

  @Override
  public PersonDao personDao() {
    if (_personDao != null) {
      return _personDao;
    } else {
      synchronized(this) {
        if(_personDao == null) {
          _personDao = new PersonDao_Impl(this);
        }
        return _personDao;
      }
    }
  }

  @Override
  public GroupPersonJoinDao groupPersonJoinDao() {
    if (_groupPersonJoinDao != null) {
      return _groupPersonJoinDao;
    } else {
      synchronized(this) {
        if(_groupPersonJoinDao == null) {
          _groupPersonJoinDao = new GroupPersonJoinDao_Impl(this);
        }
        return _groupPersonJoinDao;
      }
    }
  }
}
