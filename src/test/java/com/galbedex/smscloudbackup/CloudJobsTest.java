/*
 * Tests the Cloud screen, Google sign-in, and backup and restore of the Room database file,
 * against a DriveServer started fresh for each test. The server's root URL is published in the
 * drive.rootUrl system property before the activity launches. Sign-in is simulated by answering
 * the GOOGLE_SIGN_IN activity result with or without an account name. Backup rows are written into
 * Room on a worker thread so the database file has content to upload. The rate limits and the
 * fetch cache are tested by writing their PrefHelper timestamps back in time.
 */
package com.galbedex.smscloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galbedex.smscloudbackup.db.MainDatabase;
import com.galbedex.smscloudbackup.model.BackupInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.ads.helper.PrefHelper;
import standin.DriveServer;

/**
 * J9-J11: the Cloud screen, sign-in, and the database's backup to and restore from Drive, against
 * the Drive stand-in server.
 */
public class CloudJobsTest extends AppTestBase {
    private DriveServer drive;

    @Before
    public void startDrive() throws Exception {
        drive = new DriveServer();
        // Set before launch in every test, so whatever the app reads during the test points at
        // this server. Cleared afterwards so the next test never sees a stopped server's URL.
        System.setProperty("drive.rootUrl", drive.getRootUrl());
    }

