// Stand-in for the Google Mobile Ads SDK (not runnable here): initialize reports ready at once.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialize(context);
        listener.onInitializationComplete(new InitializationStatus());
    }

    static boolean isInitialized() {
        return initialized;
    }

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
