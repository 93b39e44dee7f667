/*
 * Hosts the navigation graph and banner ads, and offers static helpers that other screens call for
 * runtime permissions, restoring the previous default SMS app, snackbars and the progress dialog.
 * onCreate builds one progress fragment around an inflated progress_view and creates a receiver.
 * The receiver is registered in onResume and unregistered in onPause, so progress broadcasts
 * update the dialog only while the activity is in the foreground. Each update writes its text and
 * percent into the shared view and adds the fragment if it is not already showing; nothing here
 * dismisses it.
 */
package com.galbedex.smscloudbackup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import ads.banner.BannerAdActivity;
import app.ads.helper.FraudCallback;
import app.ads.helper.PrefHelper;

import com.google.android.material.snackbar.Snackbar;
import com.galbedex.smscloudbackup.FileUtils.MessageDialogFragment;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

/**
 * Main navigation host activity; also shows progress updates received by broadcast.
 */
public class MainNavActivity extends BannerAdActivity {

    /**
     * Its view is assigned in onCreate, so updateProgress and showProgress must not run before
     * onCreate.
     */
    private MessageDialogFragment progressFragment = new MessageDialogFragment();
    private BroadcastReceiver progressReceiver;
    private Toolbar toolbar;
    /**
     * Static and set by the most recently created instance, which clears it when destroyed.
     * Snackbars need it set before they are shown.
     */
    private static View rootView;

    public static boolean isPermissionGranted(Activity activity, String permission) {
        return (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Asks for a single permission through Dexter. The callback runs only when the permission is
     * granted, a denial does nothing, and when a rationale is due the request simply continues
     * without showing one.
     */
    public static void requestPermission(Activity activity,
                                         FraudCallback callback,
                                         String permission) {
        Dexter.withContext(activity)
                .withPermission(permission)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        callback.call();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(
                            PermissionRequest permission,
                            PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Asks the system to make the package saved under OLD_DEFAULT_SMS_HANDLER the default SMS app
     * again, and does nothing when the saved name is empty. The outcome reaches the fragment's
     * onActivityResult with request code 1000.
     */
    public static void requestDefaultSmsHandler(Fragment fragment) {
        String oldDefaultSmsApp =
                PrefHelper.getInstance().getString("OLD_DEFAULT_SMS_HANDLER");
        if (!oldDefaultSmsApp.isEmpty()) {
            Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
            intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, oldDefaultSmsApp);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            fragment.startActivityForResult(intent, 1000);
        }
    }

    public static void showSnackbar(String msg) {
        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbarWithAction(
            String msg,
            String actionText,
            FraudCallback callback) {
        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG)
                .setAction(actionText, v -> callback.call()).show();
    }

    private void updateProgress(String msg, String zipFile, int percent, boolean completed) {
        // Clamps percent to 0..100, so -5 becomes 0 and 120 becomes 100. The dialog is shown
        // unless the job is at 100 and completed; for example, 100 with completed false still
        // shows it.
        percent = percent >= 0 ? Math.min(100, percent) : 0;
        boolean show = percent < 100 || !completed;
        TextView textView = progressFragment.view.findViewById(R.id.progress_view_text);
        textView.setText(msg);
        ProgressBar bar = progressFragment.view.findViewById(R.id.progress_view_bar);
        bar.setProgress(percent);
        if (show) {
            showProgressDialog(progressFragment);
        }
    }

    /**
     * A non-MainNavActivity throws ClassCastException, which is caught and printed, so the call
     * does nothing. A null act passes the cast and is skipped by the null check.
     */
    public static void showProgressFor(Activity act) {
        MainNavActivity activity = null;
        try {
            activity = (MainNavActivity) act;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activity != null) {
            activity.showProgress();
        }
    }

    public void showProgress() {
        TextView textView = progressFragment.view.findViewById(R.id.progress_view_text);
        // Resets the shared view to a starting state before showing it, in case an earlier run
        // left text and progress in it.
        textView.setText("Process do it");
        ProgressBar bar = progressFragment.view.findViewById(R.id.progress_view_bar);
        bar.setProgress(0);
        showProgressDialog(progressFragment);
    }

    /**
     * Shows a "hang on" dialog which uses the passed MessageDialogFragment.
     */
    protected void showProgressDialog(MessageDialogFragment dialogFragment) {
        // The isAdded check stops the same fragment from being added twice.
        // commitAllowingStateLoss lets this run from a broadcast even after the activity's state
        // has been saved.
        if (!dialogFragment.isAdded()) {
            getFragmentManager().beginTransaction()
                    .add(dialogFragment, dialogFragment.tag)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        toolbar = findViewById(R.id.toolbar);
        rootView = findViewById(R.id.rootLayout);
        setupToolbar(toolbar);
        progressFragment.tag = "progress";
        progressFragment.buttonRes = R.string.choose_number;
        // The view is inflated without a parent; onCreateDialog detaches it from any previous
        // dialog before reuse.
        View view = LayoutInflater.from(this).inflate(R.layout.progress_view, null);
        progressFragment.view = view;
        progressReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Broadcasts without an action are ignored.
                if (action != null) {
                    if (action.equals("com.galbedex.smscloudbackupUPDATE_PROGRESS")) {
                        handleProgressIntent(intent);
                    }
                }
            }
        };
    }

    @Override
    public void onPause() {
        super.onPause();
        // progressReceiver is always set in onCreate, so this unregisters the receiver that
        // onResume registered.
        if (progressReceiver != null) {
            unregisterReceiver(progressReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(progressReceiver, FileUtils.progressFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Keeps no destroyed activity in memory, and leaves a newer instance's view in place.
        if (rootView == findViewById(R.id.rootLayout)) {
            rootView = null;
        }
    }

    /**
     * Bundle returns 0 for a missing percent_completed and false for a missing share_archive. With
     * both missing, the update shows 0% and keeps the dialog visible.
     */
    protected void handleProgressIntent(Intent intent) {
        Bundle b = intent.getExtras();
        String message = b.getString("message");
        String zipfile = b.getString("zipfile");
        int percent = b.getInt("percent_completed");
        boolean completed = b.getBoolean("share_archive");
        updateProgress(message, zipfile, percent, completed);
    }

    @Override
    protected boolean isFraudProtectionEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_activity_main;
    }

    @Override
    protected int getTopLevelDestinationId() {
        return R.id.fmMenu;
    }

    @Override
    public int getNavHostFragmentId() {
        return R.id.nav_host_fragment;
    }

    @Override
    protected int getNavGraphResId() {
        return R.navigation.mobile_navigation;
    }
}
