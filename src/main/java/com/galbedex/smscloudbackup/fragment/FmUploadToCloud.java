/*
 * Backs up the app's own database file to Google Drive and restores it from there, after a Google
 * sign-in. initViews binds the views, shows the last cached summary of the Drive file and tries a
 * silent sign-in. Success leads through onSignedIn and the Drive service factory to onDriveReady,
 * which swaps the login panel for the backup panel and refreshes the summary; failure shows the
 * login panel. Backup and restore are each throttled by checkRateLimit. A backup is skipped when
 * the database file's modification time equals the one stored after the last successful backup.
 */
package com.galbedex.smscloudbackup.fragment;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ads.helper.PrefHelper;
import app.ads.helper.PrefTracker;
import app.ads.helper.UiMessages;

import lib.common.base.BaseFragment;
import lib.common.cloud.drive.DriveServiceFactory;
import lib.common.cloud.drive.DriveTasks;
import lib.common.cloud.drive.GoogleSignInHelper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.db.MainDatabase;

import java.io.IOException;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class FmUploadToCloud extends BaseFragment {
    private LinearLayout loginLayout;
    private LinearLayout backupLayout;

    private Button loginButton;
    private Button backupButton;
    private Button restoreButton;
    private TextView unsupportedText;
    private TextView lastBackupText;

    /**
     * Modification time captured just before an upload starts. It is written to preferences only
     * in onBackupSuccess, so a failed upload leaves the stored value unchanged and the next
     * attempt still counts as a change.
     */
    private long lastDbChangeTime;

    /**
     * Request code for the sign-in activity; onActivityResult passes only results carrying this
     * code to GoogleSignInHelper.
     */
    private int requestCode = 100;

    private void onLoginClick(View v) {
        startSignIn();
    }

    private void onUnsupportedLoginClick(View v) {
        showMessage("Your device not have Google Play Service, please wait for next version, which have Dropbox,... support!");
    }

    private void onBackupButtonClick(View v) {

        performBackup();
    }

    private void onRestoreButtonClick(View v) {
        confirmRestore();
    }

    /**
     * Counts calls per name inside a time window tracked by PrefTracker. If the window has
     * elapsed, the call restarts it: the time is marked, the count is reset and the call is
     * allowed. Inside the window the count is raised, and the call is refused only when the count
     * exceeds 2. If the reset sets the count to zero, the call that opened the window and the next
     * two pass, and the fourth is refused. Backup and restore use separate names, so they are
     * throttled independently.
     */
    private boolean checkRateLimit(String name) {
        if (PrefTracker.getInstance().isTimeElapsed(name, 1, 0)) {
            PrefTracker.getInstance().markTime(name);
            PrefTracker.getInstance().resetCount(name);
            return true;
        }
        PrefTracker.getInstance().incrementCount(name);
        if (!PrefTracker.getInstance().isTimeElapsed(name, 1, 0)) {
            if (PrefTracker.getInstance().getCount(name) > 2) {
                return false;
            }
        }
        return true;
    }

    private void onBackupFailed() {
        showMessage("Backup failed, please try again!");
    }

    /**
     * Saves lastDbChangeTime only at this point, then re-reads the newest Drive file so the
     * summary line shows the upload just made.
     */
    private void onBackupSuccess() {
        showMessage("Backup successful!");
        PrefHelper.getInstance().putLong("LAST_DB_CHANGE_TIME", lastDbChangeTime);
        DriveTasks.fetchLastFile(MainDatabase.getDatabaseName(), this::onLastFileFetched, this::onFetchFailed);

    }

    /**
     * Only an IOException clears the cached summary and the FETCHED_FILE mark that onDriveReady
     * checks before fetching. Any other exception leaves the cached text on screen.
     */
    private void onFetchFailed(Exception e) {
        if (e instanceof IOException) {
            PrefTracker.getInstance().resetTime("FETCHED_FILE");
            PrefHelper.getInstance().putString("FETCHED_FILE_INFO", "-");
            lastBackupText.setText("-");
        }
    }

    /**
     * formatFileInfo also caches the text in preferences, so the next initViews can show it before
     * Drive answers.
     */
    private void onLastFileFetched(File file) {
        Log.d("BackupActivity", "onLastFileFetched: " + file.getModifiedTime());
        Log.d("BackupActivity", "onLastFileFetched: " + file.getSize());
        String fileInfo = formatFileInfo(file);
        lastBackupText.setText(fileInfo);
    }

    private void startSignIn() {
        startActivityForResult(GoogleSignInHelper.getSignInIntent(getContext(), GoogleSignInHelper.getSignInOptions()), requestCode);
    }

    private void performBackup() {
        // The rate limit is checked first, so even an unchanged database uses up a slot; the
        // change test comes second.
        if (checkRateLimit("LAST_DB_BACKUP")) {
            if (isDatabaseChanged()) {
                lastDbChangeTime = getContext().getDatabasePath(MainDatabase.getDatabaseName()).lastModified();
                DriveTasks.backupToDrive(getContext(), MainDatabase.getDatabaseName(), this::onBackupSuccess, this::onBackupFailed);
            } else {
                showMessage("Local data is not changed since last backup!");
            }
        } else {
            showMessage("Too fast, don't request backup more than 2 times per minute!");
        }

    }

    private void performRestore() {
        DriveTasks.restoreFromDrive(getContext(), MainDatabase.getDatabaseName(), this::onRestoreSuccess, this::onRestoreFailed);
    }

    private String formatFileInfo(File file) {
        String lastDriveUpdateFormatted;
        // The Drive time is read as UTC and then shifted by the device's raw offset in whole
        // hours. getRawOffset excludes daylight saving, and the integer division drops part-hours,
        // so an offset of 19,800,000 ms (5.5 hours) becomes 5.
        DateTime jodaUtcDateTime = new DateTime(file.getModifiedTime().getValue(), DateTimeZone.UTC);
        lastDriveUpdateFormatted =
                jodaUtcDateTime.withZone(DateTimeZone.forOffsetHours((TimeZone.getDefault().getRawOffset())/(1000*3600))) // Local raw offset in whole hours
                        .toString("HH:mm:ss dd-MM-yyyy a");                     // Format output
        // Truncating division, so 1,536,000 bytes gives 1,500 kB and anything under 1024 bytes
        // shows as 0 kB. The formatted text is also stored as FETCHED_FILE_INFO.
        long length = file.getSize() / 1024;
        String result = String.format("%s - %,d kB", lastDriveUpdateFormatted, length);
        PrefHelper.getInstance().putString("FETCHED_FILE_INFO", result);
        return result;
    }

    private void confirmRestore() {
        // The rate-limit slot is used on the tap, before the dialog appears, so a cancelled dialog
        // still counts toward the limit.
        if (checkRateLimit("LAST_DB_RESTORE")) {
            UiMessages.showConfirmDialog(getContext(), "Alert!", "Your local data will replace by the backup from Google Drive", () -> {
                performRestore();
            });
        } else {
            showMessage("Too fast, don't request restore more than 2 times per minute!");
        }
    }

    private void onRestoreSuccess() {
        // Re-reads the newest Drive file after a restore, so the summary line is refreshed as
        // well.
        DriveTasks.fetchLastFile(MainDatabase.getDatabaseName(), this::onLastFileFetched, this::onFetchFailed);
        UiMessages.showToast(getContext(), "Restore successful!");
    }

    /**
     * Hides both the backup panel and the summary line. This is reached after a failed silent
     * sign-in and after a failed interactive one.
     */
    private void showLoginView() {
        backupLayout.setVisibility(View.GONE);
        lastBackupText.setVisibility(View.GONE);
        loginLayout.setVisibility(View.VISIBLE);
    }

    private void onSignInFailed(ApiException e) {
        showLoginView();
    }

    private void onSignedIn(GoogleSignInAccount googleSignInAccount) {
        DriveServiceFactory.create(getContext(), googleSignInAccount, this::onDriveReady);
    }

    private void trySilentSignIn() {
        GoogleSignInHelper.silentSignIn(getContext(), this::onSignedIn, this::showLoginView);
    }

    /**
     * The panels are switched on every Drive connection, but the file is fetched only when the
     * FETCHED_FILE mark allows it, which limits Drive queries when the screen is reopened. The
     * mark is set before the fetch, so it stays set unless onFetchFailed clears it.
     */
    private void onDriveReady(Drive drive) {
        backupLayout.setVisibility(View.VISIBLE);
        lastBackupText.setVisibility(View.VISIBLE);
        loginLayout.setVisibility(View.GONE);
        if (PrefTracker.getInstance().isTimeElapsed("FETCHED_FILE", 10, 0)) {
            PrefTracker.getInstance().markTime("FETCHED_FILE");
            DriveTasks.fetchLastFile(MainDatabase.getDatabaseName(),
                    this::onLastFileFetched,
                    this::onFetchFailed
            );
        }
    }

    private void onRestoreFailed(Exception e) {
        UiMessages.showToast(getContext(), "Restore failed. " + e.getMessage() + " , please try again!");
    }

    /**
     * Compares the file's modification time with the stored one, which defaults to 0.
     * File.lastModified returns 0 for a missing file, so with no database file and nothing stored
     * the result is false and no backup starts.
     */
    private boolean isDatabaseChanged() {
        long lastModified = getContext().getDatabasePath(MainDatabase.getDatabaseName()).lastModified();
        Log.d("BackupActivity", "isDatabaseChanged: " + lastModified);
        return lastModified != PrefHelper.getInstance().getLong("LAST_DB_CHANGE_TIME", 0L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_cloud;
    }

    @Override
    protected String getTitle() {
        return "Cloud";
    }

    @Override
    protected void initViews(View view) {
        loginLayout = view.findViewById(R.id.lnlaBackupGGLogin);
        backupLayout = view.findViewById(R.id.lnlaBackupGGBackup);
        unsupportedText = view.findViewById(R.id.tvUnsupportedGGDrive);
        loginButton = view.findViewById(R.id.btBackupGGLogin);
        backupButton = view.findViewById(R.id.btBackupGGBackup);
        restoreButton = view.findViewById(R.id.btBackupGGRestore);
        lastBackupText = view.findViewById(R.id.tvBackupLastBackup);

        // Without Google Play services, the login button only shows a message and the unsupported
        // notice is made visible.
        if (isGooglePlayAvailable(getContext())) {
            loginButton.setOnClickListener((v) -> onLoginClick(v));
        } else {
            unsupportedText.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener((v) -> onUnsupportedLoginClick(v));
        }
        backupButton.setOnClickListener((v) -> onBackupButtonClick(v));
        restoreButton.setOnClickListener((v) -> onRestoreButtonClick(v));

        // The cached summary is shown first so the line has text before sign-in and Drive respond.
        // trySilentSignIn comes last because its callbacks use the views bound above.
        String fileInfo = PrefHelper.getInstance().getStringOrDefault("FETCHED_FILE_INFO", "-");
        lastBackupText.setText(fileInfo);
        trySilentSignIn();
    }

    @Override
    public void onActivityResult(int req, int res, Intent data) {
        super.onActivityResult(req, res, data);
        // Only the sign-in request is handled. Its result, including a cancelled one, is passed to
        // GoogleSignInHelper with onSignedIn and onSignInFailed as the callbacks.
        if (req == requestCode) {
            GoogleSignInHelper.handleSignInResult(data, this::onSignedIn, this::onSignInFailed);
        }
    }

    public boolean isGooglePlayAvailable(Context context) {
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS);
    }
}
