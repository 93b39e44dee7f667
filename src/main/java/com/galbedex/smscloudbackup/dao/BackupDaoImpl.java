/*
 * Implements BackupDao over the `backups` table of a RoomDatabase, with the SQL written out by
 * hand. The constructor prepares an insert adapter and a reusable delete statement once.
 * insertBackup and deleteBackup each run inside their own transaction, while getAllBackups maps
 * every cursor row into a new BackupInfo. The `timestamp` property is stored in column
 * `create_at`, so the insert binding and the read mapping must stay in step with the table
 * definition in MainDatabase_Impl.
 */
package com.galbedex.smscloudbackup.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galbedex.smscloudbackup.model.BackupInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class BackupDaoImpl implements BackupDao {
  private final RoomDatabase __db;

  /**
   * Binds a BackupInfo into the insert statement below and is reused for every insertBackup call.
   */
  private final EntityInsertionAdapter<BackupInfo> __insertionAdapterOfBackupInfo;

  /**
   * Pooled delete-by-id statement; each acquire must be paired with a release so the compiled
   * statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteBackup;

  public BackupDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackupInfo = new EntityInsertionAdapter<BackupInfo>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a second insert with an existing id violates the primary key, so the
        // statement fails with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `backups`(`id`,`name`,`create_at`,`record_count`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final BackupInfo value) {
        // Parameters are 1-based and follow the column list above: id, name, create_at,
        // record_count. A null id is bound as NULL, which the NOT NULL `id` column then rejects.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getRecordCount());
      }
    };
    this.__preparedStmtOfDeleteBackup = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from backups where id = ?";
      }
    };
    // Created but never used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from backups";
        return _query;
      }
    };
  }

  @Override
  public void insertBackup(final BackupInfo backupInfo) {
    // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // insert back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBackupInfo.insert(backupInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<BackupInfo> getAllBackups() {
    final String _sql = "select * from backups";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before any row is read; getColumnIndexOrThrow
      // throws if the table lacks a column.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfTimestamp = _cursor.getColumnIndexOrThrow("create_at");
      final int _cursorIndexOfRecordCount = _cursor.getColumnIndexOrThrow("record_count");
      // There is no ORDER BY, so row order is whatever SQLite returns; an empty table yields an
      // empty list, never null.
      final List<BackupInfo> _result = new ArrayList<BackupInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BackupInfo _item;
        _item = new BackupInfo();
        _item.setId(_cursor.getString(_cursorIndexOfId));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setTimestamp(_cursor.getLong(_cursorIndexOfTimestamp));
        _item.setRecordCount(_cursor.getLong(_cursorIndexOfRecordCount));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteBackup(final String id) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBackup.acquire();
    __db.beginTransaction();
    try {
      // A null id binds NULL, and `id = NULL` matches no row, so nothing is deleted. Rows in
      // `records` whose backup_id equals the deleted id are left in place, since the tables have
      // no foreign key.
      if (id == null) {
        _stmt.bindNull(1);
      } else {
        _stmt.bindString(1, id);
      }
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool only after the transaction has ended.
      __preparedStmtOfDeleteBackup.release(_stmt);
    }
  }
}
