/*
 * Application subclass that, when the process starts, creates the database and analytics instances
 * exposed through static getters, then initialises the ad SDK, preferences, tracker and ad click
 * limiter. The static fields stay null until onCreate has run, so callers of the getters must not
 * run before the application is created.
 */
package com.galbedex.smscloudbackup;

import app.base.BaseApplication2;
import app.ads.helper.AdsFraudLimit;
import app.ads.helper.BundleFactory;
import app.ads.helper.PrefHelper;
import app.ads.helper.PrefTracker;
import app.ads.sdk.AdsSdk;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galbedex.smscloudbackup.db.MainDatabase;

public class BaseApplication extends BaseApplication2 {

    private static MainDatabase database;
    private static FirebaseAnalytics analytics;

    public static MainDatabase getDatabase() {
        return database;
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = MainDatabase.getInstance(this);
        analytics = FirebaseAnalytics.getInstance(this);

        AdsSdk.initialize(this);

        PrefHelper.init(this, "com.example.smscloudbackup");

        PrefTracker.init(this);

        AdsFraudLimit.init()
            .setMaxClicks(2L)
            .setCycleSeconds(6000L)
            .setFraudCallback(status -> {
                // Only status 1 is logged, as a fraud_block event through the analytics instance
                // set above; every other status is ignored.
                if (status.longValue() == 1L) {
                    getAnalytics().logEvent("HMTAdsLimit", BundleFactory.createBundle("fraud_block"));
                }
            });
    }
}
