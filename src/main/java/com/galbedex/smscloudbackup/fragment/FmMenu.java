/*
 * Builds the top-level two-column menu and runs the actions behind its entries: creating a local
 * backup, opening the backup list and cloud screens, deleting all SMS, and opening the store page.
 * Backup needs the READ_SMS runtime permission, while deleting needs the app to be the default SMS
 * handler. When either is missing, a snackbar offers to request it, and the user then taps the
 * entry again. The menu is rebuilt on each resume because its contents depend on whether the app
 * is currently the default SMS handler.
 */
package com.galbedex.smscloudbackup.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;

import lib.common.util.StoreNavigator;
import app.ads.helper.UiMessages;

import lib.common.menu.BaseMenuAdapter;
import lib.common.menu.BaseMenuFragment;
import lib.common.menu.MenuEntry;

import com.galbedex.smscloudbackup.MainNavActivity;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.adapter.MenuAdapter;
import com.galbedex.smscloudbackup.provider.SmsProvider;
import com.galbedex.smscloudbackup.service.BackupService;

import java.util.Arrays;
import java.util.List;

public class FmMenu extends BaseMenuFragment {

    /**
     * Confirmation guard for createBackup, reached only from startBackup once READ_SMS is granted.
     */
    private void confirmCreateBackup() {
        UiMessages.showConfirmDialog(getContext(), "Create new backup", "New local backup will be created, the process can take time, continue?", () -> {
            createBackup();
        });
    }

    /**
     * The checks run in this order: default SMS handler first, then the message count, so the
     * count is never read when deletion would be refused. A count of zero shows a message instead
     * of the dialog. Otherwise the dialog title carries the count, for example "42 SMS will be
     * deleted".
     */
    private void confirmDeleteAll() {
        if (FmBackupList.isDefaultSmsApp(getContext())) {
            int numberOfDeletingMessages = SmsProvider.countMessages(getContext());
            if (numberOfDeletingMessages > 0)
                UiMessages.showConfirmDialog(getContext(), numberOfDeletingMessages + " SMS will be deleted", "If you have not backup it yet you can not recover it back later, continue?", () -> {
                    deleteAllSms();
                });
            else {
                showMessage("There no SMS to delete!");
            }
        } else {
            MainNavActivity.showSnackbarWithAction("Need WRITE_SMS permission to delete SMS", "Grant", () -> {
                requestDefaultSmsForDelete();
            });
        }
    }

    /**
     * Starts BackupService, then shows the progress indicator straight away without waiting for
     * the service.
     */
    private void createBackup() {
        startBackupService();
        MainNavActivity.showProgressFor(getLifecycleActivity());
    }

    private void deleteAllSms() {
        // The message shows the number returned by SmsProvider.deleteAll as the cleared count.
        showMessage(SmsProvider.deleteAll(getContext()) + " SMS cleared!");
    }

    /**
     * Same change-default request as in FmBackupList, using request code 999, which
     * onActivityResult here checks.
     */
    private void requestDefaultSmsForDelete() {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getContext().getPackageName());

