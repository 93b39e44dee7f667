/*
 * Declares storage operations for backup entries: insert one, list all, delete one by id.
 */
package com.galbedex.smscloudbackup.dao;

import com.galbedex.smscloudbackup.model.BackupInfo;

import java.util.List;

public interface BackupDao {
   void insertBackup(BackupInfo backupInfo);

   List<BackupInfo> getAllBackups();

   void deleteBackup(String id);
}
