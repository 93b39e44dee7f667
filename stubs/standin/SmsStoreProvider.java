// Stand-in for the phone's SMS store (content://sms, Telephony.Sms.CONTENT_URI), which this host
// lacks. The start example and the tests register it under the authority "sms", as the phone
// would provide it. Rows live in an in-memory SQLite table with the columns the app reads and
// writes.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsStoreProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
                + " address TEXT, person INTEGER, date INTEGER DEFAULT 0, date_sent INTEGER DEFAULT 0,"
                + " protocol INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                + " type INTEGER DEFAULT 1, reply_path_present INTEGER DEFAULT 0, subject TEXT, body TEXT,"
                + " service_center TEXT, locked INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1,"
                + " error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("sms", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("sms", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("sms", values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }
}
