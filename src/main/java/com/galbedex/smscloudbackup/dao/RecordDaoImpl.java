/*
 * Implements RecordDao over the `records` table of a RoomDatabase, with one SmsRecord per row. The
 * constructor builds a single insert adapter that insertRecord reuses inside a transaction.
 * getRecordsByBackupId runs a parameterized query and copies each of the sixteen columns into a
 * new SmsRecord. The uuid property maps to column `id`, and the binding order in bind must match
 * both the INSERT column list and the table created in MainDatabase_Impl. A record is linked to a
 * backup only through its `backup_id` text value.
 */
package com.galbedex.smscloudbackup.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galbedex.smscloudbackup.model.SmsRecord;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class RecordDaoImpl implements RecordDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled sixteen-column insert; bind fills it once per record.
   */
  private final EntityInsertionAdapter<SmsRecord> __insertionAdapterOfSmsRecord;

  public RecordDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSmsRecord = new EntityInsertionAdapter<SmsRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a repeated id fail with a constraint exception rather than overwrite the
        // earlier row.
        return "INSERT OR ABORT INTO `records`(`id`,`backup_id`,`threadId`,`address`,`date`,`dateSent`,`protocol`,`read`,`status`,`type`,`replyPathPresent`,`body`,`locked`,`subId`,`errorCode`,`seen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final SmsRecord value) {
        // Positions 1 to 16 follow the column list. Only uuid, backupId, address and body are
        // checked for null and bound as NULL; the other twelve values are bound directly as longs.
        // A null uuid still fails, because `id` is NOT NULL.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getBackupId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getBackupId());
        }
        stmt.bindLong(3, value.getThreadId());
        if (value.getAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getAddress());
        }
        stmt.bindLong(5, value.getDate());
        stmt.bindLong(6, value.getDateSent());
        stmt.bindLong(7, value.getProtocol());
        stmt.bindLong(8, value.getRead());
        stmt.bindLong(9, value.getStatus());
        stmt.bindLong(10, value.getType());
        stmt.bindLong(11, value.getReplyPathPresent());
        if (value.getBody() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getBody());
        }
        stmt.bindLong(13, value.getLocked());
        stmt.bindLong(14, value.getSubId());
        stmt.bindLong(15, value.getErrorCode());
        stmt.bindLong(16, value.getSeen());
      }
    };
    // Created but never used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from records where id = ?";
      }
    };
    // Created but never used.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from records";
        return _query;
      }
    };
  }

  @Override
  public void insertRecord(final SmsRecord record) {
    // A failed insert skips setTransactionSuccessful, so endTransaction rolls it back. Each call
    // opens its own transaction, so inserting many records costs one transaction per record.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSmsRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SmsRecord> getRecordsByBackupId(final String backupId) {
    final String _sql = "select * from records where backup_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The query has a single parameter, at index 1.
    int _argIndex = 1;
    // A null backupId binds NULL, and `backup_id = NULL` is never true in SQL, so the result is
    // empty even when some rows have a null backup_id. For example, passing "b1" returns only the
    // rows whose backup_id is exactly "b1".
    if (backupId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, backupId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Each column index is resolved by name once, before the loop; a missing column throws here.
      final int _cursorIndexOfUuid = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfBackupId = _cursor.getColumnIndexOrThrow("backup_id");
      final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow("threadId");
      final int _cursorIndexOfAddress = _cursor.getColumnIndexOrThrow("address");
      final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
      final int _cursorIndexOfDateSent = _cursor.getColumnIndexOrThrow("dateSent");
      final int _cursorIndexOfProtocol = _cursor.getColumnIndexOrThrow("protocol");
      final int _cursorIndexOfRead = _cursor.getColumnIndexOrThrow("read");
      final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
      final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
      final int _cursorIndexOfReplyPathPresent = _cursor.getColumnIndexOrThrow("replyPathPresent");
      final int _cursorIndexOfBody = _cursor.getColumnIndexOrThrow("body");
      final int _cursorIndexOfLocked = _cursor.getColumnIndexOrThrow("locked");
      final int _cursorIndexOfSubId = _cursor.getColumnIndexOrThrow("subId");
      final int _cursorIndexOfErrorCode = _cursor.getColumnIndexOrThrow("errorCode");
      final int _cursorIndexOfSeen = _cursor.getColumnIndexOrThrow("seen");
      // The list is sized to the row count so it does not regrow; when nothing matches, an empty
      // list is returned.
      final List<SmsRecord> _result = new ArrayList<SmsRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SmsRecord _item;
        _item = new SmsRecord();
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setBackupId(_cursor.getString(_cursorIndexOfBackupId));
        // Nullable text columns such as address and body come back as null from getString. The
        // integer columns are all NOT NULL in the schema, so getInt and getLong never meet NULL
        // here.
        _item.setThreadId(_cursor.getInt(_cursorIndexOfThreadId));
        _item.setAddress(_cursor.getString(_cursorIndexOfAddress));
        _item.setDate(_cursor.getLong(_cursorIndexOfDate));
        _item.setDateSent(_cursor.getLong(_cursorIndexOfDateSent));
        _item.setProtocol(_cursor.getInt(_cursorIndexOfProtocol));
        _item.setRead(_cursor.getInt(_cursorIndexOfRead));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setReplyPathPresent(_cursor.getInt(_cursorIndexOfReplyPathPresent));
        _item.setBody(_cursor.getString(_cursorIndexOfBody));
        _item.setLocked(_cursor.getInt(_cursorIndexOfLocked));
        _item.setSubId(_cursor.getInt(_cursorIndexOfSubId));
        _item.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
        _item.setSeen(_cursor.getInt(_cursorIndexOfSeen));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when mapping fails.
      _cursor.close();
      _statement.release();
    }
  }
}
