package com.galbedex.smscloudbackup.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.galbedex.smscloudbackup.BaseApplication;
import com.galbedex.smscloudbackup.FileUtils;
import com.galbedex.smscloudbackup.MainNavActivity;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.provider.SmsProvider;
import com.galbedex.smscloudbackup.model.BackupInfo;
import com.galbedex.smscloudbackup.model.SmsRecord;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Restores SMS from the backup file named by the "fileName" extra, or else from the archive held
 * in the local database, chosen through the static currentArchive.
 */
public class RestoreService extends IntentService {

    /**
     * Used as the log tag for both progress messages and failed inserts.
     */
    private static final String TAG = RestoreService.class.getSimpleName();

    /**
     * Must be set before the service starts without a file name, because restoreMessages then
     * dereferences it at once.
     */
    public static BackupInfo currentArchive;

    /**
     * The action string is the same one BackupService uses, so one receiver can follow progress
     * from either service.
     */
    private Intent progressIntent;
    private NotificationManager notificationManager;

    public RestoreService() {
        super("BackupService");
        progressIntent = new Intent("com.galbedex.smscloudbackupUPDATE_PROGRESS");
    }

    /**
     * A JSON array of SmsRecord, keyed by their SerializedName, in the app's storage directory.
     */
    private List<SmsRecord> loadRecordsFromFile(String fileName) throws Exception {
        try (Reader reader = new FileReader(new File(FileUtils.getStorageDir(this), fileName))) {
            // Gson parses the whole file as one array; Arrays.asList wraps it as a fixed-size
            // list, which is only iterated.
            return Arrays.asList(new Gson().fromJson(reader, SmsRecord[].class));
        }
    }

    /**
     * Runs three phases in order: load the records, wipe the device's SMS, then insert the records
     * one by one. The wipe happens only after loading succeeds, so an exception while loading
     * leaves the existing messages untouched.
     */
    private void restoreMessages(String fileName) throws Exception {
        List<SmsRecord> smsRecords;
        if (fileName != null) {
            // Phase 1 and phase 2 both report 100 percent; phase 3 restarts at 30.
            showProgress(String.format(Locale.US, "Phase 1/3 load SMS from %s", fileName), 100);
            smsRecords = loadRecordsFromFile(fileName);
        } else {
            showProgress(String.format(Locale.US, "Phase 1/3 load %,d SMS from %s", currentArchive.getRecordCount(), currentArchive.getName()), 100);
            smsRecords = BaseApplication.getDatabase().recordDao().getRecordsByBackupId(currentArchive.getId());
        }

        Thread.sleep(1000);
        showProgress("Phase 2/3 clear SMS on device", 100);
        // Every existing SMS is deleted before any insert, so from here on the device holds only
        // what the loop manages to insert.
        SmsProvider.clearAll(this);

        Thread.sleep(1000);
        int total = smsRecords.size();
        int count = 0;
        int restored = 0;
        for (SmsRecord smsRecord : smsRecords) {
            // A failed insert is logged with its cause and skipped, and the loop and count carry
            // on. Only the inserts that succeed count as restored.
            try {
                SmsProvider.insertMessage(this, smsRecord);
                restored++;
            } catch (Exception e) {
                Log.e(TAG, "runMyService: " + smsRecord.getAddress(), e);
                Log.d(TAG, "runMyService: " + smsRecord.getBody());
            }

            // The percent maps count into 30 to 100: with total 10, count 0 gives 30 and count 9
            // gives 30 + 630/10 = 93. An empty list never enters the loop, so total is never 0
            // here.
            showProgress(String.format(Locale.US, "Phase 3/3 restored %,d of %,d SMS", count, total), 30 + (count * 70) / total);
            count++;
            Thread.sleep(10);
        }

        // With an empty list, restored and total are both 0 and the message reads "0 SMS restore
        // complete!".
        showProgress(restored == total
                ? String.format(Locale.US, "%,d SMS restore complete!", total)
                : String.format(Locale.US, "%,d of %,d SMS restored, %,d failed", restored, total, total - restored), 100);
    }

    // Broadcasts the progress and shows it as a notification.
    private void showProgress(String progressMessage, int progress) {
        String progressText = progressMessage + " (" + progress + "%)";
        Log.d(TAG, "ProgressMessage: " + progressText);
        progressIntent.putExtra("message", progressMessage);
        progressIntent.putExtra("percent_completed", progress);
        sendBroadcast(progressIntent);

        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = new Intent(this, MainNavActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(),
                "RestoreService channel");
        builder.setSmallIcon(R.drawable.ic_backup);
        builder.setContentTitle(getString(R.string.app_name));
        builder.setContentText(progressText);
        builder.setContentIntent(pIntent);

        final Notification notification = builder.build();
        // The fixed id 1 means restore progress replaces the same notification on every update.
        notificationManager.notify(1, notification);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registers the channel that showProgress names in its builder; below Android O, no
        // channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager
                    = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("RestoreService channel",
                    "Record Log Restore Service", NotificationManager.IMPORTANCE_LOW);
            mChannel.setDescription("This channel help service show notify when restore done.");
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing extra yields null, which makes restoreMessages take the database path through
        // currentArchive.
        String fileName = intent.getStringExtra("fileName");
        try {
            restoreMessages(fileName);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
