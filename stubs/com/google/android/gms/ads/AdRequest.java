// Stand-in for the Google Mobile Ads SDK (not runnable here): an ad request.
package com.google.android.gms.ads;

import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AdRequest {

    /**
     * A device is a test device when the MD5 of its ANDROID_ID is one of the configured test ids.
     */
    public boolean isTestDevice(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return false;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes());
            String hashed = String.format("%032x", new BigInteger(1, digest));
            return MobileAds.getRequestConfiguration().getTestDeviceIds().contains(hashed);
        } catch (NoSuchAlgorithmException e) {
            return false;
        }
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
