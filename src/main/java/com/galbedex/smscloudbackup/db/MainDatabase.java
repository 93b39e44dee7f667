/*
 * Defines the app's Room database and hands out its two DAOs through one lazily built shared
 * instance.
 */
package com.galbedex.smscloudbackup.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galbedex.smscloudbackup.dao.BackupDao;
import com.galbedex.smscloudbackup.dao.RecordDao;

public abstract class MainDatabase extends RoomDatabase {
    public abstract BackupDao backupDao();
    public abstract RecordDao recordDao();

    /**
     * Shared by every getInstance caller once built; only buildDatabase assigns it.
     */
    private static MainDatabase instance;
    public static MainDatabase getInstance(Context context) {
        if (instance == null) {
            buildDatabase(context);
        }
        return instance;
    }

    /**
     * Uses the application context so the database does not hold on to whatever Activity or
     * Service was passed in. Each call builds a new database object and overwrites instance.
     */
    public static void buildDatabase(Context context) {
        RoomDatabase.Builder<MainDatabase> builder = Room.databaseBuilder(context.getApplicationContext(), MainDatabase.class,
                MainDatabase.getDatabaseName());
        // TRUNCATE keeps SQLite's rollback journal but empties it after each commit, instead of
        // the write-ahead log that Room may otherwise choose.
        builder.setJournalMode(RoomDatabase.JournalMode.TRUNCATE);
        instance = builder.build();
    }

    public static String getDatabaseName() {
        return "com.galbedex.smscloudbackup";
    }
}
