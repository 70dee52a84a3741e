/*
 * Stores Group rows in a SQLite table through Room and reads them back as plain lists, single
 * objects, or LiveData that re-queries when the tables change. Writes go through three statement
 * adapters and one shared delete statement, all created in the constructor and all run on the same
 * database handle, with each public write wrapped in its own transaction. Reads map cursor columns
 * onto Group setters by column name and store booleans as 1 or 0. The two leader-aware queries
 * first give each group id an empty list and then fill those same lists from a second query on the
 * Leader table. Because the lists are shared, the returned wrappers hold the leaders once that
 * second step has run.
 */
package com.norrevex.simplechurch.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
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
 * Unchecked warnings are silenced because the adapter fields have raw types while the instances
 * assigned to them are parameterized with Group.
 */
@SuppressWarnings("unchecked")
public final class GroupDao_Impl extends GroupDao {
  /**
   * Every adapter, shared statement and query below runs on this one handle, and every transaction
   * in this class is opened on it.
   */
  private final RoomDatabase __db;

  /**
   * One instance is reused by every insert method, so the INSERT text below is the single place
   * that controls how new rows are written.
   */
  private final EntityInsertionAdapter __insertionAdapterOfGroup;

  /**
   * Shared by deleteGroups only; it deletes by gid, whatever the other fields of the passed
   * objects hold.
   */
  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfGroup;

