package com.galbedex.smscloudbackup;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Empty service; it has no behaviour of its own and does not allow binding.
 */
public class HeadlessSmsSendService extends Service {
    /**
     * A null binder refuses every bind request.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
