// Stand-in for the Google Mobile Ads SDK (not runnable here): the status initialize reports.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
