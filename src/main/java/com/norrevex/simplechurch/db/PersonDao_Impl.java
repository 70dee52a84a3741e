/*
 * Maps rows of the Person table to and from Person objects through a Room database. The
 * constructor prepares five reusable write statements against the shared database handle: a
 * replacing insert, an ignoring insert, a delete by uid, an ignoring update by uid and a
 * delete-everything statement. Each write method wraps its statement in a transaction. Read
 * methods either query once on the calling thread and return the mapped result, or return LiveData
 * whose query reruns on the database query executor whenever a watched table changes. Every read
 * maps columns by name, so the fifteen Person columns must match across the insert, update and
 * read paths.
 */
package com.norrevex.simplechurch.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker.Observer;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Implements PersonDao on top of one RoomDatabase. Apart from the adapters built in the
 * constructor, it keeps no state between calls, and no method depends on another having run first.
 */
public final class PersonDao_Impl extends PersonDao {
  /**
   * Database handle that every statement and query runs against. It also supplies the
   * transactions, the query executor and the invalidation tracker that the LiveData methods rely
   * on.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapter using INSERT OR REPLACE. A Person that clashes with an existing row on a unique
   * or primary key overwrites that row instead of failing. Only insertPeople uses it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPerson;

  /**
   * Insert adapter using INSERT OR IGNORE. A clashing Person is skipped without error and the
   * stored row stays as it was. insertAllPeople and insertPerson use it.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPerson_1;

  /**
   * Delete adapter that matches rows on uid alone; every other field of the Person passed in is
   * ignored.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPerson;

  /**
   * Update adapter that rewrites all fifteen columns of the row matched by uid. OR IGNORE means a
   * constraint clash leaves that row unchanged instead of throwing.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPerson;

  /**
   * Statement that empties the Person table. deleteAllPeople acquires it and releases it on each
   * call so the same statement object can be handed out again.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPeople;

  /**
   * Builds every write adapter up front from the given database. Nothing is executed against the
   * table here; each adapter only supplies its SQL and binding logic for later calls.
   */
  public PersonDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPerson = new EntityInsertionAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder numbers: phoneCell is 1, uid is 4, updated is 8,
        // hasPicture is 9, fid is 10 and zipcode is 15. The bind method below must use exactly
        // these positions.
        return "INSERT OR REPLACE INTO `Person`(`phoneCell`,`phoneHome`,`checkinNote`,`uid`,`preferredName`,`fname`,`lname`,`updated`,`hasPicture`,`fid`,`relationship`,`address`,`city`,`state`,`zipcode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        // The two phone fields and checkinNote are read directly as fields; all the other values
        // come through getters.
        if (value.phoneCell == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.phoneCell);
        }
        if (value.phoneHome == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.phoneHome);
        }
        if (value.checkinNote == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.checkinNote);
        }
        // uid goes through bindLong with no null branch, unlike the text columns, so it is always
        // written as a number.
        stmt.bindLong(4, value.getUid());
        if (value.getPreferredName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreferredName());
        }
        if (value.getFname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFname());
        }
        if (value.getLname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLname());
        }
        // updated and fid at positions 8 and 10 are also bound with bindLong and no null check.
        stmt.bindLong(8, value.getUpdated());
        final int _tmp;
        // The boolean is stored as an integer, 1 for true and 0 for false. The read paths turn any
        // nonzero value back into true.
        _tmp = value.isHasPicture() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getFid());
        if (value.getRelationship() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRelationship());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAddress());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
        if (value.getState() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getState());
        }
        if (value.getZipcode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getZipcode());
        }
      }
    };
    // Same table, column order and placeholder count as the replacing adapter; only the conflict
    // clause differs, so a Person whose key already exists is dropped silently.
    this.__insertionAdapterOfPerson_1 = new EntityInsertionAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `Person`(`phoneCell`,`phoneHome`,`checkinNote`,`uid`,`preferredName`,`fname`,`lname`,`updated`,`hasPicture`,`fid`,`relationship`,`address`,`city`,`state`,`zipcode`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Binding matches the replacing adapter placeholder for placeholder. A column added to one
      // column list has to be added, at the same position, to both bind methods and to the update.
      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        if (value.phoneCell == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.phoneCell);
        }
        if (value.phoneHome == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.phoneHome);
        }
        if (value.checkinNote == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.checkinNote);
        }
        stmt.bindLong(4, value.getUid());
        if (value.getPreferredName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreferredName());
        }
        if (value.getFname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFname());
        }
        if (value.getLname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLname());
        }
        stmt.bindLong(8, value.getUpdated());
        final int _tmp;
        _tmp = value.isHasPicture() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getFid());
        if (value.getRelationship() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRelationship());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAddress());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
        if (value.getState() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getState());
        }
        if (value.getZipcode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getZipcode());
        }
      }
    };
    this.__deletionAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // Only the uid placeholder is bound. Two Person objects with the same uid target the same
        // row, and the second delete of a batch then removes nothing.
        return "DELETE FROM `Person` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfPerson = new EntityDeletionOrUpdateAdapter<Person>(__db) {
      @Override
      public String createQuery() {
        // The SET list has fifteen placeholders and the WHERE clause a sixteenth. uid is both set
        // and matched, so the row keeps its uid and only the other fourteen columns take new
        // values.
        return "UPDATE OR IGNORE `Person` SET `phoneCell` = ?,`phoneHome` = ?,`checkinNote` = ?,`uid` = ?,`preferredName` = ?,`fname` = ?,`lname` = ?,`updated` = ?,`hasPicture` = ?,`fid` = ?,`relationship` = ?,`address` = ?,`city` = ?,`state` = ?,`zipcode` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Person value) {
        if (value.phoneCell == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.phoneCell);
        }
        if (value.phoneHome == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.phoneHome);
        }
        if (value.checkinNote == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.checkinNote);
        }
        // uid at position 4 is set to the value that position 16 matches on, which leaves the key
        // unchanged.
        stmt.bindLong(4, value.getUid());
        if (value.getPreferredName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreferredName());
        }
        if (value.getFname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getFname());
        }
        if (value.getLname() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getLname());
        }
        stmt.bindLong(8, value.getUpdated());
        final int _tmp;
        _tmp = value.isHasPicture() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        stmt.bindLong(10, value.getFid());
        if (value.getRelationship() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRelationship());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAddress());
        }
        if (value.getCity() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getCity());
        }
        if (value.getState() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getState());
        }
        if (value.getZipcode() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getZipcode());
        }
        // Position 16 feeds the WHERE clause. It is given the same uid as position 4, so an update
        // can never move a row to a different uid.
        stmt.bindLong(16, value.getUid());
      }
    };
    this.__preparedStmtOfDeleteAllPeople = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause and no placeholder, so one execution removes every Person row.
        final String _query = "DELETE FROM 'Person'";
        return _query;
      }
    };
  }

  @Override
  public void insertPeople(ArrayList<Person> people) {
    // Runs the whole list inside one transaction. If any insert throws, endTransaction runs
    // without setTransactionSuccessful and none of the list is kept. For example, a failure on the
    // third of five people also undoes the first two.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPerson.insert(people);
      // Success is marked only after every row is written. The finally then commits, or rolls back
      // when an exception skipped this line.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllPeople(Person... people) {
    // Inserts the varargs array with OR IGNORE in one transaction. People that clash on a key are
    // skipped while the rest are stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPerson_1.insert(people);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertPerson(Person person) {
    // Single-person form of the ignoring insert. It is still wrapped in a transaction, so it joins
    // an outer transaction if the caller has already begun one.
    __db.beginTransaction();
    try {
      __insertionAdapterOfPerson_1.insert(person);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deletePeople(ArrayList<Person> people) {
    // Deletes one row per list element by uid, all in one transaction. A Person whose uid matches
    // no row is passed over without error.
    __db.beginTransaction();
    try {
      __deletionAdapterOfPerson.handleMultiple(people);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllPeople(Person... people) {
    // Applies the ignoring update to every element of the array inside one transaction. Each
    // element is matched independently by its own uid.
    __db.beginTransaction();
    try {
      __updateAdapterOfPerson.handleMultiple(people);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePerson(Person person) {
    // Updates the one row whose uid equals the Person's uid. If no row has that uid, nothing
    // changes and no row is inserted.
    __db.beginTransaction();
    try {
      __updateAdapterOfPerson.handle(person);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllPeople() {
    // The statement is taken before the transaction begins and handed back in the finally after
    // endTransaction, so it is returned even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPeople.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllPeople.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Person>> loadAllPeople() {
    // Orders by last name and then first name, both ignoring ASCII case. For example, 'adams' and
    // 'Adams' sort together ahead of 'Baker', and first names break ties between equal last names.
    final String _sql = "SELECT p.* FROM 'Person' p ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC";
    // The query takes no arguments. It is kept for the life of the returned LiveData because
    // compute may run many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor rather than on the caller's thread, and it runs
    // again each time invalidate is called.
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        // The observer is created and registered on the first compute only. The field keeps it
        // reachable, since addWeakObserver gives the tracker only a weak reference.
        if (_observer == null) {
          _observer = new Observer("Person") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the Person table marks the current list stale. That schedules a new
              // compute, which posts a freshly queried list.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in the finally, so an exception while mapping still frees it.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per query rather than assumed by position.
          // getColumnIndexOrThrow throws if the result lacks one of these fifteen names.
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
          // The list is presized to the row count. An empty table yields an empty list, never
          // null.
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item;
            _item = new Person();
            // The three field-backed values are assigned directly; everything after uid goes
            // through setters.
            _item.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item.setFname(_cursor.getString(_cursorIndexOfFname));
            _item.setLname(_cursor.getString(_cursorIndexOfLname));
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            // Any nonzero integer reads back as true, so a stored 2 also means hasPicture.
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item.setHasPicture(_tmp != 0);
            _item.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            _item.setState(_cursor.getString(_cursorIndexOfState));
            _item.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object goes back to Room's pool only when this wrapper is finalized, because
        // compute needs it for every rerun.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public Person loadPersonById(long uid) {
    // Runs synchronously on the calling thread. It returns null when no row has the given uid.
    final String _sql = "SELECT p.* FROM 'Person' p WHERE p.uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Placeholder 1 is the uid being looked up.
    _statement.bindLong(_argIndex, uid);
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
      final Person _result;
      // Only the first row is mapped. Any further matching rows are ignored.
      if(_cursor.moveToFirst()) {
        _result = new Person();
        _result.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
        _result.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
        _result.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
        _result.setUid(_cursor.getLong(_cursorIndexOfUid));
        _result.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
        _result.setFname(_cursor.getString(_cursorIndexOfFname));
        _result.setLname(_cursor.getString(_cursorIndexOfLname));
        _result.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
        _result.setHasPicture(_tmp != 0);
        _result.setFid(_cursor.getLong(_cursorIndexOfFid));
        _result.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
        _result.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _result.setCity(_cursor.getString(_cursorIndexOfCity));
        _result.setState(_cursor.getString(_cursorIndexOfState));
        _result.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
      } else {
        // An empty result maps to null rather than to an empty Person, so callers must check
        // before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the LiveData methods, the query is released as soon as this single lookup finishes.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Person>> loadAllPeopleInSelectedGroups(int[] groupIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Joins each person to their group memberships and then to the groups. DISTINCT stops a person
    // who belongs to two selected groups from appearing twice.
    _stringBuilder.append("SELECT DISTINCT p.* FROM 'Person' p inner join group_person_join gp on p.uid = gp.userId inner join 'Group' g on gp.groupId = g.gid WHERE g.gid IN (");
    final int _inputSize = groupIds.length;
    // Appends one placeholder per group id. For ids {4, 7, 9} this writes ?,?,? and those ids take
    // positions 1 to 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append("ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, since the statement has no other placeholders.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Ids are bound in array order, starting at position 1.
    for (int _item : groupIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // Watches all three joined tables. A change to a membership or a group therefore
          // refreshes the list, as well as an edit to a person.
          _observer = new Observer("Person","group_person_join","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The bound query is reused unchanged on every rerun; only the table contents can make the
        // result differ.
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
          // Rows arrive already sorted by the ORDER BY, and each becomes one Person in that order.
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item_1;
            _item_1 = new Person();
            _item_1.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item_1.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item_1.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item_1.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item_1.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item_1.setFname(_cursor.getString(_cursorIndexOfFname));
            _item_1.setLname(_cursor.getString(_cursorIndexOfLname));
            _item_1.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item_1.setHasPicture(_tmp != 0);
            _item_1.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item_1.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item_1.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item_1.setCity(_cursor.getString(_cursorIndexOfCity));
            _item_1.setState(_cursor.getString(_cursorIndexOfState));
            _item_1.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item_1);
          }
          return _result;
        } finally {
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
  public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearch(int[] groupIds,
      String searchText) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // full_name joins the first and last name with one space. If either is NULL, the whole value
    // is NULL and that person can never match the search.
    _stringBuilder.append("SELECT DISTINCT p.*, (p.fname || ' ' || p.lname) AS full_name FROM 'Person' p inner join group_person_join gp on p.uid = gp.userId inner join 'Group' g on gp.groupId = g.gid WHERE g.gid IN (");
    final int _inputSize = groupIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    // The search text is wrapped in % on both sides, so it matches anywhere in the full name. With
    // the default ASCII case folding of SQLite LIKE, the text 'ar' matches names containing 'ar',
    // 'Ar' or 'AR', including across the space.
    _stringBuilder.append(" AND (full_name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' ) ");
    _stringBuilder.append("ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    // Group ids come first and the search text takes the last position. With three ids, the text
    // binds at 4.
    final int _argCount = 0 + _inputSize + 1;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : groupIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    _argIndex = 0 + _inputSize + 1;
    // A null search text binds NULL. Because '%' || NULL is NULL, the LIKE test is never true and
    // the list comes back empty.
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // The observer watches the same three tables as the plain group query, because the join
          // still drives which people are candidates.
          _observer = new Observer("Person","group_person_join","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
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
          // The extra full_name column in the result has no matching field and is not read;
          // mapping goes only by the fifteen Person column names.
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item_1;
            _item_1 = new Person();
            _item_1.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item_1.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item_1.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item_1.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item_1.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item_1.setFname(_cursor.getString(_cursorIndexOfFname));
            _item_1.setLname(_cursor.getString(_cursorIndexOfLname));
            _item_1.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item_1.setHasPicture(_tmp != 0);
            _item_1.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item_1.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item_1.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item_1.setCity(_cursor.getString(_cursorIndexOfCity));
            _item_1.setState(_cursor.getString(_cursorIndexOfState));
            _item_1.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item_1);
          }
          return _result;
        } finally {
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
  public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchAdmin(String searchText) {
    // Runs the same substring name search over every person, with no group join. It therefore
    // returns matches from all groups, and also people who belong to none.
    final String _sql = "SELECT DISTINCT p.*, (p.fname || ' ' || p.lname) AS full_name FROM 'Person' p WHERE (full_name LIKE '%' || ? || '%' ) ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null text the single LIKE test is NULL for every row, so the result is empty.
    if (searchText == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText);
    }
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // Only Person is queried here, so only changes to Person trigger a refresh.
          _observer = new Observer("Person") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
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
            _item.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item.setFname(_cursor.getString(_cursorIndexOfFname));
            _item.setLname(_cursor.getString(_cursorIndexOfLname));
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item.setHasPicture(_tmp != 0);
            _item.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            _item.setState(_cursor.getString(_cursorIndexOfState));
            _item.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item);
          }
          return _result;
        } finally {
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
  public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParams(
      int[] groupIds, String searchText1, String searchText2) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // A person must belong to one of the given groups, and their full name must contain both
    // search texts. The two parenthesized clauses use the same pair of texts with the binds
    // swapped.
    _stringBuilder.append("SELECT DISTINCT p.*, (p.fname || ' ' || p.lname) AS full_name FROM 'Person' p inner join group_person_join gp on p.uid = gp.userId inner join 'Group' g on gp.groupId = g.gid WHERE g.gid IN (");
    final int _inputSize = groupIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    _stringBuilder.append(" AND ((full_name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' AND full_name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' ) OR (full_name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' AND full_name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' )) ");
    _stringBuilder.append("ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC");
    final String _sql = _stringBuilder.toString();
    // Four text placeholders follow the group ids. With two ids, positions 3 and 6 take
    // searchText1 and positions 4 and 5 take searchText2.
    final int _argCount = 0 + _inputSize + 4;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : groupIds) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Each text position is computed from the id count. This matches the value the loop left in
    // _argIndex, so the texts land right after the last id.
    _argIndex = 0 + _inputSize + 1;
    if (searchText1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText1);
    }
    _argIndex = 0 + _inputSize + 2;
    if (searchText2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText2);
    }
    _argIndex = 0 + _inputSize + 3;
    // Position three of the text block repeats searchText2 so that the second clause reads text2
    // first and text1 second.
    if (searchText2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText2);
    }
    _argIndex = 0 + _inputSize + 4;
    // If either text is null, each clause contains a NULL LIKE test, neither clause is true, and
    // no rows are returned.
    if (searchText1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText1);
    }
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // Watches all three tables, as the group filter depends on memberships and groups.
          _observer = new Observer("Person","group_person_join","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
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
            final Person _item_1;
            _item_1 = new Person();
            _item_1.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item_1.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item_1.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item_1.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item_1.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item_1.setFname(_cursor.getString(_cursorIndexOfFname));
            _item_1.setLname(_cursor.getString(_cursorIndexOfLname));
            _item_1.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item_1.setHasPicture(_tmp != 0);
            _item_1.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item_1.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item_1.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item_1.setCity(_cursor.getString(_cursorIndexOfCity));
            _item_1.setState(_cursor.getString(_cursorIndexOfState));
            _item_1.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item_1);
          }
          return _result;
        } finally {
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
  public LiveData<List<Person>> loadAllPeopleInSelectedGroupsNameSearchMultiParamsAdmin(
      String searchText1, String searchText2) {
    // Keeps the group joins but has no group filter. Every person with at least one membership is
    // a candidate, and DISTINCT collapses the repeats that several memberships would produce.
    final String _sql = "SELECT DISTINCT p.*, (p.fname || ' ' || p.lname) AS full_name FROM 'Person' p inner join group_person_join gp on p.uid = gp.userId inner join 'Group' g on gp.groupId = g.gid WHERE (full_name LIKE '%' || ? || '%' AND full_name LIKE '%' || ? || '%' ) OR (full_name LIKE '%' || ? || '%' AND full_name LIKE '%' || ? || '%' ) ORDER BY p.lname COLLATE NOCASE ASC, p.fname COLLATE NOCASE ASC";
    // Positions are fixed because no list expands the SQL: 1 and 4 take searchText1, while 2 and 3
    // take searchText2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (searchText1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText1);
    }
    _argIndex = 2;
    if (searchText2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText2);
    }
    _argIndex = 3;
    if (searchText2 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText2);
    }
    _argIndex = 4;
    if (searchText1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, searchText1);
    }
    return new ComputableLiveData<List<Person>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Person> compute() {
        if (_observer == null) {
          // Watches all three tables because the inner joins decide which people can appear.
          _observer = new Observer("Person","group_person_join","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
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
          // As in the other searches, full_name is returned but never copied into the Person.
          final List<Person> _result = new ArrayList<Person>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Person _item;
            _item = new Person();
            _item.phoneCell = _cursor.getString(_cursorIndexOfPhoneCell);
            _item.phoneHome = _cursor.getString(_cursorIndexOfPhoneHome);
            _item.checkinNote = _cursor.getString(_cursorIndexOfCheckinNote);
            _item.setUid(_cursor.getLong(_cursorIndexOfUid));
            _item.setPreferredName(_cursor.getString(_cursorIndexOfPreferredName));
            _item.setFname(_cursor.getString(_cursorIndexOfFname));
            _item.setLname(_cursor.getString(_cursorIndexOfLname));
            _item.setUpdated(_cursor.getLong(_cursorIndexOfUpdated));
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfHasPicture);
            _item.setHasPicture(_tmp != 0);
            _item.setFid(_cursor.getLong(_cursorIndexOfFid));
            _item.setRelationship(_cursor.getString(_cursorIndexOfRelationship));
            _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
            _item.setCity(_cursor.getString(_cursorIndexOfCity));
            _item.setState(_cursor.getString(_cursorIndexOfState));
            _item.setZipcode(_cursor.getString(_cursorIndexOfZipcode));
            _result.add(_item);
          }
          return _result;
        } finally {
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
  public List<Long> loadAllPersonUids() {
    // Runs synchronously and returns every uid. With no ORDER BY, the order of the list is
    // whatever SQLite produces.
    final String _sql = "SELECT uid FROM 'Person'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is presized to the row count; an empty table gives an empty list.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // A NULL uid becomes a null entry rather than 0, so callers that unbox entries must handle
        // null.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is used once, so it is released right after the cursor closes.
      _statement.release();
    }
  }
}
