/*
 * Forwards to AdsSdk.initialize with the context it is given.
 */
package lib.setup;

import android.content.Context;

import app.ads.sdk.AdsSdk;

public class AdsSetup {

    /**
     * Called from attachBaseContext, before the Application's onCreate.
     */
    public static void init(Context context) {
        AdsSdk.initialize(context);
    }
}
