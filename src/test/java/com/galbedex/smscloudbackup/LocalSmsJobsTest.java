/*
 * Tests the local SMS jobs as a user triggers them from the main menu. Covered are backup from the
 * SMS provider into Room, listing and deleting backups, restoring a backup into the provider,
 * deleting all SMS, handing the default SMS role back, the progress dialog, and the JSON
 * backup-files screen. READ_SMS is granted through Dexter's permission activity. The right to
 * write is modelled by which package ShadowTelephony reports as the default SMS app. Robolectric
 * does not run the IntentServices the activity starts, so runStartedService picks up the started
 * intent and runs the service by hand. Backups are seeded directly in Room with saveBackup.
 */
package com.galbedex.smscloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.galbedex.smscloudbackup.model.BackupInfo;
import com.galbedex.smscloudbackup.model.SmsRecord;
import com.galbedex.smscloudbackup.service.BackupService;
import com.galbedex.smscloudbackup.service.RestoreService;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SmsStoreProvider;

/**
 * J2-J7 and J14: the local SMS jobs, from the main menu as a user taps them.
 */
public class LocalSmsJobsTest extends AppTestBase {
    private static final String APP = "com.galbedex.smscloudbackup";

    /**
     * Runs the service the app started, on a worker thread as Android runs an IntentService.
     */
    private void runStartedService(Activity activity, Class<? extends android.app.IntentService> expected) throws Exception {
        // Pops the next service intent the activity started. Checking its class makes the test
        // fail if the app started a different service.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Only create() is called. onHandleIntent is protected, so it is invoked by reflection, on
        // a worker thread because the service writes to Room and the provider. idle afterwards
        // delivers the progress it broadcast to the main thread.
        android.app.IntentService service = Robolectric.buildIntentService(expected, intent).create().get();
        onWorker(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, intent)));
        idle();
    }

    private static List<BackupInfo> backups() throws Exception {
        return onWorker(() -> BaseApplication.getDatabase().backupDao().getAllBackups());
    }

    private static BackupInfo saveBackup(String name, String... bodies) throws Exception {
        BackupInfo backup = new BackupInfo();
        backup.setName(name);
        // The record count is set explicitly because the backup row displays it: three bodies show
        // as "3 records".
        backup.setRecordCount(bodies.length);
        // A fixed timestamp keeps the seeded rows the same in every run.
        backup.setTimestamp(1600000000000L);
        onWorker(() -> {
            BaseApplication.getDatabase().backupDao().insertBackup(backup);
            for (int i = 0; i < bodies.length; i++) {
                SmsRecord record = new SmsRecord();
                record.setBackupId(backup.getId());
                record.setAddress("+1");
                record.setBody(bodies[i]);
                // Dates 0, 1, 2… follow the order of the bodies. smsInStore sorts by date, so a
                // restored backup reads back in the order it was given: "kept 1" before "kept 2".
                record.setDate(i);
                BaseApplication.getDatabase().recordDao().insertRecord(record);
            }
            return null;
        });
        return backup;
    }

    private static RecyclerView backupList(MainNavActivity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Lays the list out by hand at 1080x2000 so that its rows exist as child views.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    private static View firstBackupRow(MainNavActivity activity) throws Exception {
        // The backup list fills asynchronously, so the test waits until the first row has been
        // laid out.
        waitUntil(() -> backupList(activity).getChildCount() > 0);
        return backupList(activity).getChildAt(0);
    }

    @Test
    public void backupAsksForReadSmsThenCopiesEverySmsIntoANewBackup() throws Exception {
        putSms("+100", "hello", 1000);
        putSms("+200", "world", 2000);
        MainNavActivity activity = launch();

        tapMenu(activity, "Backup");
        // The first tap only explains the missing permission. Its snackbar action is what starts
        // Dexter's request.
        assertEquals("Need READ_SMS permission to backup SMS", snackbarText(activity));
        tapSnackbarAction(activity);
        // Granting before DexterActivity runs makes Dexter's check find the permission granted, so
        // it reports success back to the app.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Intent dexter = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        Robolectric.buildActivity(DexterActivity.class, dexter).setup();
        idle();
        assertEquals("READ_SMS permission granted, tap again to backup!", snackbarText(activity));

        tapMenu(activity, "Backup");
        assertEquals("Create new backup", confirmTitle());
        confirmOk();
        // The dialog shows its starting text before the service has run.
        assertEquals("Process do it", progressText(activity));
        runStartedService(activity, BackupService.class);

        assertEquals("Backup complete! ", progressText(activity));
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification shows the dialog's message with the percentage appended.
        assertEquals("Backup complete!  (100%)", shadowOf(notifications.getActiveNotifications()[0].getNotification()).getContentText());
        waitUntil(() -> backups().size() == 1);
        BackupInfo backup = backups().get(0);
        assertEquals(2, backup.getRecordCount());
        // The name is "Backup_" followed by the backup's own timestamp.
        assertEquals("Backup_" + backup.getTimestamp(), backup.getName());
        waitUntil(() -> onWorker(() -> BaseApplication.getDatabase().recordDao().getRecordsByBackupId(backup.getId())).size() == 2);
        List<String> bodies = new ArrayList<>();
        for (SmsRecord record : onWorker(() -> BaseApplication.getDatabase().recordDao().getRecordsByBackupId(backup.getId()))) {
            bodies.add(record.getAddress() + ": " + record.getBody());
        }
        // The order in which the records come back is not asserted, so the lines are sorted before
        // comparing.
        bodies.sort(null);
        assertEquals(Arrays.asList("+100: hello", "+200: world"), bodies);
    }

    @Test
    public void listShowsEachBackupOrTheEmptyView() throws Exception {
        MainNavActivity activity = launch();
        tapMenu(activity, "Restore...");
        // With no backups the empty view is VISIBLE. Once a row exists it turns INVISIBLE, not
        // GONE, as the second wait checks.
        waitUntil(() -> activity.findViewById(R.id.lnlaEmpty).getVisibility() == View.VISIBLE);

        activity.onBackPressed();
        idle();
        saveBackup("Backup_1", "a", "b", "c");
        tapMenu(activity, "Restore...");
        waitUntil(() -> activity.findViewById(R.id.lnlaEmpty).getVisibility() == View.INVISIBLE);
        List<String> row = texts(firstBackupRow(activity));
        assertEquals("Backup_1", row.get(0));
        assertEquals("3 records", row.get(2));
    }

    @Test
    public void deleteRemovesTheBackupFromDatabaseAndList() throws Exception {
        saveBackup("Backup_1", "a");
        MainNavActivity activity = launch();
        tapMenu(activity, "Restore...");

        firstBackupRow(activity).findViewById(R.id.imbtMenu).performClick();
        idle();
        tapPopupItem("Delete");
        assertEquals("Delete backup Backup_1", confirmTitle());
        confirmOk();

        waitUntil(() -> backups().isEmpty());
        waitUntil(() -> backupList(activity).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnlaEmpty).getVisibility());
    }

    @Test
    public void restoreAsksToBecomeDefaultThenReplacesAllSmsWithTheBackup() throws Exception {
        // Another app is the default, so restoring first needs the role to be requested.
        setDefaultSmsApp("com.android.messaging");
        saveBackup("Backup_1", "kept 1", "kept 2");
        putSms("+9", "to be replaced", 5);
        MainNavActivity activity = launch();
        tapMenu(activity, "Restore...");

        firstBackupRow(activity).findViewById(R.id.imbtMenu).performClick();
        idle();
        tapPopupItem("Restore");
        assertEquals("Need WRITE_SMS permission to restore SMS", snackbarText(activity));
        tapSnackbarAction(activity);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.intent.getAction());
        // The request names this app as the package that should become default.
        assertEquals(APP, request.intent.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
        // Made default before the result arrives, so when the app rechecks on return it finds
        // itself as the default.
        setDefaultSmsApp(APP);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("WRITE_SMS permission granted, tap again to restore!", snackbarText(activity));

        firstBackupRow(activity).findViewById(R.id.imbtMenu).performClick();
        idle();
        tapPopupItem("Restore");
        assertEquals("Restore confirmation", confirmTitle());
        confirmOk();
        runStartedService(activity, RestoreService.class);

        // The earlier "+9" message is gone: the store holds exactly the backup's two messages, in
        // date order.
        assertEquals(Arrays.asList("+1: kept 1", "+1: kept 2"), smsInStore());
        assertEquals("2 SMS restore complete!", progressText(activity));
    }

    /**
     * An SMS store that fails the insert of a message whose body is "refused".
     */
    public static class RefusingStore extends SmsStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if ("refused".equals(values.getAsString(Telephony.Sms.BODY))) {
                throw new IllegalStateException("insert refused");
            }
            return super.insert(uri, values);
        }
    }

    @Test
    public void restoreReportsTheMessagesWhoseInsertFailed() throws Exception {
        // Registering again under the SMS authority makes the app's inserts reach RefusingStore
        // for this test. smsStore is reassigned so that smsInStore reads the same store.
        smsStore = Robolectric.setupContentProvider(RefusingStore.class, Telephony.Sms.CONTENT_URI.getAuthority());
        setDefaultSmsApp(APP);
        saveBackup("Backup_1", "kept", "refused");
        MainNavActivity activity = launch();
        tapMenu(activity, "Restore...");
        firstBackupRow(activity).findViewById(R.id.imbtMenu).performClick();
        idle();
        tapPopupItem("Restore");
        confirmOk();
        runStartedService(activity, RestoreService.class);

        assertEquals(Arrays.asList("+1: kept"), smsInStore());
        // "kept" is inserted and "refused" throws. The summary reports 1 of 2 restored and 1
        // failed.
        assertEquals("1 of 2 SMS restored, 1 failed", progressText(activity));
    }

    @Test
    public void deleteAllNeedsDefaultAndCountsWhatItDeletes() {
        putSms("+1", "one", 1);
        putSms("+2", "two", 2);
        MainNavActivity activity = launch();
        tapMenu(activity, "Delete all");
        // Without the default role, the tap only shows the snackbar and no confirm dialog.
        assertEquals("Need WRITE_SMS permission to delete SMS", snackbarText(activity));

        setDefaultSmsApp(APP);
        tapMenu(activity, "Delete all");
        assertEquals("2 SMS will be deleted", confirmTitle());
        confirmOk();
        assertEquals("2 SMS cleared!", lastToast());
        assertEquals(0, smsInStore().size());

        // Now the store is empty, so the tap toasts instead of asking for confirmation.
        tapMenu(activity, "Delete all");
        assertEquals("There no SMS to delete!", lastToast());
    }

    @Test
    public void revokeRowAsksToGiveTheRoleBackToThePreviousDefault() {
        setDefaultSmsApp("com.android.messaging");
        // Launched while another app holds the role, then made default, then paused and resumed so
        // the activity picks up the change on resume.
        ActivityController<MainNavActivity> controller = Robolectric.buildActivity(MainNavActivity.class).setup();
        setDefaultSmsApp(APP);
        controller.pause().resume();
        idle();

        MainNavActivity activity = controller.get();
        RecyclerView list = activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // The row at adapter position 1 carries the revoke button once the app is default. The
        // list is laid out by hand first so that its view holder exists.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btRevokePermission).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT, request.getAction());
        // The request hands the role back to the app that was default when the activity launched.
        assertEquals("com.android.messaging", request.getStringExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME));
    }

    /**
     * Builds a progress update with the extras the services send: message, percent_completed, and
     * share_archive as the completed flag.
     */
    private static Intent progress(String message, int percent, boolean completed) {
        return new Intent().putExtra("message", message).putExtra("percent_completed", percent)
                .putExtra("share_archive", completed);
    }

    @Test
    public void progressIsClampedAndOnlyACompletedFullRunLeavesTheDialogClosed() {
        MainNavActivity activity = launch();
        // A completed run at 150 percent leaves no progress dialog, so progressText returns null.
        activity.handleProgressIntent(progress("done", 150, true));
        idle();
        assertNull(progressText(activity));

        // Sent as the services send it, so the receiver registered by the activity handles it.
        activity.sendBroadcast(progress("over", 150, false).setAction("com.galbedex.smscloudbackupUPDATE_PROGRESS"));
        idle();
        assertEquals("over", progressText(activity));
        ProgressBar bar = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("progress"))
                .getDialog().findViewById(R.id.progress_view_bar);
        // 150 is clamped to 100.
        assertEquals(100, bar.getProgress());
        // Handled synchronously, so the bar already reads -5 clamped to 0 without idle.
        activity.handleProgressIntent(progress("under", -5, false));
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void backupFilesScreenListsDeletesAndRestoresJsonFiles() throws Exception {
        setDefaultSmsApp(APP);
        MainNavActivity activity = launch();
        // backup_1.json holds one message, backup_2.json an empty array, and notes.txt is not
        // JSON. The screen lists only the two .json files.
        File dir = FileUtils.getStorageDir(activity);
        try (FileWriter out = new FileWriter(new File(dir, "backup_1.json"))) {
            out.write("[{\"address\":\"+5\",\"body\":\"from file\",\"date\":7,\"thread_id\":3}]");
        }
        try (FileWriter out = new FileWriter(new File(dir, "backup_2.json"))) {
            out.write("[]");
        }
        new File(dir, "notes.txt").createNewFile();
        putSms("+9", "old", 1);
        // Navigates straight to the restore-files fragment, with one old SMS in the store that the
        // restore should replace.
        Navigation.findNavController(activity, R.id.nav_host_fragment).navigate(R.id.restoreFragment);
        idle();

        ListView list = activity.findViewById(R.id.archives_list);
        assertEquals(2, list.getCount());
        // The list order is not assumed: this picks whichever position holds backup_2.json.
        int second = list.getItemAtPosition(0).toString().startsWith("backup_2.json") ? 0 : 1;
        list.setItemChecked(second, true);
        activity.findViewById(R.id.archives_delete).performClick();
        confirmOk();
        assertEquals(1, list.getCount());
        // Only the checked file is deleted from disk. notes.txt is left alone.
        assertEquals(Arrays.asList("backup_1.json", "notes.txt"), Arrays.asList(dir.list()).stream().sorted().toList());

        list.setItemChecked(0, true);
        // With backup_1.json checked, the archives_exit_app button starts the restore service that
        // is run below.
        activity.findViewById(R.id.archives_exit_app).performClick();
        confirmOk();
        runStartedService(activity, RestoreService.class);
        assertEquals(Arrays.asList("+5: from file"), smsInStore());
        assertEquals("1 SMS restore complete!", progressText(activity));
    }

    /**
     * Taps the item with that title in the popup menu on screen.
     */
    private static void tapPopupItem(String title) {
        // WindowManagerGlobal's mViews holds the root view of every window added. A popup menu has
        // its own window, so it is found there rather than in the activity's views.
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(LocalSmsJobsTest.class.getClassLoader(), "android.view.WindowManagerGlobal"), "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        // Windows are searched from the last one added, so the most recently shown popup wins.
        for (int r = roots.size() - 1; r >= 0; r--) {
            ListView menu = findListView(roots.get(r));
            if (menu != null) {
                for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                    if (menu.getAdapter().getItem(i).toString().equals(title)) {
                        // Passes a null view, and the position as both position and id, which is
                        // enough to fire the list's item-click listener.
                        menu.performItemClick(null, i, i);
                        idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    /**
     * Returns the first ListView in a depth-first walk, or null when the tree has none.
     */
    private static ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
