/*
 * Shows the list of local backups, each with a popup menu offering delete or restore, and keeps
 * that list in step with the archive view model. onActivityCreated registers updateList as the
 * observer and then asks for a reload, so each emitted list toggles the empty placeholder and
 * refills the adapter. Restoring needs the app to be the default SMS handler: confirmRestore
 * checks that first and otherwise offers the system change-default dialog. After a confirmed
 * restore the archive is handed to RestoreService through a static field before the service is
 * started.
 */
package com.galbedex.smscloudbackup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.helper.LayoutManagerFactory;
import app.ads.helper.PrefHelper;
import app.ads.helper.UiMessages;

import lib.common.base.BaseListFragment;

import com.galbedex.smscloudbackup.MainNavActivity;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.adapter.BackupAdapter;
import com.galbedex.smscloudbackup.locator.ViewModelLocator;
import com.galbedex.smscloudbackup.model.BackupInfo;
import com.galbedex.smscloudbackup.service.RestoreService;

import java.util.List;
import java.util.Locale;

public class FmBackupList extends BaseListFragment<BackupInfo, BackupAdapter> {

    /**
     * Both views are bound in initViews and read by updateList, so a list can only be shown once
     * initViews has run.
     */
    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    /**
     * Adapts the popup listener's argument order and forwards to handleBackupMenuItem.
     */
    private boolean onBackupItemSelected(BackupInfo item, MenuItem menuItem) {
        return handleBackupMenuItem(menuItem, item);
    }

    /**
     * Returns false for every item, including the two it handles, so the click is never reported
     * as consumed. Delete asks for confirmation and only then calls the view model; the dialog
     * text formats the record count with grouping, so 12345 is shown as 12,345. Restore is the
     * last case, so its missing break changes nothing.
     */
    private boolean handleBackupMenuItem(MenuItem menuItem, BackupInfo item) {
        switch (menuItem.getItemId()) {
            case R.id.itmn_backup_delete:
                UiMessages.showConfirmDialog(getContext(), "Delete backup " + item.getName(), String.format(Locale.US, "This backup include %,d records will be deleted, if you haven not upload it to cloud yet you can not recover it back later, continue?", item.getRecordCount()), () -> {
                    ViewModelLocator.getArchiveViewModel().deleteArchive(item);
                });
                break;
            case R.id.itmn_backup_restore:
                confirmRestore(item);
        }
        return false;
    }

    /**
     * The archive travels in the static RestoreService.currentArchive, so it is assigned before
     * startService. The progress indicator is shown at once, without waiting for the service.
     */
    private void restoreBackup(BackupInfo archive) {
        RestoreService.currentArchive = archive;
        Intent intent = new Intent(getLifecycleActivity(), RestoreService.class);
        getLifecycleActivity().startService(intent);
        MainNavActivity.showProgressFor(getLifecycleActivity());
    }

    /**
     * A new popup is built on each click and anchored to the clicked row; the listener captures
     * that row's BackupInfo, so the chosen action applies to it.
     */
    private void showBackupMenu(View view, BackupInfo backupInfo) {
        PopupMenu menu = new PopupMenu(getContext(), view);
        menu.getMenuInflater().inflate(R.menu.menu_backup_item, menu.getMenu());
        menu.setOnMenuItemClickListener(item -> onBackupItemSelected(backupInfo, item));
        menu.show();
    }

    /**
     * Only the default SMS app may write to the SMS store, so restore is gated on that check. When
     * it fails, the user gets a snackbar whose action opens the change-default dialog instead of
     * the confirmation.
     */
    private void confirmRestore(BackupInfo backup) {
        if (isDefaultSmsApp(getContext())) {
            String message = String.format("Are you sure to restore from %s? All SMS on device will be replaced.", backup.getName());
            UiMessages.showConfirmDialog(getContext(), "Restore confirmation", message, () -> {
                onRestoreConfirmed(backup);
            });
        } else {
            MainNavActivity.showSnackbarWithAction("Need WRITE_SMS permission to restore SMS", "Grant", () -> {
                requestDefaultSmsApp();
            });
        }
    }

    /**
     * An empty list shows the placeholder and hides the list with INVISIBLE, which keeps its
     * layout space. The adapter is refilled in both cases and fully rebound, because
     * notifyDataSetChanged carries no per-item change information.
     */
    private void updateList(List<BackupInfo> data) {
        if (data.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        getAdapter().setItems(data);
        getAdapter().notifyDataSetChanged();
    }

    /**
     * Compares the system's default SMS package with this app's own package. When they differ, the
     * current default is also saved under OLD_DEFAULT_SMS_HANDLER, overwriting any earlier value,
     * so every failed check refreshes that record, including the ones made from FmMenu. If the
     * platform reports no default, the result is false. Nothing is stored when this app is already
     * the default.
     */
    public static boolean isDefaultSmsApp(Context context) {
        String packageName = Telephony.Sms.getDefaultSmsPackage(context);

        if (!context.getPackageName().equals(packageName)) {
            // App is not default; remember the current default SMS app.
            PrefHelper.getInstance().putString("OLD_DEFAULT_SMS_HANDLER", packageName);

            return false;
        } else {
            return true;
        }
    }

    private void onRestoreConfirmed(BackupInfo backup) {
        restoreBackup(backup);
    }

    /**
     * Asks the system to make this app the default SMS handler; 999 is the request code that
     * onActivityResult checks.
     */
    private void requestDefaultSmsApp() {

        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getContext().getPackageName());

        startActivityForResult(intent, 999);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment_restore;
    }

    @Override
    protected String getTitle() {
        return "Restore";
    }

    @Override
    protected BackupAdapter createAdapter() {
        return new BackupAdapter(getContext());
    }

    @Override
    protected void setupAdapter(BackupAdapter adapter) {
        super.setupAdapter(adapter);
        adapter.setListener((v, b) -> showBackupMenu(v, b));
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        emptyView = view.findViewById(R.id.lnlaEmpty);
        // Looked up by the id that the base class reports through getRecyclerViewId.
        recyclerView = view.findViewById(getRecyclerViewId());
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return LayoutManagerFactory.createLinearLayoutManager(getContext());
    }

    /**
     * Called when the fragment's activity has been created and this
     * fragment's view hierarchy instantiated.  It can be used to do final
     * initialization once these pieces are in place, such as retrieving
     * views or restoring state.  It is also useful for fragments that use
     * {@link #setRetainInstance(boolean)} to retain their instance,
     * as this callback tells the fragment when it is fully associated with
     * the new activity instance.  This is called after {@link #onCreateView}
     * and before {@link #onViewStateRestored(Bundle)}.
     *
     * @param savedInstanceState If the fragment is being re-created from
     *                           a previous saved state, this is the state.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The observer is registered before reload() so that the loaded list reaches updateList.
        super.onActivityCreated(savedInstanceState);
        ViewModelLocator
                .getArchiveViewModel()
                .observe(this, this::updateList);

        ViewModelLocator
                .getArchiveViewModel()
                .reload();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful change of default for request 999 is acknowledged. The restore is not
        // resumed, so the user has to pick it again from the item menu.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            MainNavActivity.showSnackbar("WRITE_SMS permission granted, tap again to restore!");
        }
    }
}
