/*
 * Supplies the concrete Room database behind MainDatabase: how the SQLite file is opened, created
 * and checked, and how the DAOs are built. createOpenHelper wraps a RoomOpenHelper delegate for
 * schema version 1. That delegate creates the `backups` and `records` tables, forwards create and
 * open events to registered callbacks, and verifies the table layout after a migration. backupDao
 * and recordDao each create their implementation once, on first use, and pass this database so
 * both share its connection and transactions. clearAllTables and the invalidation tracker cover
 * the same two tables.
 */
package com.galbedex.smscloudbackup.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galbedex.smscloudbackup.dao.BackupDao;
import com.galbedex.smscloudbackup.dao.BackupDaoImpl;
import com.galbedex.smscloudbackup.dao.RecordDao;
import com.galbedex.smscloudbackup.dao.RecordDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class MainDatabase_Impl extends MainDatabase {
  /**
   * volatile so that a DAO assigned under the lock is seen fully constructed by threads that take
   * the unlocked fast path.
   */
  private volatile BackupDao _backupDao;

  private volatile RecordDao _recordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 1 is the schema version. The two strings at the end are handed to RoomOpenHelper for its
    // identity check when an existing file is opened.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match both validateMigration below and the DAO
        // bindings. `name`, `backup_id`, `address` and `body` are the only nullable columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `backups` (`id` TEXT NOT NULL, `name` TEXT, `create_at` INTEGER NOT NULL, `record_count` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `records` (`id` TEXT NOT NULL, `backup_id` TEXT, `threadId` INTEGER NOT NULL, `address` TEXT, `date` INTEGER NOT NULL, `dateSent` INTEGER NOT NULL, `protocol` INTEGER NOT NULL, `read` INTEGER NOT NULL, `status` INTEGER NOT NULL, `type` INTEGER NOT NULL, `replyPathPresent` INTEGER NOT NULL, `body` TEXT, `locked` INTEGER NOT NULL, `subId` INTEGER NOT NULL, `errorCode` INTEGER NOT NULL, `seen` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row, id 42, which stores the identity string that later
        // opens compare against.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"35a3a1f2aa5ff3f7bfc7e4c320407a1d\")");
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `backups`");
        _db.execSQL("DROP TABLE IF EXISTS `records`");
      }

      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        // mCallbacks may be null, so it is checked before iterating.
        if (MainDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any callback runs, so a
        // callback's queries see a ready database.
        MainDatabase_Impl.this.mDatabase = _db;
        MainDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (MainDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(final SupportSQLiteDatabase _db) {
        // Each TableInfo.Column takes a name, a type, a not-null flag and a primary-key position.
        // `id` has position 1 as the only key column, and 0 marks a column outside the key.
        final HashMap<String, TableInfo.Column> _columnsBackups = new HashMap<String, TableInfo.Column>(4);
        _columnsBackups.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsBackups.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsBackups.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0));
        _columnsBackups.put("record_count", new TableInfo.Column("record_count", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBackups = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBackups = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBackups = new TableInfo("backups", _columnsBackups, _foreignKeysBackups, _indicesBackups);
        // TableInfo.read inspects the table actually on disk. Any difference from the expected
        // columns, keys or indices throws and stops the open.
        final TableInfo _existingBackups = TableInfo.read(_db, "backups");
        if (!_infoBackups.equals(_existingBackups)) {
          throw new IllegalStateException("Migration didn't properly handle backups(com.galbedex.smscloudbackup.entity.Backup).\n"
                  + " Expected:\n" + _infoBackups + "\n"
                  + " Found:\n" + _existingBackups);
        }
        // The same check for `records`: sixteen columns, id as the sole primary key, no foreign
        // keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsRecords = new HashMap<String, TableInfo.Column>(16);
        _columnsRecords.put("id", new TableInfo.Column("id", "TEXT", true, 1));
        _columnsRecords.put("backup_id", new TableInfo.Column("backup_id", "TEXT", false, 0));
        _columnsRecords.put("threadId", new TableInfo.Column("threadId", "INTEGER", true, 0));
        _columnsRecords.put("address", new TableInfo.Column("address", "TEXT", false, 0));
        _columnsRecords.put("date", new TableInfo.Column("date", "INTEGER", true, 0));
        _columnsRecords.put("dateSent", new TableInfo.Column("dateSent", "INTEGER", true, 0));
        _columnsRecords.put("protocol", new TableInfo.Column("protocol", "INTEGER", true, 0));
        _columnsRecords.put("read", new TableInfo.Column("read", "INTEGER", true, 0));
        _columnsRecords.put("status", new TableInfo.Column("status", "INTEGER", true, 0));
        _columnsRecords.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsRecords.put("replyPathPresent", new TableInfo.Column("replyPathPresent", "INTEGER", true, 0));
        _columnsRecords.put("body", new TableInfo.Column("body", "TEXT", false, 0));
        _columnsRecords.put("locked", new TableInfo.Column("locked", "INTEGER", true, 0));
        _columnsRecords.put("subId", new TableInfo.Column("subId", "INTEGER", true, 0));
        _columnsRecords.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0));
        _columnsRecords.put("seen", new TableInfo.Column("seen", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecords = new TableInfo("records", _columnsRecords, _foreignKeysRecords, _indicesRecords);
        final TableInfo _existingRecords = TableInfo.read(_db, "records");
        if (!_infoRecords.equals(_existingRecords)) {
          throw new IllegalStateException("Migration didn't properly handle records(com.galbedex.smscloudbackup.entity.Record).\n"
                  + " Expected:\n" + _infoRecords + "\n"
                  + " Found:\n" + _existingRecords);
        }
      }
    }, "35a3a1f2aa5ff3f7bfc7e4c320407a1d", "ec800a836e759335dc83850663a4fcda");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfig.name(config.name);
    _sqliteConfig.callback(_openCallback);
    // The SQLite helper comes from the configured factory, so the file name and this open callback
    // reach whichever helper implementation the builder chose.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig.build());
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Required by RoomDatabase: empties every entity table in one transaction.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // If either DELETE throws, the transaction ends without success and neither table is emptied.
    super.beginTransaction();
    try {
      _db.execSQL("DELETE FROM `backups`");
      _db.execSQL("DELETE FROM `records`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered through the tracker are notified when writes touch either of the named
    // tables.
    return new InvalidationTracker(this, "backups","records");
  }

  @Override
  public BackupDao backupDao() {
    // Double-checked locking: the unlocked read handles the common case, and the second check
    // under the lock stops two threads from each creating a BackupDaoImpl.
    if (_backupDao != null) {
      return _backupDao;
    } else {
      synchronized(this) {
        if(_backupDao == null) {
          _backupDao = new BackupDaoImpl(this);
        }
        return _backupDao;
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    // Same lazy, single-instance pattern as backupDao, locking on this database object.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDaoImpl(this);
        }
        return _recordDao;
      }
    }
  }
}