  /**
   * Shared by updateAllGroups only; it rewrites every column of the row whose gid matches the
   * passed object.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfGroup;

  /**
   * Reused by each deleteAllGroups call, which acquires it for the delete and releases it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroups;

  /**
   * Only sets up the statement holders; each holder asks for its SQL through createQuery when it
   * is first used.
   */
  public GroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter runs the INSERT below once per Group and calls bind for each element
    // of a batch.
    this.__insertionAdapterOfGroup = new EntityInsertionAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // OR IGNORE makes SQLite skip a row that would break a table constraint instead of failing
        // the statement. The other rows in a batch still go in, and any existing row is left as it
        // was.
        return "INSERT OR IGNORE INTO `Group`(`gid`,`individual`,`visibleMembership`,`visibilityUsers`,`name`,`peopleCount`,`description`,`unsynced`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        // Placeholders are numbered from 1 in the order of the column list above. Moving a column
        // in one place but not the other would bind values to the wrong columns.
        stmt.bindLong(1, value.getGid());
        final int _tmp;
        // Booleans are written as 1 or 0, which matches the reads below that treat any nonzero
        // value as true.
        _tmp = value.isIndividual() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVisibleMembership() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isVisibilityUsers() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        // A null name is stored as SQL NULL, not as an empty string. The description below follows
        // the same rule.
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getPeopleCount());
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        final int _tmp_3;
        _tmp_3 = value.isUnsynced() ? 1 : 0;
        // The unsynced flag is stored as 1 or 0 like the other flags; loadUnsyncedGroups and
        // numberOfUnsynced read this column.
        stmt.bindLong(8, _tmp_3);
      }
    };
    this.__deletionAdapterOfGroup = new EntityDeletionOrUpdateAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // Only gid is bound, so a delete matches rows by gid alone; a Group whose gid has no row
        // deletes nothing.
        return "DELETE FROM `Group` WHERE `gid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        stmt.bindLong(1, value.getGid());
      }
    };
    this.__updateAdapterOfGroup = new EntityDeletionOrUpdateAdapter<Group>(__db) {
      @Override
      public String createQuery() {
        // The ninth placeholder is the WHERE key and is bound from the same getter as the first,
        // so the SET never moves a row to a different gid. OR IGNORE skips a row whose new values
        // would break a constraint.
        return "UPDATE OR IGNORE `Group` SET `gid` = ?,`individual` = ?,`visibleMembership` = ?,`visibilityUsers` = ?,`name` = ?,`peopleCount` = ?,`description` = ?,`unsynced` = ? WHERE `gid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Group value) {
        stmt.bindLong(1, value.getGid());
        final int _tmp;
        _tmp = value.isIndividual() ? 1 : 0;
        stmt.bindLong(2, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isVisibleMembership() ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.isVisibilityUsers() ? 1 : 0;
        stmt.bindLong(4, _tmp_2);
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getPeopleCount());
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        final int _tmp_3;
        _tmp_3 = value.isUnsynced() ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        // Supplies the WHERE key, so an object whose gid has no stored row changes nothing.
        stmt.bindLong(9, value.getGid());
      }
    };
    // A single reusable DELETE with no parameters.
    this.__preparedStmtOfDeleteAllGroups = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in the table is removed.
        final String _query = "DELETE FROM 'Group'";
        return _query;
      }
    };
  }

  @Override
  public void insertGroup(final Group group) {
    // The transaction is marked successful only after the adapter returns and is always ended in
    // finally. An exception therefore rolls back everything this call wrote.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGroup.insert(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertGroups(final ArrayList<Group> groups) {
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so a failure part way through also undoes
      // the earlier rows of this call.
      __insertionAdapterOfGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAllGroups(final Group... groups) {
    __db.beginTransaction();
    try {
      // This is the varargs form of the same batch insert; a call with no arguments inserts
      // nothing.
      __insertionAdapterOfGroup.insert(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGroups(final ArrayList<Group> groups) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once for each element, and all of them share this one
      // transaction.
      __deletionAdapterOfGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllGroups(final Group... groups) {
    __db.beginTransaction();
    try {
      // Each element updates its own row by gid, and a failure on any element rolls back all of
      // them.
      __updateAdapterOfGroup.handleMultiple(groups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearThenUpdateGroups(ArrayList<Group> unsyncedGroups) {
    __db.beginTransaction();
    try {
      // The inherited body runs inside this transaction, so whatever clearing and rewriting it
      // does is committed as one unit, and an exception leaves the table as it was.
      super.clearThenUpdateGroups(unsyncedGroups);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllGroups() {
    // The statement is acquired before the transaction and released only after the transaction
    // ends, in finally, so it is returned for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllGroups.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllGroups.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Group>> loadAllGroups() {
    // Rows are sorted by name; SQLite orders NULL before any text in ascending order, so unnamed
    // groups come first.
    final String _sql = "SELECT g.* FROM 'Group' g ORDER BY g.name ASC";
    // One query object is acquired for each returned LiveData and is released only in finalize, so
    // every recompute re-runs this same statement.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // compute runs on the database query executor when the LiveData becomes active or after it is
    // invalidated, not on the thread that called this method.
    return new ComputableLiveData<List<Group>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Group> compute() {
        // The observer is registered on the first compute and kept in this field because the
        // tracker holds it only weakly. Without the field it could be garbage collected and
        // updates would stop arriving.
        if (_observer == null) {
          _observer = new Observer("Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Any change to the Group table marks the data stale and schedules another compute.
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // Each recompute builds a new list from a fresh cursor, so a list already delivered to
        // observers is never modified afterwards.
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column indexes are looked up by name once per compute, and getColumnIndexOrThrow fails
          // the compute if a column is missing rather than reading a wrong one.
          final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
          final int _cursorIndexOfIndividual = _cursor.getColumnIndexOrThrow("individual");
          final int _cursorIndexOfVisibleMembership = _cursor.getColumnIndexOrThrow("visibleMembership");
          final int _cursorIndexOfVisibilityUsers = _cursor.getColumnIndexOrThrow("visibilityUsers");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPeopleCount = _cursor.getColumnIndexOrThrow("peopleCount");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfUnsynced = _cursor.getColumnIndexOrThrow("unsynced");
          // getCount only pre-sizes the list; rows are added one by one as the cursor advances.
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Group _item;
            _item = new Group();
            final long _tmpGid;
            _tmpGid = _cursor.getLong(_cursorIndexOfGid);
            _item.setGid(_tmpGid);
            final boolean _tmpIndividual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIndividual);
            // Any nonzero stored value reads as true, not only 1, so 2 would also count as true.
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
            // getString returns null for a NULL name, so the Group keeps null rather than an empty
            // string.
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
          // The cursor is closed in finally, so it is freed even when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query is returned only when the LiveData wrapper is garbage collected,
        // because compute may run many times until then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public LiveData<List<GroupWithLeaders>> loadAllGroupsWithLeaders() {
    final String _sql = "SELECT g.* FROM 'Group' g ORDER BY g.name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<GroupWithLeaders>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<GroupWithLeaders> compute() {
        if (_observer == null) {
          // Leader is watched as well as Group, because the result embeds leader rows and must
          // refresh when either table changes.
          _observer = new Observer("Leader","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Maps each group gid to the list that will receive its leaders. This loop fills the map
          // with empty lists, and they are populated only after the loop ends.
          final ArrayMap<Long, ArrayList<Leader>> _collectionLeaders = new ArrayMap<Long, ArrayList<Leader>>();
          final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
          final int _cursorIndexOfIndividual = _cursor.getColumnIndexOrThrow("individual");
          final int _cursorIndexOfVisibleMembership = _cursor.getColumnIndexOrThrow("visibleMembership");
          final int _cursorIndexOfVisibilityUsers = _cursor.getColumnIndexOrThrow("visibilityUsers");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPeopleCount = _cursor.getColumnIndexOrThrow("peopleCount");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfUnsynced = _cursor.getColumnIndexOrThrow("unsynced");
          final List<GroupWithLeaders> _result = new ArrayList<GroupWithLeaders>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _tmpKey;
            // A NULL gid produces no key, so that row gets no leader list in the map.
            if (_cursor.isNull(_cursorIndexOfGid)) {
              _tmpKey = null;
            }  else {
              _tmpKey = _cursor.getLong(_cursorIndexOfGid);
            }
            if (_tmpKey != null) {
              // Rows that share a gid reuse the first list created, so duplicate groups end up
              // holding the same list instance.
              ArrayList<Leader> _tmpLeadersCollection = _collectionLeaders.get(_tmpKey);
              if (_tmpLeadersCollection == null) {
                _tmpLeadersCollection = new ArrayList<Leader>();
                _collectionLeaders.put(_tmpKey, _tmpLeadersCollection);
              }
            }
            final Group _tmpGroup;
            // The Group is left null only when all eight columns are NULL; a single non-null
            // column is enough for it to be built.
            if (_cursor.isNull(_cursorIndexOfGid) && _cursor.isNull(_cursorIndexOfIndividual) && _cursor.isNull(_cursorIndexOfVisibleMembership) && _cursor.isNull(_cursorIndexOfVisibilityUsers) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPeopleCount) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfUnsynced)) {
              _tmpGroup = null;
            } else {
              _tmpGroup = new Group();
              final long _tmpGid;
              _tmpGid = _cursor.getLong(_cursorIndexOfGid);
              _tmpGroup.setGid(_tmpGid);
              final boolean _tmpIndividual;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfIndividual);
              _tmpIndividual = _tmp != 0;
              _tmpGroup.setIndividual(_tmpIndividual);
              final boolean _tmpVisibleMembership;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
              _tmpVisibleMembership = _tmp_1 != 0;
              _tmpGroup.setVisibleMembership(_tmpVisibleMembership);
              final boolean _tmpVisibilityUsers;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
              _tmpVisibilityUsers = _tmp_2 != 0;
              _tmpGroup.setVisibilityUsers(_tmpVisibilityUsers);
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              _tmpGroup.setName(_tmpName);
              final long _tmpPeopleCount;
              _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
              _tmpGroup.setPeopleCount(_tmpPeopleCount);
              final String _tmpDescription;
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
              _tmpGroup.setDescription(_tmpDescription);
              final boolean _tmpUnsynced;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
              _tmpUnsynced = _tmp_3 != 0;
              _tmpGroup.setUnsynced(_tmpUnsynced);
            }
            final GroupWithLeaders _item = new GroupWithLeaders();;
            // The wrapper receives the same list object that is stored in the map. It is still
            // empty at this point and gains entries when the fetch after the loop runs.
            if (!_cursor.isNull(_cursorIndexOfGid)) {
              final Long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfGid);
              final ArrayList<Leader> _tmpLeadersInner = _collectionLeaders.get(_tmpKey_1);
              _item.setLeaders(_tmpLeadersInner);
            }
            _item.setGroup(_tmpGroup);
            _result.add(_item);
          }
          // This call must come after the loop, so that every gid already has its list in the map,
          // and before the return, so that callers receive filled lists.
          __fetchRelationshipLeaderAscomNorrevexSimplechurchDbLeader(_collectionLeaders);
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
  public List<Group> loadUnsyncedGroups(boolean unsynced) {
    // Runs synchronously on the calling thread, unlike the LiveData loaders, and uses its query
    // only once.
    final String _sql = "SELECT * FROM 'Group' WHERE 'Group'.unsynced = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // true binds 1 and false binds 0, the same encoding the insert adapter writes.
    _tmp = unsynced ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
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
      final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Group _item;
        _item = new Group();
        final long _tmpGid;
        _tmpGid = _cursor.getLong(_cursorIndexOfGid);
        _item.setGid(_tmpGid);
        final boolean _tmpIndividual;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIndividual);
        _tmpIndividual = _tmp_1 != 0;
        _item.setIndividual(_tmpIndividual);
        final boolean _tmpVisibleMembership;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVisibleMembership);
        _tmpVisibleMembership = _tmp_2 != 0;
        _item.setVisibleMembership(_tmpVisibleMembership);
        final boolean _tmpVisibilityUsers;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
        _tmpVisibilityUsers = _tmp_3 != 0;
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
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfUnsynced);
        _tmpUnsynced = _tmp_4 != 0;
        _item.setUnsynced(_tmpUnsynced);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The query is released right after the single read because nothing reuses it.
      _statement.release();
    }
  }

  @Override
  public Group loadGroupById(long gid) {
    // Returns at most one Group; moveToFirst below reads only the first row even if several rows
    // match.
    final String _sql = "SELECT g.* FROM 'Group' g WHERE g.gid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, gid);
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
      final Group _result;
      // An empty result makes moveToFirst return false, which is the only way this method returns
      // null.
      if(_cursor.moveToFirst()) {
        _result = new Group();
        final long _tmpGid;
        _tmpGid = _cursor.getLong(_cursorIndexOfGid);
        _result.setGid(_tmpGid);
        final boolean _tmpIndividual;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIndividual);
        _tmpIndividual = _tmp != 0;
        _result.setIndividual(_tmpIndividual);
        final boolean _tmpVisibleMembership;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
        _tmpVisibleMembership = _tmp_1 != 0;
        _result.setVisibleMembership(_tmpVisibleMembership);
        final boolean _tmpVisibilityUsers;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
        _tmpVisibilityUsers = _tmp_2 != 0;
        _result.setVisibilityUsers(_tmpVisibilityUsers);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final long _tmpPeopleCount;
        _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
        _result.setPeopleCount(_tmpPeopleCount);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final boolean _tmpUnsynced;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
        _tmpUnsynced = _tmp_3 != 0;
        _result.setUnsynced(_tmpUnsynced);
      } else {
        // When no row matches, the result is null, so callers must check it before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Group>> loadSpecifiedGroups(int[] listOfGids) {
    // Builds the IN list with one placeholder per gid, so the SQL text depends on the array
    // length. With three gids it reads IN (?,?,?) and binds indexes 1 to 3.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT g.* FROM 'Group' g WHERE g.gid IN (");
    // A null array throws here before any query is built. An empty array produces an empty IN
    // list, which SQLite treats as matching no rows.
    final int _inputSize = listOfGids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY g.name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : listOfGids) {
      // Each int is widened to long and bound in array order. A gid repeated in the array is bound
      // twice, but its row still appears only once.
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The values are bound before the LiveData exists, so the gid set is fixed at call time and
    // later changes to the caller's array have no effect.
    return new ComputableLiveData<List<Group>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Group> compute() {
        if (_observer == null) {
          // Only Group is watched here, because this result holds no leader data.
          _observer = new Observer("Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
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
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Group _item_1;
            _item_1 = new Group();
            final long _tmpGid;
            _tmpGid = _cursor.getLong(_cursorIndexOfGid);
            _item_1.setGid(_tmpGid);
            final boolean _tmpIndividual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIndividual);
            _tmpIndividual = _tmp != 0;
            _item_1.setIndividual(_tmpIndividual);
            final boolean _tmpVisibleMembership;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
            _tmpVisibleMembership = _tmp_1 != 0;
            _item_1.setVisibleMembership(_tmpVisibleMembership);
            final boolean _tmpVisibilityUsers;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
            _tmpVisibilityUsers = _tmp_2 != 0;
            _item_1.setVisibilityUsers(_tmpVisibilityUsers);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final long _tmpPeopleCount;
            _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
            _item_1.setPeopleCount(_tmpPeopleCount);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final boolean _tmpUnsynced;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
            _tmpUnsynced = _tmp_3 != 0;
            _item_1.setUnsynced(_tmpUnsynced);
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
  public LiveData<List<GroupWithLeaders>> loadSpecifiedGroupsWithLeaders(int[] listOfGids) {
    // Builds the same IN list as loadSpecifiedGroups; the group rows are then wrapped with leaders
    // as in loadAllGroupsWithLeaders.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT g.* FROM 'Group' g WHERE g.gid IN (");
    final int _inputSize = listOfGids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY g.name ASC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : listOfGids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    return new ComputableLiveData<List<GroupWithLeaders>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<GroupWithLeaders> compute() {
        if (_observer == null) {
          // Leader is watched as well as Group, so adding or removing a leader refreshes these
          // wrappers.
          _observer = new Observer("Leader","Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final ArrayMap<Long, ArrayList<Leader>> _collectionLeaders = new ArrayMap<Long, ArrayList<Leader>>();
          final int _cursorIndexOfGid = _cursor.getColumnIndexOrThrow("gid");
          final int _cursorIndexOfIndividual = _cursor.getColumnIndexOrThrow("individual");
          final int _cursorIndexOfVisibleMembership = _cursor.getColumnIndexOrThrow("visibleMembership");
          final int _cursorIndexOfVisibilityUsers = _cursor.getColumnIndexOrThrow("visibilityUsers");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfPeopleCount = _cursor.getColumnIndexOrThrow("peopleCount");
          final int _cursorIndexOfDescription = _cursor.getColumnIndexOrThrow("description");
          final int _cursorIndexOfUnsynced = _cursor.getColumnIndexOrThrow("unsynced");
          final List<GroupWithLeaders> _result = new ArrayList<GroupWithLeaders>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Long _tmpKey_2;
            if (_cursor.isNull(_cursorIndexOfGid)) {
              _tmpKey_2 = null;
            }  else {
              _tmpKey_2 = _cursor.getLong(_cursorIndexOfGid);
            }
            // As in the unfiltered loader, each distinct non-null gid gets exactly one shared,
            // initially empty list.
            if (_tmpKey_2 != null) {
              ArrayList<Leader> _tmpLeadersCollection_1 = _collectionLeaders.get(_tmpKey_2);
              if (_tmpLeadersCollection_1 == null) {
                _tmpLeadersCollection_1 = new ArrayList<Leader>();
                _collectionLeaders.put(_tmpKey_2, _tmpLeadersCollection_1);
              }
            }
            final Group _tmpGroup_1;
            if (_cursor.isNull(_cursorIndexOfGid) && _cursor.isNull(_cursorIndexOfIndividual) && _cursor.isNull(_cursorIndexOfVisibleMembership) && _cursor.isNull(_cursorIndexOfVisibilityUsers) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfPeopleCount) && _cursor.isNull(_cursorIndexOfDescription) && _cursor.isNull(_cursorIndexOfUnsynced)) {
              _tmpGroup_1 = null;
            } else {
              _tmpGroup_1 = new Group();
              final long _tmpGid_1;
              _tmpGid_1 = _cursor.getLong(_cursorIndexOfGid);
              _tmpGroup_1.setGid(_tmpGid_1);
              final boolean _tmpIndividual_1;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfIndividual);
              _tmpIndividual_1 = _tmp_1 != 0;
              _tmpGroup_1.setIndividual(_tmpIndividual_1);
              final boolean _tmpVisibleMembership_1;
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfVisibleMembership);
              _tmpVisibleMembership_1 = _tmp_2 != 0;
              _tmpGroup_1.setVisibleMembership(_tmpVisibleMembership_1);
              final boolean _tmpVisibilityUsers_1;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
              _tmpVisibilityUsers_1 = _tmp_3 != 0;
              _tmpGroup_1.setVisibilityUsers(_tmpVisibilityUsers_1);
              final String _tmpName_1;
              _tmpName_1 = _cursor.getString(_cursorIndexOfName);
              _tmpGroup_1.setName(_tmpName_1);
              final long _tmpPeopleCount_1;
              _tmpPeopleCount_1 = _cursor.getLong(_cursorIndexOfPeopleCount);
              _tmpGroup_1.setPeopleCount(_tmpPeopleCount_1);
              final String _tmpDescription_1;
              _tmpDescription_1 = _cursor.getString(_cursorIndexOfDescription);
              _tmpGroup_1.setDescription(_tmpDescription_1);
              final boolean _tmpUnsynced_1;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfUnsynced);
              _tmpUnsynced_1 = _tmp_4 != 0;
              _tmpGroup_1.setUnsynced(_tmpUnsynced_1);
            }
            final GroupWithLeaders _item_2 = new GroupWithLeaders();;
            // A row with a NULL gid has no map entry, so its wrapper's leaders are left unset.
            if (!_cursor.isNull(_cursorIndexOfGid)) {
              final Long _tmpKey_3;
              _tmpKey_3 = _cursor.getLong(_cursorIndexOfGid);
              final ArrayList<Leader> _tmpLeadersInner_1 = _collectionLeaders.get(_tmpKey_3);
              _item_2.setLeaders(_tmpLeadersInner_1);
            }
            _item_2.setGroup(_tmpGroup_1);
            _result.add(_item_2);
          }
          // Filled after the group loop, so the shared lists in the wrappers are complete before
          // the result is returned.
          __fetchRelationshipLeaderAscomNorrevexSimplechurchDbLeader(_collectionLeaders);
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
  public LiveData<List<Group>> loadSpecifiedGroupsNameSearch(int[] listOfGids, String name) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT g.* FROM 'Group' g WHERE g.gid IN (");
    final int _inputSize = listOfGids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // The name is wrapped in % on both sides, which makes this a substring match; for example,
    // "ohn" matches "John". A % or _ inside the name also acts as a wildcard.
    _stringBuilder.append(") AND (g.name LIKE '%' || ");
    _stringBuilder.append("?");
    _stringBuilder.append(" || '%' ) ORDER BY g.name ASC");
    final String _sql = _stringBuilder.toString();
    // One extra parameter follows the gids for the name, so with two gids the name is bound at
    // index 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int _item : listOfGids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // The index is set explicitly after the loop, so the name position does not depend on the
    // loop's final counter.
    _argIndex = 1 + _inputSize;
    if (name == null) {
      // A null name makes the concatenated pattern NULL, so LIKE yields NULL and no rows match.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // The name is bound before the LiveData is created, so later recomputes keep searching for the
    // same text.
    return new ComputableLiveData<List<Group>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Group> compute() {
        if (_observer == null) {
          _observer = new Observer("Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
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
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Group _item_1;
            _item_1 = new Group();
            final long _tmpGid;
            _tmpGid = _cursor.getLong(_cursorIndexOfGid);
            _item_1.setGid(_tmpGid);
            final boolean _tmpIndividual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIndividual);
            _tmpIndividual = _tmp != 0;
            _item_1.setIndividual(_tmpIndividual);
            final boolean _tmpVisibleMembership;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
            _tmpVisibleMembership = _tmp_1 != 0;
            _item_1.setVisibleMembership(_tmpVisibleMembership);
            final boolean _tmpVisibilityUsers;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
            _tmpVisibilityUsers = _tmp_2 != 0;
            _item_1.setVisibilityUsers(_tmpVisibilityUsers);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final long _tmpPeopleCount;
            _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
            _item_1.setPeopleCount(_tmpPeopleCount);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final boolean _tmpUnsynced;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
            _tmpUnsynced = _tmp_3 != 0;
            _item_1.setUnsynced(_tmpUnsynced);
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
  public LiveData<List<Group>> loadSpecifiedGroupsNameSearchAdmin(String name) {
    // Uses the same substring match but over every row, with no gid filter. An empty name gives
    // the pattern '%%', which matches every non-null name.
    final String _sql = "SELECT g.* FROM 'Group' g WHERE (g.name LIKE '%' || ? || '%' ) ORDER BY g.name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return new ComputableLiveData<List<Group>>(__db.getQueryExecutor()) {
      private Observer _observer;

      @Override
      protected List<Group> compute() {
        if (_observer == null) {
          _observer = new Observer("Group") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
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
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Group _item_1;
            _item_1 = new Group();
            final long _tmpGid;
            _tmpGid = _cursor.getLong(_cursorIndexOfGid);
            _item_1.setGid(_tmpGid);
            final boolean _tmpIndividual;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIndividual);
            _tmpIndividual = _tmp != 0;
            _item_1.setIndividual(_tmpIndividual);
            final boolean _tmpVisibleMembership;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfVisibleMembership);
            _tmpVisibleMembership = _tmp_1 != 0;
            _item_1.setVisibleMembership(_tmpVisibleMembership);
            final boolean _tmpVisibilityUsers;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfVisibilityUsers);
            _tmpVisibilityUsers = _tmp_2 != 0;
            _item_1.setVisibilityUsers(_tmpVisibilityUsers);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final long _tmpPeopleCount;
            _tmpPeopleCount = _cursor.getLong(_cursorIndexOfPeopleCount);
            _item_1.setPeopleCount(_tmpPeopleCount);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final boolean _tmpUnsynced;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfUnsynced);
            _tmpUnsynced = _tmp_3 != 0;
            _item_1.setUnsynced(_tmpUnsynced);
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
  public List<Long> loadAllGroupGids() {
    // There is no ORDER BY, so the gids come back in whatever order SQLite returns them.
    final String _sql = "SELECT gid FROM 'Group'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // Column 0 is the only selected column. A NULL value is kept as a null element rather than
        // skipped.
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
      _statement.release();
    }
  }

  @Override
  public long numberOfUnsynced() {
    // COUNT without GROUP BY returns exactly one row, so the else branch below is only a fallback
    // that yields 0.
    final String _sql = "SELECT COUNT(*) FROM 'Group' WHERE 'Group'.unsynced";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fills the lists already stored in the map with Leader rows whose groupCreatorId equals the
   * list's key. It returns nothing and works only through those shared lists. Callers pass the map
   * they built while reading groups, so filling it here also fills the lists held by their
   * returned wrappers.
   */
  private void __fetchRelationshipLeaderAscomNorrevexSimplechurchDbLeader(
      final ArrayMap<Long, ArrayList<Leader>> _map) {
    final Set<Long> __mapKeySet = _map.keySet();
    // With no keys, no query runs at all, which avoids an IN list with nothing in it.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // SQLite limits the number of bind parameters, so large maps are fetched in chunks
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Copies keys together with their existing lists by position, so the recursive calls fill
      // the same lists the caller holds. With 2,500 keys and a limit of 999, the calls receive
      // 999, 999 and 502 keys.
      ArrayMap<Long, ArrayList<Leader>> _tmpInnerMap = new ArrayMap<Long, ArrayList<Leader>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is fetched immediately and then replaced with a fresh map, so the chunk
        // just sent is not changed afterwards.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipLeaderAscomNorrevexSimplechurchDbLeader(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<Long, ArrayList<Leader>>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk. When the key count is an exact multiple of the limit, this
      // count is 0 and nothing extra runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipLeaderAscomNorrevexSimplechurchDbLeader(_tmpInnerMap);
      }
      // Returns here because the recursive calls have already handled every key.
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `key`,`uid`,`groupCreatorId`,`fname`,`preferredName`,`lname`,`email`,`secondaryEmail` FROM `Leader` WHERE `groupCreatorId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map iteration order. A null key would bind NULL, which an IN list never
    // matches.
    for (Long _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = __db.query(_stmt);
    try {
      // If the result lacks the groupCreatorId column, no leader can be matched, so the method
      // stops with the lists still empty; the finally block still closes the cursor.
      final int _itemKeyIndex = _cursor.getColumnIndex("groupCreatorId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfGroupCreatorId = _cursor.getColumnIndexOrThrow("groupCreatorId");
      final int _cursorIndexOfFname = _cursor.getColumnIndexOrThrow("fname");
      final int _cursorIndexOfPreferredName = _cursor.getColumnIndexOrThrow("preferredName");
      final int _cursorIndexOfLname = _cursor.getColumnIndexOrThrow("lname");
      final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
      final int _cursorIndexOfSecondaryEmail = _cursor.getColumnIndexOrThrow("secondaryEmail");
      while(_cursor.moveToNext()) {
        final Long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // Each leader is attached by looking up its groupCreatorId in the map; a row whose id is
          // not a key in this map is skipped.
          final ArrayList<Leader> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final Leader _item_1;
            _item_1 = new Leader();
            final int _tmpKey_1;
            // key and uid are read as int while groupCreatorId is read as long, matching the
            // setter each value is passed to.
            _tmpKey_1 = _cursor.getInt(_cursorIndexOfKey);
            _item_1.setKey(_tmpKey_1);
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item_1.setUid(_tmpUid);
            final long _tmpGroupCreatorId;
            _tmpGroupCreatorId = _cursor.getLong(_cursorIndexOfGroupCreatorId);
            _item_1.setGroupCreatorId(_tmpGroupCreatorId);
            final String _tmpFname;
            _tmpFname = _cursor.getString(_cursorIndexOfFname);
            _item_1.setFname(_tmpFname);
            final String _tmpPreferredName;
            _tmpPreferredName = _cursor.getString(_cursorIndexOfPreferredName);
            _item_1.setPreferredName(_tmpPreferredName);
            final String _tmpLname;
            _tmpLname = _cursor.getString(_cursorIndexOfLname);
            _item_1.setLname(_tmpLname);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item_1.setEmail(_tmpEmail);
            final String _tmpSecondaryEmail;
            _tmpSecondaryEmail = _cursor.getString(_cursorIndexOfSecondaryEmail);
            _item_1.setSecondaryEmail(_tmpSecondaryEmail);
            // Leaders are appended in cursor order, and the query has no ORDER BY, so this query
            // does not fix their order within a list.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
