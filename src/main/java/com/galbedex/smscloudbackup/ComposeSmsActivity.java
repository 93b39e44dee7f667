package com.galbedex.smscloudbackup;

import android.app.Activity;

/**
 * Empty activity; it has no behaviour of its own.
 */
public class ComposeSmsActivity extends Activity {
}
