/*
 * Implements GroupPersonJoinDao on a RoomDatabase. It adds and removes rows of the
 * group_person_join link table, where each row pairs a userId with a groupId. It also reads the
 * Person rows linked to one group and the Group rows linked to one user. Writes reuse adapters and
 * a shared statement that the constructor builds once, and each write runs in its own transaction.
 * The two Person reads return LiveData that re-runs the query on the query executor whenever
 * Person or group_person_join changes. The Group read runs at once on the calling thread and
 * returns a plain list.
 */
package com.norrevex.simplechurch.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class GroupPersonJoinDao_Impl implements GroupPersonJoinDao {
  /**
   * The database that every write and query runs against; it also supplies the query executor and
   * the invalidation tracker that the LiveData reads use.
   */
  private final RoomDatabase __db;

  /**
   * Built once and reused by every insertRecords call.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroupPersonJoin;

  /**
   * Reused by every deleteRecords call; it removes rows matched on both userId and groupId.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroupPersonJoin;

  /**
   * Empties the whole link table; it is acquired and released around each deleteAllGroupPersonJoin
   * call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroupPersonJoin;

  public GroupPersonJoinDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGroupPersonJoin = new EntityInsertionAdapter<GroupPersonJoin>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a constraint of the table, such as a
        // duplicate key, rather than abort the rest of the list.
        return "INSERT OR IGNORE INTO `group_person_join`(`userId`,`groupId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupPersonJoin value) {
        // Placeholders are 1-based and follow the column list: 1 is userId and 2 is groupId.
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.groupId);
      }
    };
    this.__deletionAdapterOfGroupPersonJoin = new EntityDeletionOrUpdateAdapter<GroupPersonJoin>(__db) {
      @Override
      public String createQuery() {
        // Matches the full pair, so removing user 5 from group 2 leaves user 5's rows for other
        // groups in place, and a pair that is not present deletes nothing.
        return "DELETE FROM `group_person_join` WHERE `userId` = ? AND `groupId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GroupPersonJoin value) {
        stmt.bindLong(1, value.userId);
        stmt.bindLong(2, value.groupId);
      }
    };
    this.__preparedStmtOfDeleteAllGroupPersonJoin = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row goes, whatever the user or group.
        final String _query = "DELETE FROM 'group_person_join'";
        return _query;
      }
    };
  }

  @Override
  public void insertRecords(ArrayList<GroupPersonJoin> groupPersonJoins) {
    // The whole list goes in under one transaction. If any row throws, setTransactionSuccessful is
    // never reached, so endTransaction rolls back the rows already inserted.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroupPersonJoin.insert(groupPersonJoins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecords(ArrayList<GroupPersonJoin> groupPersonJoins) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity. An empty list runs nothing and commits an
      // empty transaction.
      __deletionAdapterOfGroupPersonJoin.handleMultiple(groupPersonJoins);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllGroupPersonJoin() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction. That way it returns to the shared pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGroupPersonJoin.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGroupPersonJoin.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Person>> getPeopleInGroup(long groupId) {
    // SELECT * over the join returns the Person columns and the group_person_join columns
    // together; only Person column names are looked up below.
    final String _sql = "SELECT * FROM 'Person' INNER JOIN group_person_join  ON Person.uid = group_person_join.userId WHERE group_person_join.groupId = ?";
    // Acquires a pooled query with one argument slot. The binding is done once here, and every
    // recompute of the LiveData reuses it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    // compute runs on the query executor when the LiveData first becomes active and again after
    // each invalidate, and its result replaces the list that observers see.
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Person> compute() {
        // The observer is created and registered only on the first compute. It watches both joined
        // tables because a change to either can change which people match.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("Person","group_person_join") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          // With weak registration, the tracker does not keep the observer alive once nothing else
          // references it.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per run. getColumnIndexOrThrow throws
          // IllegalArgumentException if a name is absent from the result.
          final int _cursorIndexOfPhoneCell = _cursor.getColumnIndexOrThrow("phoneCell");
          final int _cursorIndexOfPhoneHome = _cursor.getColumnIndexOrThrow("phoneHome");
          final int _cursorIndexOfCheckinNote = _cursor.getColumnIndexOrThrow("checkinNote");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPreferredName = _cursor.getColumnIndexOrThrow("preferredName");
          final int _cursorIndexOfFname = _cursor.getColumnIndexOrThrow("fname");
          final int _cursorIndexOfLname = _cursor.getColumnIndexOrThrow("lname");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
          final int _cursorIndexOfHasPicture = _cursor.getColumnIndexOrThrow("hasPicture");
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfRelationship = _cursor.getColumnIndexOrThrow("relationship");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfZipcode = _cursor.getColumnIndexOrThrow("zipcode");
          // Presized to the row count. When no rows match, the loop does not run and an empty list
          // is returned, not null.
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item;
            _item = new Person();
            final String _tmpPhoneCell;
            // getString returns null for a NULL column, so these string fields can be null.
            _tmpPhoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item.phoneCell = _tmpPhoneCell;
            final String _tmpPhoneHome;
            _tmpPhoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item.phoneHome = _tmpPhoneHome;
            final String _tmpCheckinNote;
            _tmpCheckinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item.checkinNote = _tmpCheckinNote;
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpPreferredName;
            _tmpPreferredName = _cursor.getString(_cursorIndexOfPreferredName);
            _item.setPreferredName(_tmpPreferredName);
            final String _tmpFname;
            _tmpFname = _cursor.getString(_cursorIndexOfFname);
            _item.setFname(_tmpFname);
            final String _tmpLname;
            _tmpLname = _cursor.getString(_cursorIndexOfLname);
            _item.setLname(_tmpLname);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            _item.setUpdated(_tmpUpdated);
            final boolean _tmpHasPicture;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            // SQLite has no boolean type, so the flag is stored as an integer: 0 reads as false
            // and any nonzero value, such as 1, reads as true.
            _tmpHasPicture = _tmp != 0;
            _item.setHasPicture(_tmpHasPicture);
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item.setFid(_tmpFid);
            final String _tmpRelationship;
            _tmpRelationship = _cursor.getString(_cursorIndexOfRelationship);
            _item.setRelationship(_tmpRelationship);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _item.setAddress(_tmpAddress);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            _item.setCity(_tmpCity);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final String _tmpZipcode;
            _tmpZipcode = _cursor.getString(_cursorIndexOfZipcode);
            _item.setZipcode(_tmpZipcode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if a lookup or setter throws. The statement
          // is kept, because later recomputes reuse it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query goes back to the pool only when this LiveData source is finalized, since
        // each recompute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<Person>> getPeopleInGroupOrdered(long groupId) {
    // Same join as getPeopleInGroup, sorted by last name and then first name, both ignoring case.
    // For example, "adams" comes before "Baker", and two people with the last name Lee are ordered
    // by first name.
    final String _sql = "SELECT * FROM 'Person' INNER JOIN group_person_join  ON Person.uid = group_person_join.userId WHERE group_person_join.groupId = ? ORDER BY Person.lname COLLATE NOCASE ASC, Person.fname COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // Watches the same two tables as getPeopleInGroup, for the same reason.
          _observer = new InvalidationTracker.Observer("Person","group_person_join") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfPhoneCell = _cursor.getColumnIndexOrThrow("phoneCell");
          final int _cursorIndexOfPhoneHome = _cursor.getColumnIndexOrThrow("phoneHome");
          final int _cursorIndexOfCheckinNote = _cursor.getColumnIndexOrThrow("checkinNote");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfPreferredName = _cursor.getColumnIndexOrThrow("preferredName");
          final int _cursorIndexOfFname = _cursor.getColumnIndexOrThrow("fname");
          final int _cursorIndexOfLname = _cursor.getColumnIndexOrThrow("lname");
          final int _cursorIndexOfUpdated = _cursor.getColumnIndexOrThrow("updated");
          final int _cursorIndexOfHasPicture = _cursor.getColumnIndexOrThrow("hasPicture");
          final int _cursorIndexOfFid = _cursor.getColumnIndexOrThrow("fid");
          final int _cursorIndexOfRelationship = _cursor.getColumnIndexOrThrow("relationship");
          final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
          final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
          final int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("state");
          final int _cursorIndexOfZipcode = _cursor.getColumnIndexOrThrow("zipcode");
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item;
            _item = new Person();
            final String _tmpPhoneCell;
            _tmpPhoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item.phoneCell = _tmpPhoneCell;
            final String _tmpPhoneHome;
            _tmpPhoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item.phoneHome = _tmpPhoneHome;
            final String _tmpCheckinNote;
            _tmpCheckinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item.checkinNote = _tmpCheckinNote;
            final long _tmpUid;
            _tmpUid = _cursor.getLong(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final String _tmpPreferredName;
            _tmpPreferredName = _cursor.getString(_cursorIndexOfPreferredName);
            _item.setPreferredName(_tmpPreferredName);
            final String _tmpFname;
            _tmpFname = _cursor.getString(_cursorIndexOfFname);
            _item.setFname(_tmpFname);
            final String _tmpLname;
            _tmpLname = _cursor.getString(_cursorIndexOfLname);
            _item.setLname(_tmpLname);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            _item.setUpdated(_tmpUpdated);
            final boolean _tmpHasPicture;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _tmpHasPicture = _tmp != 0;
            _item.setHasPicture(_tmpHasPicture);
            final long _tmpFid;
            _tmpFid = _cursor.getLong(_cursorIndexOfFid);
            _item.setFid(_tmpFid);
            final String _tmpRelationship;
            _tmpRelationship = _cursor.getString(_cursorIndexOfRelationship);
            _item.setRelationship(_tmpRelationship);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _item.setAddress(_tmpAddress);
            final String _tmpCity;
            _tmpCity = _cursor.getString(_cursorIndexOfCity);
            _item.setCity(_tmpCity);
            final String _tmpState;
            _tmpState = _cursor.getString(_cursorIndexOfState);
            _item.setState(_tmpState);
            final String _tmpZipcode;
            _tmpZipcode = _cursor.getString(_cursorIndexOfZipcode);
            _item.setZipcode(_tmpZipcode);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement stays bound for the next recompute.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<Group> getGroupsForPerson(long userId) {
    // Joins Group rows to the link rows whose userId matches, which yields every group the user
    // belongs to.
    final String _sql = "SELECT * FROM 'Group' INNER JOIN group_person_join ON 'Group'.gid = group_person_join.groupId WHERE group_person_join.userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    // Runs immediately on the calling thread. Nothing observes later table changes, so the
    // returned list is a one-time snapshot.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
      final int _cursorIndexOfIndividual = _cursor.getColumnIndexOrThrow("individual");
      final int _cursorIndexOfVisibleMembership = _cursor.getColumnIndexOrThrow("visibleMembership");
      final int _cursorIndexOfVisibilityUsers = _cursor.getColumnIndexOrThrow("visibilityUsers");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfPeopleCount = _cursor.getColumnIndexOrThrow("peopleCount");
      final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
      final int _cursorIndexOfUnsynced = _cursor.getColumnIndexOrThrow("unsynced");
      // Returns an empty list, not null, when the user is in no group.
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final long _tmpGid;
        _tmpGid = _cursor.getLong(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final boolean _tmpIndividual;
        final int _tmp;
        // Each of the four flag columns is stored as an integer and reads as true for any nonzero
        // value.
        _tmp = _cursor.getInt(_cursorIndexOfIndividual);
        _tmpIndividual = _tmp != 0;
        _item.setIndividual(_tmpIndividual);
        final boolean _tmpVisibleMembership;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
        _tmpVisibleMembership = _tmp_1 != 0;
        _item.setVisibleMembership(_tmpVisibleMembership);
        final boolean _tmpVisibilityUsers;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
        _tmpVisibilityUsers = _tmp_2 != 0;
        _item.setVisibilityUsers(_tmpVisibilityUsers);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final long _tmpPeopleCount;
        _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
        _item.setPeopleCount(_tmpPeopleCount);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final boolean _tmpUnsynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
        _tmpUnsynced = _tmp_3 != 0;
        _item.setUnsynced(_tmpUnsynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the statement are released here, because this query is used only once;
      // the LiveData reads keep their statements.
      _statement.release();
    }
  }
}
