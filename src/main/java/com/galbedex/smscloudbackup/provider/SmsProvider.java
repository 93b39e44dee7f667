/*
 * Wraps the system SMS content provider with static helpers to count rows, delete every row, and
 * insert one SmsRecord per call. buildValues maps record fields to Telephony.Sms columns; the
 * thread id, protocol and reply-path values that BackupService reads are not written back.
 */
package com.galbedex.smscloudbackup.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import com.galbedex.smscloudbackup.model.SmsRecord;

public class SmsProvider {
    /**
     * Passing null for both the selection and its arguments deletes every SMS row; deleteAll does
     * the same but returns the number of rows removed.
     */
    public static void clearAll(Context context) {
        context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
    }

    private static ContentValues buildValues(final SmsRecord record) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(Telephony.Sms.ADDRESS, record.getAddress());
        contentValues.put(Telephony.Sms.DATE, record.getDate());
        contentValues.put(Telephony.Sms.DATE_SENT, record.getDateSent());
        contentValues.put(Telephony.Sms.READ, record.getRead());
        contentValues.put(Telephony.Sms.STATUS, record.getStatus());
        contentValues.put(Telephony.Sms.TYPE, record.getType());
        contentValues.put(Telephony.Sms.BODY, record.getBody());
        contentValues.put(Telephony.Sms.LOCKED, record.getLocked());
        contentValues.put(Telephony.Sms.ERROR_CODE, record.getErrorCode());
        contentValues.put(Telephony.Sms.SEEN, record.getSeen());

        // From API 21 every restored row is stamped with a fixed creator package instead of the
        // record's own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentValues.put(Telephony.Sms.CREATOR, "com.android.messaging");
        }

        // The subscription id is written only from API 22, matching the level at which
        // BackupService starts reading it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            contentValues.put(Telephony.Sms.SUBSCRIPTION_ID, record.getSubId());
        }

        return contentValues;
    }

    public static int deleteAll(Context context) {
        return context.getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
    }

    public static int countMessages(Context context) {
        // Only _ID is projected because just the row count is needed; try-with-resources closes
        // the cursor.
        try (Cursor cursor = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms._ID},
                null, null, null)) {
            return cursor.getCount();
        }
    }

    public static void insertMessage(Context context, SmsRecord record) {

        ContentValues newMsg = buildValues(record);
        Log.d("HelperSms", "insert: " + Telephony.Sms.CONTENT_URI.toString());
        // The SMS provider accepts writes only from the default SMS app, which is why
        // RestoreFragment checks isDefaultSmsApp before a restore starts.
        context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, newMsg);
    }


}