        startActivityForResult(intent, 999);
    }

    private void openAppPage() {
        StoreNavigator.openStorePage(getContext(), "com.example.smscloudbackup");
    }

    private void requestReadSmsPermission() {
        // The granted callback only shows a snackbar and does not start the backup, so the user
        // taps Backup again.
        MainNavActivity.requestPermission(getLifecycleActivity(), () -> {
            MainNavActivity.showSnackbar("READ_SMS permission granted, tap again to backup!");
        }, Manifest.permission.READ_SMS);
    }

    private void confirmFeedback() {
        UiMessages.showConfirmDialog(getContext(), "Send a feedback/give rating", "Your will be navigate to this app's page on appstore, continue?", () -> {
            openAppPage();
        });
    }

    private void startBackup() {
        // READ_SMS is checked on every tap, so a permission revoked in system settings sends the
        // user back to the rationale snackbar.
        if (MainNavActivity.isPermissionGranted(getLifecycleActivity(), Manifest.permission.READ_SMS)) {
            confirmCreateBackup();
        } else {
            showReadSmsPermissionRationale();
        }
    }


    private void revokeDefaultSmsApp() {
        // Called from the untitled entry that appears only while the app is the default SMS
        // handler; it delegates to MainNavActivity with this fragment.
        MainNavActivity.requestDefaultSmsHandler(this);
    }


    private void showReadSmsPermissionRationale() {
        MainNavActivity.showSnackbarWithAction("Need READ_SMS permission to backup SMS", "Grant", () -> {
            requestReadSmsPermission();
        });
    }

    private void startBackupService() {
        Intent intent = new Intent(getLifecycleActivity(), BackupService.class);
        getLifecycleActivity().startService(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 comes from requestDefaultSmsForDelete, and only RESULT_OK shows the
        // snackbar; the delete itself is not restarted.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            MainNavActivity.showSnackbar("WRITE_SMS permission granted, tap again to restore!");
        }
    }

    /**
     * Called when the Fragment is visible to the user.  This is generally
     * tied to {@link Activity#onResume() Activity.onResume} of the containing
     * Activity's lifecycle.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Items are rebuilt on every resume rather than once, because returning from the
        // change-default dialog can change which of the two lists buildMenuItems returns;
        // notifyDataSetChanged then rebinds every cell.
        getAdapter().setItems(buildMenuItems());

        getAdapter().notifyDataSetChanged();

    }

    @Override
    protected List<MenuEntry> buildMenuItems() {
        // The two lists are identical except that the first branch starts with two extra entries:
        // a "Granted permission" header and an untitled entry that calls revokeDefaultSmsApp.
        // Entries given a resource id, such as Restore and Cloud, carry that id in place of a
        // callback, while the others run a lambda.
        if (RestoreFragment.isDefaultSmsApp(getContext())) {
            return Arrays.asList(
                    new MenuEntry("Granted permission", null, 2, 2),
                    new MenuEntry(null, () -> revokeDefaultSmsApp(), 2, 4),
                    new MenuEntry("Backup/restore", null, 2, 2),
                    new MenuEntry("Restore...", R.drawable.ic_outline_restore_page_24, R.id.action_fmMenu_to_fmBackupList, 1),
                    new MenuEntry("Backup", R.drawable.ic_outline_save_24, () -> startBackup(), 1),
                    new MenuEntry("Advance service", null, 2, 2),
                    new MenuEntry("Cloud...", R.drawable.ic_outline_cloud_upload_24, R.id.action_fmMenu_to_fmUploadToCloud, 1),
                    new MenuEntry(3),
                    new MenuEntry("Extra functions", null, 2, 2),
                    new MenuEntry("Delete all", R.drawable.ic_baseline_delete_outline_24, () -> confirmDeleteAll(), 1),
                    new MenuEntry(3),
                    new MenuEntry("Contact developer", null, 2, 2),
                    new MenuEntry("Feedback", R.drawable.ic_outline_rate_review_24, () -> confirmFeedback(), 1)
            );
        } else {
            return Arrays.asList(
                    new MenuEntry("Backup/restore", null, 2, 2),
                    new MenuEntry("Restore...", R.drawable.ic_outline_restore_page_24, R.id.action_fmMenu_to_fmBackupList, 1),
                    new MenuEntry("Backup", R.drawable.ic_outline_save_24, () -> startBackup(), 1),
                    new MenuEntry("Advance service", null, 2, 2),
                    new MenuEntry("Cloud...", R.drawable.ic_outline_cloud_upload_24, R.id.action_fmMenu_to_fmUploadToCloud, 1),
                    new MenuEntry(3),
                    new MenuEntry("Extra functions", null, 2, 2),
                    new MenuEntry("Delete all", R.drawable.ic_baseline_delete_outline_24, () -> confirmDeleteAll(), 1),
                    new MenuEntry(3),
                    new MenuEntry("Contact developer", null, 2, 2),
                    new MenuEntry("Feedback", R.drawable.ic_outline_rate_review_24, () -> confirmFeedback(), 1)
            );
        }

    }

    @Override
    protected BaseMenuAdapter createAdapter() {
        return new MenuAdapter(getContext());
    }

    @Override
    protected int getColumnCount() {
        return 2;
    }

    @Override
    protected boolean isTopLevel() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_menu;
    }

    @Override
    protected String getTitle() {
        return "SMS Backup";
    }
}