    @After
    public void stopDrive() {
        drive.stop();
        System.clearProperty("drive.rootUrl");
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String lastBackupLine(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvBackupLastBackup)).getText().toString();
    }

    /**
     * Followed by idle so that toasts and screen changes from the click are in place when the
     * caller asserts.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Taps Login and answers the sign-in intent as the sign-in screen would.
     */
    private static void signIn(MainNavActivity activity, String account) throws Exception {
        click(activity, R.id.btBackupGGLogin);
        // Pops the intent the Login tap started for a result. The assertion checks that it is the
        // sign-in request.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.getAction());
        // A null result means RESULT_OK with no data, which the app must treat as no account:
        // loginSignsInAndIsRememberedForSilentSignIn checks that the login panel stays.
        Intent result = account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account);
        // Delivers the result to the activity as the answer to that request intent.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle();
    }

    /**
     * Inserted through the DAO on a worker thread, since Room refuses main-thread access. Each
     * insert also changes the database file that backup uploads.
     */
    private static void saveBackup(String name) throws Exception {
        BackupInfo backup = new BackupInfo();
        backup.setName(name);
        onWorker(() -> {
            BaseApplication.getDatabase().backupDao().insertBackup(backup);
            return null;
        });
    }

    private static List<String> backupNames() throws Exception {
        List<String> names = new ArrayList<>();
        for (BackupInfo backup : onWorker(() -> BaseApplication.getDatabase().backupDao().getAllBackups())) {
            names.add(backup.getName());
        }
        return names;
    }

    @Test
    public void withoutPlayServicesLoginOnlyExplains() {
        // Overrides the SUCCESS set in registerSmsStore. It must come before launch, which reads
        // the result.
        GoogleApiAvailability.getInstance().setResultForTest(ConnectionResult.SERVICE_MISSING);
        MainNavActivity activity = launch();
        tapMenu(activity, "Cloud...");

        assertTrue(shown(activity, R.id.tvUnsupportedGGDrive));
        click(activity, R.id.btBackupGGLogin);
        assertTrue(lastToast().startsWith("Your device not have Google Play Service"));
        // Null means no activity was started for a result, so the sign-in screen never opened.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void loginSignsInAndIsRememberedForSilentSignIn() throws Exception {
        MainNavActivity activity = launch();
        tapMenu(activity, "Cloud...");
        assertTrue(shown(activity, R.id.lnlaBackupGGLogin));
        assertTrue(!shown(activity, R.id.tvUnsupportedGGDrive));

        signIn(activity, null);
        assertTrue(shown(activity, R.id.lnlaBackupGGLogin));
        assertTrue(!shown(activity, R.id.lnlaBackupGGBackup));

        signIn(activity, "user@example.com");
        assertTrue(shown(activity, R.id.lnlaBackupGGBackup));
        assertTrue(!shown(activity, R.id.lnlaBackupGGLogin));
        // With an empty Drive, the last-backup line settles on "-" once the fetch finishes.
        waitUntil(() -> lastBackupLine(activity).equals("-"));

        // Leaving and reopening the screen shows the backup panel again without a new sign-in. The
        // account comes from the state that endProcess clears between tests.
        activity.onBackPressed();
        idle();
        tapMenu(activity, "Cloud...");
        assertTrue(shown(activity, R.id.lnlaBackupGGBackup));
    }

    @Test
    public void backupUploadsTheDatabaseOnlyWhenChangedAndAtMostTwiceAMinute() throws Exception {
        saveBackup("Backup_1");
        MainNavActivity activity = launch();
        tapMenu(activity, "Cloud...");
        signIn(activity, "user@example.com");

        click(activity, R.id.btBackupGGBackup);
        waitUntil(() -> "Backup successful!".equals(lastToast()));
        // Integer division of the database file size; for example 40960 bytes gives 40, so the
        // line must end with " - 40 kB".
        long kb = activity.getDatabasePath(MainDatabase.getDatabaseName()).length() / 1024;
        waitUntil(() -> lastBackupLine(activity).endsWith(" - " + kb + " kB"));
        assertTrue(lastBackupLine(activity), lastBackupLine(activity)
                .matches("\\d\\d:\\d\\d:\\d\\d \\d\\d-\\d\\d-\\d{4} (AM|PM) - \\d+ kB"));

        // Nothing has changed since the upload just made, so this tap is refused.
        click(activity, R.id.btBackupGGBackup);
        assertEquals("Local data is not changed since last backup!", lastToast());
        // Further taps within the same minute end with the rate-limit toast.
        click(activity, R.id.btBackupGGBackup);
        click(activity, R.id.btBackupGGBackup);
        assertEquals("Too fast, don't request backup more than 2 times per minute!", lastToast());

        // Moving the last-backup time 61 s back takes the next request out of the one-minute
        // window.
        PrefHelper.getInstance().putLong("HELPER_TRACK_PREFIX_LAST_DB_BACKUP", System.currentTimeMillis() - 61_000);
        saveBackup("Backup_2");
        // The file's modification time is pushed 5 s ahead so the database counts as changed.
        // Stopping the server then makes the upload fail, and the test expects the failure toast.
        activity.getDatabasePath(MainDatabase.getDatabaseName()).setLastModified(System.currentTimeMillis() + 5000);
        drive.stop();
        click(activity, R.id.btBackupGGBackup);
        waitUntil(() -> "Backup failed, please try again!".equals(lastToast()));
    }

    @Test
    public void restoreBringsTheNewestDriveCopyBack() throws Exception {
        saveBackup("Backup_1");
        MainNavActivity activity = launch();
        tapMenu(activity, "Cloud...");
        signIn(activity, "user@example.com");

        // Drive is still empty here, so confirming the restore ends in the "No backup" failure.
        click(activity, R.id.btBackupGGRestore);
        assertEquals("Alert!", confirmTitle());
        confirmOk();
        waitUntil(() -> lastToast() != null && lastToast().startsWith("Restore failed. "));
        assertEquals("Restore failed. No backup on Google Drive , please try again!", lastToast());

        click(activity, R.id.btBackupGGBackup);
        waitUntil(() -> "Backup successful!".equals(lastToast()));
        // Backup_2 exists only locally. The restore below replaces the database with the Drive
        // copy, which holds only Backup_1.
        saveBackup("Backup_2");
        assertEquals(2, backupNames().size());

        click(activity, R.id.btBackupGGRestore);
        confirmOk();
        waitUntil(() -> "Restore successful!".equals(lastToast()));
        assertEquals(List.of("Backup_1"), backupNames());

        // This tap still opens the confirm dialog. The following tap is the one refused by the
        // restore limit.
        click(activity, R.id.btBackupGGRestore);
        assertEquals("Alert!", confirmTitle());
        click(activity, R.id.btBackupGGRestore);
        assertEquals("Too fast, don't request restore more than 2 times per minute!", lastToast());
    }

    @Test
    public void lastDriveFileIsFetchedAtMostEveryTenMinutes() throws Exception {
        MainNavActivity activity = launch();
        // Seeds a cached line fetched 9 minutes ago, inside the ten-minute window, so no fetch
        // should replace it.
        PrefHelper.getInstance().putString("FETCHED_FILE_INFO", "cached line");
        PrefHelper.getInstance().putLong("HELPER_TRACK_PREFIX_FETCHED_FILE", System.currentTimeMillis() - 9 * 60_000);
        tapMenu(activity, "Cloud...");
        signIn(activity, "user@example.com");
        // Gives any background fetch time to land, so the assertion shows that it did not happen
        // rather than that it was late.
        Thread.sleep(300);
        idle();
        assertEquals("cached line", lastBackupLine(activity));

        activity.onBackPressed();
        idle();
        // At 11 minutes the cache is stale. Reopening the screen fetches again, and the empty
        // Drive turns the line into "-".
        PrefHelper.getInstance().putLong("HELPER_TRACK_PREFIX_FETCHED_FILE", System.currentTimeMillis() - 11 * 60_000);
        tapMenu(activity, "Cloud...");
        waitUntil(() -> lastBackupLine(activity).equals("-"));
    }
}
