package com.galbedex.smscloudbackup.viewmodel;

import common.lib.viewmodel.BaseViewModel;

import com.galbedex.smscloudbackup.BaseApplication;
import com.galbedex.smscloudbackup.model.BackupInfo;

/**
 * Each public call starts its own thread to keep database work off the caller's thread. Completion
 * order between calls is not fixed, but loads run one at a time, so the last one sets the newest
 * rows.
 */
public class ArchiveViewModel extends BaseViewModel<BackupInfo> {

    private void deleteArchiveNow(BackupInfo item) {
        BaseApplication.getDatabase().backupDao().deleteBackup(item.getId());
        // Save and delete trigger a reload, which runs on yet another thread.
        reload();
    }

    private void saveArchiveNow(BackupInfo item) {
        BaseApplication.getDatabase().backupDao().insertBackup(item);
        reload();
    }

    private synchronized void loadArchives() {
        setItems(BaseApplication.getDatabase().backupDao().getAllBackups());
    }

    public void deleteArchive(BackupInfo item) {
        new Thread(() -> deleteArchiveNow(item)).start();
    }

    public void saveArchive(BackupInfo item) {
        new Thread(() -> saveArchiveNow(item)).start();
    }

    public void reload() {
        new Thread(this::loadArchives).start();
    }
}
