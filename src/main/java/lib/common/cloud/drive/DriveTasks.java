/*
 * A single background thread runs all the work, so tasks run one at a time in the order they were
 * started, and each outcome is posted back through a main-looper Handler. If no client was built,
 * the call on the null client throws inside the try and the failure callback runs. backupToDrive
 * adds a new Drive file on every run, and restore and fetch pick the newest copy through
 * findLastFile.
 */
package lib.common.cloud.drive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.api.client.http.FileContent;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;

import app.ads.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Drive work for one local file kept under the same name on Drive. Each task runs off the main
 * thread on the client DriveServiceFactory built; its callback runs on the main thread.
 */
public class DriveTasks {
    private static final Executor executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Uploads the database file of that name as a new Drive file.
     */
    public static void backupToDrive(Context context, String fileName, Runnable onSuccess, Runnable onFailed) {
        java.io.File localFile = context.getDatabasePath(fileName);
        executor.execute(() -> {
            try {
                Drive.Files.Create create = DriveServiceFactory.getDrive().files()
                        .create(new File().setName(fileName), new FileContent("application/octet-stream", localFile));
                // Direct upload sends the file in one request instead of a resumable session.
                create.getMediaHttpUploader().setDirectUploadEnabled(true);
                create.execute();
                mainHandler.post(onSuccess);
            } catch (Exception e) {
                // This callback gets no exception, so callers learn only that the upload failed.
                mainHandler.post(onFailed);
            }
        });
    }

    /**
     * Writes the newest Drive file of that name over the database file, once it is downloaded
     * whole.
     */
    public static void restoreFromDrive(Context context, String fileName, Runnable onSuccess, Callback<Exception> onFailed) {
        java.io.File localFile = context.getDatabasePath(fileName);
        executor.execute(() -> {
            try {
                // The whole file is buffered in memory first. Opening FileOutputStream truncates
                // the target, so a failed download never reaches it and the local file stays as it
                // was.
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                DriveServiceFactory.getDrive().files().get(findLastFile(fileName).getId())
                        .executeMediaAndDownloadTo(content);
                try (OutputStream out = new FileOutputStream(localFile)) {
                    content.writeTo(out);
                }
                mainHandler.post(onSuccess);
            } catch (Exception e) {
                mainHandler.post(() -> onFailed.onResult(e));
            }
        });
    }

    /**
     * The newest Drive file of that name, with its modified time and size.
     */
    public static void fetchLastFile(String fileName, Callback<File> onSuccess, Callback<Exception> onFailed) {
        executor.execute(() -> {
            try {
                File file = findLastFile(fileName);
                mainHandler.post(() -> onSuccess.onResult(file));
            } catch (Exception e) {
                mainHandler.post(() -> onFailed.onResult(e));
            }
        });
    }

    private static File findLastFile(String fileName) throws IOException {
        // Sorting newest first and taking a single result picks the latest of the copies that
        // repeated backups left on Drive.
        List<File> files = DriveServiceFactory.getDrive().files().list()
                .setQ("name = '" + fileName + "' and trashed = false")
                .setOrderBy("modifiedTime desc")
                .setPageSize(1)
                .setFields("files(id, name, modifiedTime, size)")
                .execute()
                .getFiles();
        if (files.isEmpty()) {
            // The exception reaches the task's catch, so a missing backup ends in the failure
            // callback rather than a null file.
            throw new FileNotFoundException("No backup on Google Drive");
        }
        return files.get(0);
    }
}
