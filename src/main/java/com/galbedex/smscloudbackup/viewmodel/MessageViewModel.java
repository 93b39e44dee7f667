/*
 * Stores each SmsRecord in the local record table on a new thread per call, so calls return
 * immediately and inserts may finish in any order.
 */
package com.galbedex.smscloudbackup.viewmodel;

import common.lib.viewmodel.BaseViewModel;

import com.galbedex.smscloudbackup.BaseApplication;
import com.galbedex.smscloudbackup.model.SmsRecord;

public class MessageViewModel extends BaseViewModel<SmsRecord> {

    public void saveMessage(SmsRecord item) {
        new Thread(() -> BaseApplication.getDatabase().recordDao().insertRecord(item)).start();
    }
}
