/*
 * Starts the mobile ads SDK with a bare initialize call, passing no completion listener.
 */
package app.ads.sdk;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

public class AdsSdk {

    /**
     * Starts the mobile ads SDK. Banners still wait for AdsBaseActivity's own initialize callback.
     */
    public static void initialize(Context context) {
        MobileAds.initialize(context);
    }
}
