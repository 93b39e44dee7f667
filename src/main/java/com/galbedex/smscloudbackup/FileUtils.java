/*
 * Shared helpers: a date format, and intent filters whose actions are added once in the static
 * block; a depth-first file delete; a non-cancellable message dialog fragment with a Close button;
 * and a storage directory chooser. MainNavActivity registers its progress receiver with
 * progressFilter and compares the incoming action against the same string, so the two must stay
 * identical or progress updates stop arriving.
 */
package com.galbedex.smscloudbackup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.io.File;
import java.text.SimpleDateFormat;

public class FileUtils {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance should be used from one thread
     * at a time.
     */
    final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zz");
    final static IntentFilter progressFilter = new IntentFilter();
    final static IntentFilter archivesFilter = new IntentFilter();

    static {
        progressFilter.addAction("com.galbedex.smscloudbackupUPDATE_PROGRESS");
        archivesFilter.addAction("com.example.smscloudbackupARCHIVES");
    }

    /**
     * Deletes children before their parent so each directory is empty by the time its own delete
     * runs. The first entry that cannot be deleted throws a RuntimeException, and entries already
     * removed stay removed.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new RuntimeException("Unable to delete file: " + file);
        }
    }

    /**
     * A simple dialog fragment which shows a Close button and optional title, message and view.
     */
    public static class MessageDialogFragment extends DialogFragment {
        public String tag;
        public int buttonRes;
        public int titleRes;
        String title; //used when titleRes is 0
        public int messageRes;
        String message;//used when messageRes is 0
        public View view; //alternative content

        /**
         * The fragment, the builder and touch-outside are all made non-cancellable, so the Close
         * button (dismissListener) is the only way to close the dialog.
         */
        public MessageDialogFragment() {
            setCancelable(false);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedstate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // A resource id takes precedence over its string field, and 0 means unset. The message
            // area is filled by the first of messageRes, message and view, so view appears only
            // when neither message is set.
            if (titleRes != 0) {
                builder.setTitle(getString(titleRes));
            } else if (title != null) builder.setTitle(title);
            if (messageRes != 0) {
                builder.setMessage(getString(messageRes));
            } else if (message != null) {
                builder.setMessage(message);
            } else if (view != null) {
                // A view can have only one parent, so it is detached from any earlier dialog
                // first. This lets one view be reused whenever the fragment is recreated, as
                // MainNavActivity does with its single progress view.
                ViewParent root = view.getParent();
                if (root != null && root instanceof ViewGroup) {
                    ((ViewGroup) root).removeView(view);
                }
                builder.setView(view);
            }
            builder.setPositiveButton("Close", dismissListener);
            builder.setCancelable(false);
            Dialog d = builder.create();
            d.setCanceledOnTouchOutside(false);
            return d;
        }
    }

    static DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }
    };

    /**
     * Returns a location where files for this app should be saved.
     *
     * @return the mounted external files directory, or else the internal files directory.
     */
    public static File getStorageDir(Context context) {
        // Environment.getExternalStorageState(File) exists from API 21 onward, hence the version
        // check. Older devices, and a missing or unmounted external directory, fall through to
        // internal storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null && Environment.MEDIA_MOUNTED.equals(
                    Environment.getExternalStorageState(externalFilesDir))) {
                // It is available, so store files there
                return externalFilesDir;
            }
        }
        // Internal storage is used when external is not available
        return context.getFilesDir();
    }
}
