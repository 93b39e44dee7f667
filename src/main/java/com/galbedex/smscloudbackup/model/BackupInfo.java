/*
 * Holds one backup's id, display name, record count and timestamp. Each new instance gets a random
 * UUID string as its id, which setId can replace. The name starts as null, and the count and
 * timestamp start at 0.
 */
package com.galbedex.smscloudbackup.model;

import java.util.UUID;

public class BackupInfo {
    private String id;
    private String name;
    private long recordCount;
    private long timestamp;

    public BackupInfo() {
        id = UUID.randomUUID().toString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getRecordCount() {
        return recordCount;
    }

    public void setTimestamp(long millis) {
        timestamp = millis;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRecordCount(long recordCount) {
        this.recordCount = recordCount;
    }
}
