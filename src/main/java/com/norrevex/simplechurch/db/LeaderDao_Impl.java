/*
 * Implements LeaderDao on a RoomDatabase. The constructor builds an insertion adapter and a shared
 * DELETE statement once; these back insertAllLeaders and clearTable. resyncLeaders wraps
 * LeaderDao's clear-then-insert in one outer transaction. loadAllLeaders returns LiveData that
 * re-queries the Leader table on the query executor whenever that table changes.
 */
package com.norrevex.simplechurch.db;

import android.database.Cursor;

import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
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
public final class LeaderDao_Impl extends LeaderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfLeader;

  private final SharedSQLiteStatement __preparedStmtOfClearTable;

  public LeaderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLeader = new EntityInsertionAdapter<Leader>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a key of 0 into NULL, so SQLite picks a new row id. A nonzero key is
        // inserted as given and, under OR IGNORE, is skipped if that key already exists. For
        // example, key 0 gets the next id, and key 7 is dropped when row 7 already exists.
        return "INSERT OR IGNORE INTO `Leader`(`key`,`uid`,`groupCreatorId`,`fname`,`preferredName`,`lname`,`email`,`secondaryEmail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Leader value) {
        stmt.bindLong(1, value.getKey());
        stmt.bindLong(2, value.getUid());
        stmt.bindLong(3, value.getGroupCreatorId());
        // When a string field is null, bindNull is chosen so that the column is stored as SQL
        // NULL.
        if (value.getFname() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFname());
        }
        if (value.getPreferredName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPreferredName());
        }
        if (value.getLname() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLname());
        }
        if (value.getEmail() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEmail());
        }
        if (value.getSecondaryEmail() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSecondaryEmail());
        }
      }
    };
    this.__preparedStmtOfClearTable = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Leader";
        return _query;
      }
    };
  }

  @Override
  public void insertAllLeaders(List<Leader> leaders) {
    // One transaction per call: either every leader in the list is written or, if one throws, none
    // are.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLeader.insert(leaders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearTable() {
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement returns to the pool even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearTable.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearTable.release(_stmt);
    }
  }

  @Override
  public void resyncLeaders(final List<Leader> newLeaders) {
    // The inner clearTable and insertAllLeaders each begin their own transaction, and these nest
    // inside this one. Nothing commits until this transaction ends successfully, so a failing
    // insert also undoes the clear.
    __db.beginTransaction();
    try {
      // super runs the body declared in LeaderDao, whose calls dispatch back to this class's
      // clearTable and insertAllLeaders.
      super.resyncLeaders(newLeaders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Leader>> loadAllLeaders() {
    final String _sql = "SELECT * FROM Leader";
    // Zero argument slots, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<Leader>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<Leader> compute() {
        if (_observer == null) {
          // Watches only Leader, the one table this query reads.
          _observer = new InvalidationTracker.Observer("Leader") {
            @Override
            public void onInvalidated(Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
          final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
          final int _cursorIndexOfGroupCreatorId = _cursor.getColumnIndexOrThrow("groupCreatorId");
          final int _cursorIndexOfFname = _cursor.getColumnIndexOrThrow("fname");
          final int _cursorIndexOfPreferredName = _cursor.getColumnIndexOrThrow("preferredName");
          final int _cursorIndexOfLname = _cursor.getColumnIndexOrThrow("lname");
          final int _cursorIndexOfEmail = _cursor.getColumnIndexOrThrow("email");
          final int _cursorIndexOfSecondaryEmail = _cursor.getColumnIndexOrThrow("secondaryEmail");
          final List<Leader> _result = new ArrayList<Leader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Leader _item;
            _item = new Leader();
            final int _tmpKey;
            // key and uid are read with getInt to match their int fields; groupCreatorId is read
            // as a long.
            _tmpKey = _cursor.getInt(_cursorIndexOfKey);
            _item.setKey(_tmpKey);
            final int _tmpUid;
            _tmpUid = _cursor.getInt(_cursorIndexOfUid);
            _item.setUid(_tmpUid);
            final long _tmpGroupCreatorId;
            _tmpGroupCreatorId = _cursor.getLong(_cursorIndexOfGroupCreatorId);
            _item.setGroupCreatorId(_tmpGroupCreatorId);
            final String _tmpFname;
            _tmpFname = _cursor.getString(_cursorIndexOfFname);
            _item.setFname(_tmpFname);
            final String _tmpPreferredName;
            _tmpPreferredName = _cursor.getString(_cursorIndexOfPreferredName);
            _item.setPreferredName(_tmpPreferredName);
            final String _tmpLname;
            _tmpLname = _cursor.getString(_cursorIndexOfLname);
            _item.setLname(_tmpLname);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _item.setEmail(_tmpEmail);
            final String _tmpSecondaryEmail;
            _tmpSecondaryEmail = _cursor.getString(_cursorIndexOfSecondaryEmail);
            _item.setSecondaryEmail(_tmpSecondaryEmail);
            _result.add(_item);
          }
          // Returns an empty list, not null, when the table has no rows.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query goes back to the pool only when this LiveData source is finalized, since each
        // recompute reuses it.
        _statement.release();
      }
    }.getLiveData();
  }
}
