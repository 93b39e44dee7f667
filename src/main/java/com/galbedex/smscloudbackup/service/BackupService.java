/*
 * Runs a one-shot backup of every SMS on the device as an IntentService. backupMessages queries
 * the SMS provider, copies each row into an SmsRecord tagged with a new BackupInfo's id, and hands
 * each one to MessageViewModel for storage. Once all rows are read, it saves the BackupInfo
 * through ArchiveViewModel. Throughout, showProgress broadcasts a progress intent and refreshes a
 * single notification on the channel that onCreate registers.
 */
package com.galbedex.smscloudbackup.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galbedex.smscloudbackup.MainNavActivity;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.locator.ViewModelLocator;
import com.galbedex.smscloudbackup.model.BackupInfo;
import com.galbedex.smscloudbackup.model.SmsRecord;

public class BackupService extends IntentService {

    private static final String TAG = BackupService.class.getSimpleName();

    /**
     * One intent is reused for every broadcast; its message and percent extras are overwritten on
     * each call.
     */
    private Intent progressIntent;
    private NotificationManager notificationManager;

    public BackupService() {
        super("BackupService");
        progressIntent = new Intent("com.galbedex.smscloudbackupUPDATE_PROGRESS");
    }

    /**
     * The projection must include every column that backupMessages reads through getColumnIndex.
     */
    private String[] getColumns() {
        return new String[]{
                Telephony.Sms.THREAD_ID,
                Telephony.Sms.ADDRESS,
                Telephony.Sms.PERSON,
                Telephony.Sms.DATE,
                Telephony.Sms.DATE_SENT,
                Telephony.Sms.PROTOCOL,
                Telephony.Sms.READ,
                Telephony.Sms.STATUS,
                Telephony.Sms.TYPE,
                Telephony.Sms.REPLY_PATH_PRESENT,
                Telephony.Sms.SUBJECT,
                Telephony.Sms.BODY,
                Telephony.Sms.SERVICE_CENTER,
                Telephony.Sms.LOCKED,
                Telephony.Sms.ERROR_CODE,
                Telephony.Sms.SEEN,
                // SUBSCRIPTION_ID exists from API 22; before that SEEN is simply listed twice.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? Telephony.Sms.SUBSCRIPTION_ID : Telephony.Sms.SEEN,
        };
    }

    @SuppressLint("DefaultLocale")
    private void backupMessages() throws Exception {
        // A missing READ_SMS grant throws, and onHandleIntent rethrows the exception unchanged, so
        // the backup stops before any query is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            throw new RuntimeException("Unexpected permission denial");
        }

        Cursor smsInboxCursor = getContentResolver().query(Telephony.Sms.CONTENT_URI, getColumns(), null, null, null);
        if (smsInboxCursor != null) {
            int total = smsInboxCursor.getCount();

            // When there are no messages, no BackupInfo is saved, but the method still falls
            // through to the completion message.
            if (total > 0) {
                BackupInfo currentArchive = new BackupInfo();
                if (smsInboxCursor.moveToFirst()) {
                    int count = 0;
                    do {
                        SmsRecord smsRecord = new SmsRecord();
                        // Every record takes the archive's id before the archive itself is saved,
                        // which is what ties records to their backup.
                        smsRecord.setBackupId(currentArchive.getId());
                        smsRecord.setThreadId(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.THREAD_ID)));
                        smsRecord.setAddress(smsInboxCursor.getString(smsInboxCursor.getColumnIndex(Telephony.Sms.ADDRESS)));
                        smsRecord.setDate(smsInboxCursor.getLong(smsInboxCursor.getColumnIndex(Telephony.Sms.DATE)));
                        smsRecord.setDateSent(smsInboxCursor.getLong(smsInboxCursor.getColumnIndex(Telephony.Sms.DATE_SENT)));
                        smsRecord.setProtocol(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.PROTOCOL)));
                        smsRecord.setRead(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.READ)));
                        smsRecord.setStatus(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.STATUS)));
                        smsRecord.setType(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.TYPE)));
                        smsRecord.setReplyPathPresent(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.REPLY_PATH_PRESENT)));
                        smsRecord.setBody(smsInboxCursor.getString(smsInboxCursor.getColumnIndex(Telephony.Sms.BODY)));
                        smsRecord.setLocked(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.LOCKED)));
                        smsRecord.setErrorCode(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.ERROR_CODE)));
                        smsRecord.setSeen(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.SEEN)));
                        // SUBSCRIPTION_ID is read only on API 22 and above, where getColumns
                        // actually projects it; below that, the record's sub id is left unset.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                            smsRecord.setSubId(smsInboxCursor.getInt(smsInboxCursor.getColumnIndex(Telephony.Sms.SUBSCRIPTION_ID)));
                        }

                        // saveMessage starts its own thread and returns at once, so inserts can
                        // still be running after the loop and the archive save.
                        ViewModelLocator.getMessageViewModel().saveMessage(smsRecord);

                        // Each row adds 10 ms, so 1,000 messages add at least 10 seconds.
                        Thread.sleep(10);
                        // The percent is taken before count is incremented, so with total 4 the
                        // steps are 0, 25, 50 and 75 (3*100/4 = 75), and 100 comes only from the
                        // final call.
                        showProgress(String.format("Processed %,d of %,d sms", count, total), count * 100 / total);
                        count++;
                    } while (smsInboxCursor.moveToNext());
                }

                // One timestamp serves as both the archive's name suffix and its stored time, so
                // the two always agree.
                long timestamp = System.currentTimeMillis();
                currentArchive.setName("Backup_" + timestamp);
                // recordCount is the cursor's row count.
                currentArchive.setRecordCount(total);
                currentArchive.setTimestamp(timestamp);
                ViewModelLocator.getArchiveViewModel().saveArchive(currentArchive);
            }
            // The cursor is closed only on the non-null path.
            smsInboxCursor.close();
        }

        Thread.sleep(1000);
        showProgress("Backup complete! ", 100);
    }

    // Broadcasts the progress and shows it as a notification.
    private void showProgress(String progressMessage, int progress) {
        String progressText = progressMessage + " (" + progress + "%)";
        Log.d(TAG, "ProgressMessage: " + progressText);
        progressIntent.putExtra("message", progressMessage);
        progressIntent.putExtra("percent_completed", progress);
        sendBroadcast(progressIntent);

        // The manager is looked up on first use and then reused for later updates.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(this, MainNavActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                "BackupService channel");
        builder.setSmallIcon(R.drawable.ic_backup);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(progressText);
        builder.setContentIntent(pIntent);

        final Notification notification = builder.build();
        // The fixed id 1 makes each call replace the previous notification instead of adding a new
        // one.
        notificationManager.notify(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // From Android O, notifications need a registered channel, and the id here must match the
        // one passed to the builder in showProgress.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("BackupService channel",
                    "Record Log Backup Service", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("This channel help service show notify when backup done.");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // Checked exceptions such as InterruptedException from the sleeps are wrapped in a
        // RuntimeException; runtime exceptions pass through as they are.
        try {
            backupMessages();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
