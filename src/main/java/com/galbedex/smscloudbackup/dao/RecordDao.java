/*
 * Declares storage operations for message records: insert one, and list those belonging to one
 * backup id.
 */
package com.galbedex.smscloudbackup.dao;

import com.galbedex.smscloudbackup.model.SmsRecord;

import java.util.List;

public interface RecordDao {
    void insertRecord(SmsRecord record);

    List<SmsRecord> getRecordsByBackupId(String backupId);
}
