/*
 * Lists the JSON backup files in the app's storage directory and lets the user delete or restore
 * one of them. Clicks go through a confirm step (confirmDelete or confirmRestore), and a Yes in
 * showConfirm runs deleteSelected or restoreSelected. Restoring needs this app to be the default
 * SMS handler: if it is not, a snackbar offers requestDefaultSms, whose result comes back to
 * onActivityResult under request code 999. A confirmed restore starts RestoreService with the
 * chosen file name. onCreateView must run before loadBackupFiles, because it creates the adapter
 * and the list view that the other methods use.
 */
package com.galbedex.smscloudbackup.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import lib.common.base.BaseFragment;
import app.ads.helper.FraudCallback;
import app.ads.helper.PrefHelper;

import com.galbedex.smscloudbackup.FileUtils;
import com.galbedex.smscloudbackup.MainNavActivity;
import com.galbedex.smscloudbackup.R;
import com.galbedex.smscloudbackup.data.BackupFileInfo;
import com.galbedex.smscloudbackup.service.RestoreService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class RestoreFragment extends BaseFragment {
    private ArrayAdapter<BackupFileInfo> adapter;
    private ListView listView;

    @Override
    protected int getLayoutId() {
        return R.layout.restore_activity;
    }

    @Override
    protected String getTitle() {
        return "SMS Restore";
    }

    /**
     * Clears the adapter before rescanning, so repeated calls from onActivityCreated, onResume and
     * deleteSelected don't add duplicate rows.
     */
    private void loadBackupFiles() {
        adapter.clear();
        File dir = FileUtils.getStorageDir(getContext());
        for (File file : dir.listFiles()) {
            final String fileName = file.getName();
            // The match is case-sensitive, so only names such as backup_1.json are listed; other
            // files in the directory are ignored.
            if (fileName.startsWith("backup") && fileName.endsWith(".json")) {
                BackupFileInfo fileInfo = new BackupFileInfo(fileName, new Date(file.lastModified()), file.length());
                adapter.add(fileInfo);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void confirmDelete() {
        if (hasCheckedItems()) {
            showConfirm(String.format("Are you sure to delete backup: %s?", getSelectedName()), this::deleteSelected);
        }
    }

    private void confirmRestore() {
        if (hasCheckedItems()) {
            // isDefaultSmsApp also records the current default handler in preferences as a side
            // effect whenever this app is not the default.
            if (isDefaultSmsApp(getContext())) {
                showConfirm(String.format("Are you sure to restore from %s? All SMS on device will be replaced.", getSelectedName()), this::restoreSelected);
            } else {
                String message = "Need WRITE_SMS permission to restore SMS";
                String actionTitle = "Grant";
                MainNavActivity.showSnackbarWithAction(message, actionTitle, this::requestDefaultSms);
            }
        }
    }

    /**
     * The loop keeps the last checked item. With CHOICE_MODE_SINGLE there is at most one, and the
     * method returns "" when nothing is checked.
     */
    private String getSelectedName() {
        if (listView.getCheckedItemCount() <= 0) {
            return "";
        }

        String selectedName = "";
        for (BackupFileInfo fileInfo : getCheckedArchives()) {
            selectedName = fileInfo.getName();
        }
        return selectedName;
    }

    private ArrayList<BackupFileInfo> getCheckedArchives() {
        // The checked count is only a capacity hint for the list.
        ArrayList<BackupFileInfo> checked = new ArrayList<>(listView.getCheckedItemCount());
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        // getCheckedItemPositions can hold positions that were checked and later unchecked with
        // the value false, so each value is tested and not just each key.
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i)) {
                checked.add((BackupFileInfo) listView.getItemAtPosition(positions.keyAt(i)));
            }
        }
        return checked;
    }

    /**
     * Created lazily so that onCreateView and loadBackupFiles share one adapter instance.
     */
    private ListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getContext(), R.layout.backup_list_item);
        }
        return adapter;
    }

    private boolean hasCheckedItems() {
        return listView.getCheckedItemCount() > 0;
    }

    // Stores the current default SMS app when this app is not the default one.
    public static boolean isDefaultSmsApp(Context context) {
        final String myPackage = context.getPackageName();
        String defaultPackage = Telephony.Sms.getDefaultSmsPackage(context);
        // If the platform reports no default, defaultPackage is null, the comparison fails, and
        // null is what gets stored.
        if (!myPackage.equals(defaultPackage)) {
            PrefHelper.getInstance().putString("OLD_DEFAULT_SMS_HANDLER", defaultPackage);
            return false;
        }
        return true;
    }

    private void onDeleteClick(View v) {
        confirmDelete();
    }

    private void onRestoreClick(View v) {
        confirmRestore();
    }

    // Asks the user to make this app the default SMS handler.
    private void requestDefaultSms() {
        Intent changeDefault = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        changeDefault.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getContext().getPackageName());
        // The 999 request code must match the check in onActivityResult, or the granted message is
        // never shown.
        startActivityForResult(changeDefault, 999);
    }

    /**
     * The selected name goes to RestoreService as the "fileName" extra. Because the extra is
     * present, the service reads that file and not its static currentArchive.
     */
    protected void restoreSelected() {
        if (listView.getCheckedItemCount() <= 0) {
            return;
        }

        String selectedName = "";
        for (BackupFileInfo fileInfo : getCheckedArchives()) {
            selectedName = fileInfo.getName();
        }
        Intent serviceIntent = new Intent(getLifecycleActivity(), RestoreService.class);
        serviceIntent.putExtra("fileName", selectedName);
        getLifecycleActivity().startService(serviceIntent);

        // The restore itself runs in the service, and only the progress UI is started here.
        MainNavActivity.showProgressFor(getLifecycleActivity());
    }

    protected void showConfirm(String message, FraudCallback onConfirm) {
        new AlertDialog.Builder(getContext()).setMessage(message)
                .setPositiveButton("Yes", (dialog, which) -> onConfirm.call())
                .setNegativeButton("No", (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * Deletes each checked file from the storage directory, then rescans the list.
     */
    protected void deleteSelected() {
        if (listView.getCheckedItemCount() <= 0) {
            return;
        }

        final File dir = FileUtils.getStorageDir(getContext());
        for (BackupFileInfo fileInfo : getCheckedArchives()) {
            FileUtils.deleteRecursively(new File(dir, fileInfo.getName()));
        }
        loadBackupFiles();
        // Choices are cleared after the reload because the old checked position would otherwise
        // point at whatever row now sits there.
        listView.clearChoices();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadBackupFiles();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the user accepted the default SMS app change.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            MainNavActivity.showSnackbar("WRITE_SMS permission granted, tap again to restore!");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = view.findViewById(R.id.archives_list);
        // Single choice keeps getSelectedName and restoreSelected to one file.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(getAdapter());
        Button deleteButton = view.findViewById(R.id.archives_delete);
        deleteButton.setOnClickListener(this::onDeleteClick);
        // The archives_exit_app button is the restore trigger.
        Button restoreButton = view.findViewById(R.id.archives_exit_app);
        restoreButton.setOnClickListener(this::onRestoreClick);
        return view;
    }

    @Override
    public void onResume() {
        // Rescans on each resume so files created or removed while the fragment was hidden are
        // reflected, and drops any stale selection.
        super.onResume();
        loadBackupFiles();
        listView.clearChoices();
    }
}
