// Stand-in for the Google Mobile Ads SDK (not runnable here): why a load failed.
package com.google.android.gms.ads;

public class LoadAdError {
    public LoadAdError(int code, String message) {
    }
}
