/*
 * Holds the name, last-modified time and byte size of one backup file, and formats them as three
 * lines of text for display in the restore list.
 */
package com.galbedex.smscloudbackup.data;

import android.annotation.SuppressLint;

import java.util.Date;

public class BackupFileInfo {
    private String name;
    private Date date;
    private long size;


    public BackupFileInfo(String name, Date date, long size) {
        this.name = name;
        this.date = date;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String toString() {
        // Size is divided by 1000, not 1024, so a 2500-byte file shows as 2.50kB; %n puts name,
        // timestamp and size on separate lines.
        return String.format("%1$s%n%2$tY-%2$tm-%2$td %2$tH:%2$tM:%2$tS%n%3$.2fkB", name, date, (float) size / 1000);
    }
}
