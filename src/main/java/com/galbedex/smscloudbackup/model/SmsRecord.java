/*
 * Holds one SMS message, with fields named after the columns of Android's SMS provider. The
 * @SerializedName values give Gson those column names as JSON keys, while uuid and backupId have
 * no annotation and so use their field names as keys. Each new instance gets a random UUID. Gson
 * uses the no-argument constructor when deserializing, so a record read from JSON without a uuid
 * key still ends up with a fresh one.
 */
package com.galbedex.smscloudbackup.model;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class SmsRecord {
    private String uuid;
    /**
     * Null until setBackupId is called; its JSON key is backupId.
     */
    private String backupId;
    @SerializedName("thread_id")
    private int threadId;
    @SerializedName("address")
    private String address;
    @SerializedName("date")
    private long date;

    @SerializedName("date_sent")
    private long dateSent;
    @SerializedName("protocol")
    private int protocol;
    /**
     * read, seen, locked and the other flags are kept as int, matching the provider columns,
     * rather than as boolean.
     */
    @SerializedName("read")
    private int read;

    @SerializedName("status")
    private int status;
    @SerializedName("type")
    private int type;
    @SerializedName("reply_path_present")
    private int replyPathPresent;
    @SerializedName("body")
    private String body;
    @SerializedName("locked")
    private int locked;
    @SerializedName("sub_id")
    private int subId;
    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("seen")
    private int seen;

    /**
     * A fresh random id is assigned here; setUuid overwrites it when an existing id has to be
     * kept.
     */
    public SmsRecord() {
        uuid = UUID.randomUUID().toString();
    }

    public void setReplyPathPresent(int replyPathPresent) {
        this.replyPathPresent = replyPathPresent;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public String getBackupId() {
        return backupId;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public long getDateSent() {
        return dateSent;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getUuid() {
        return uuid;
    }

    public int getLocked() {
        return locked;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getRead() {
        return read;
    }

    public int getReplyPathPresent() {
        return replyPathPresent;
    }

    public int getSeen() {
        return seen;
    }

    public int getStatus() {
        return status;
    }

    public int getSubId() {
        return subId;
    }

    public int getThreadId() {
        return threadId;
    }

    public int getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBackupId(String backupId) {
        this.backupId = backupId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDateSent(long dateSent) {
        this.dateSent = dateSent;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setLocked(int locked) {
        this.locked = locked;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRead(int read) {
        this.read = read;
    }
}
