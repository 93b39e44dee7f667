/*
 * Robolectric tests for the ad jobs, driving MainNavActivity and the shared AdsFraudLimit and
 * PrefHelper state. The helpers read the outcomes: the block counts as shown only when the wrapper
 * and the container are both visible, and the banner is the first child of its container. The log
 * checks search Robolectric's captured log by tag, and stored reads a preference long under the
 * key string behind a resource id. Subclasses of MainNavActivity flip single ad checks so the
 * tests can see the order in which the checks run.
 */
package com.galbedex.smscloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import ads.base.AdResourceIds;
import app.ads.AdsHelper;
import app.ads.helper.AdsFraudLimit;
import app.ads.helper.PrefHelper;
import app.ads.helper.ResourceIds;

/**
 * J8, J12 and J13: feedback, the banner and its click limit.
 */
public class AdsJobsTest extends AppTestBase {

    /** Premium users get no ads; the check comes last. */
    public static class PremiumActivity extends MainNavActivity {
        @Override
        protected boolean isNotPremiumUser() {
            return false;
        }
    }

    /** Forced off: no other check runs. */
    public static class AdsOffActivity extends MainNavActivity {
        @Override
        protected boolean isAdsForceDisabled() {
            return true;
        }
    }

    private static boolean adBlockShown(Activity activity) {
        return activity.findViewById(R.id.adContainerWrapper).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.adContainer).getVisibility() == View.VISIBLE;
    }

    private static AdView banner(Activity activity) {
        FrameLayout container = activity.findViewById(R.id.adViewContainer);
        // Returns null when the container is missing or empty, which is how the tests tell a
        // removed banner apart from a hidden one.
        return container == null || container.getChildCount() == 0 ? null : (AdView) container.getChildAt(0);
    }

    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }

    private static long stored(int keyId) {
        Context context = RuntimeEnvironment.getApplication();
        return PrefHelper.getInstance().getLong(context.getString(keyId), 0);
    }

    @Test
    public void bannerLoadsLiveUnitOnceTheSdkIsReady() {
        MainNavActivity activity = launch();

        assertTrue(adBlockShown(activity));
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adLoading).getVisibility());
        assertTrue(logged("ActivityBaseGraphBanner", "loadBannerAdsRealUnit"));
    }

    @Test
    public void testDeviceGetsTheTestUnit() {
        // Installing a marker package in the shadow package manager before launch is what makes
        // the banner choose the test unit.
        PackageInfo marker = new PackageInfo();
        marker.packageName = "com.galbedex.this_is_test_device";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(marker);
        MainNavActivity activity = launch();

        assertTrue(logged("ActivityBaseGraphBanner", "loadBannerAdsFakeUnit"));
        assertTrue(adBlockShown(activity));
    }

    @Test
    public void failedLoadHidesTheWholeBlock() {
        MainNavActivity activity = launch();
        // Fires the banner's own failure callback with a load error, so the test needs no network.
        banner(activity).getAdListener().onAdFailedToLoad(new LoadAdError(3, "No fill"));

        assertFalse(adBlockShown(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.adContainerWrapper).getVisibility());
        // The failure removes the AdView from its container as well as hiding the wrapper.
        assertEquals(null, banner(activity));
    }

    @Test
    public void secondOpenedAdInACycleTearsTheBlockDownAndNextStartLoadsNone() {
        MainNavActivity activity = launch();
        // The first open in a cycle is allowed: the block stays and the stored click count becomes
        // 1.
        banner(activity).performClick();
        idle();
        assertTrue(adBlockShown(activity));
        assertEquals(1, stored(ResourceIds.ads_fraud_limit_click_count_key));

        // The second open trips the limit: the block comes down, one strike is stored and one
        // analytics event is logged.
        banner(activity).performClick();
        idle();
        assertFalse(adBlockShown(activity));
        assertEquals(1, stored(ResourceIds.ads_fraud_strike_count_key));
        assertTrue(logged("FirebaseAnalytics", "logEvent: HMTAdsLimit"));

        // Clearing the log first lets the absence checks below see only what the next launch
        // writes.
        ShadowLog.clear();
        // A start inside the same cycle loads no banner at all, yet it still adds a strike, taking
        // the count to 2, without a second analytics event.
        MainNavActivity next = launch();
        assertFalse(adBlockShown(next));
        assertEquals(null, banner(next));
        assertFalse(logged("ActivityBaseGraphBanner", "loadBanner"));
        assertEquals(2, stored(ResourceIds.ads_fraud_strike_count_key));
        assertFalse(logged("FirebaseAnalytics", "HMTAdsLimit"));
    }

    @Test
    public void clickLimitCycleExpiresAfterItsSecondsAndANewCycleClearsStrikes() {
        Context context = RuntimeEnvironment.getApplication();
        // Two saved clicks in one cycle make checkClick refuse and store the first strike.
        AdsFraudLimit.saveClickTime(context);
        AdsFraudLimit.saveClickTime(context);
        assertFalse(AdsFraudLimit.checkClick(context));
        assertEquals(1, stored(ResourceIds.ads_fraud_strike_count_key));

        // Click times are stored in seconds. Moving the saved time back shows the cycle still
        // blocks 5990 seconds later and has ended by 6000.
        long now = System.currentTimeMillis() / 1000;
        PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_time_key), now - 5990);
        assertFalse(AdsFraudLimit.checkClick(context));
        PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_time_key), now - 6000);
        assertTrue(AdsFraudLimit.checkClick(context));

        // The first click of a new cycle restarts the count at 1 and clears the strikes to 0.
        AdsFraudLimit.saveClickTime(context);
        assertEquals(1, stored(ResourceIds.ads_fraud_limit_click_count_key));
        assertEquals(0, stored(ResourceIds.ads_fraud_strike_count_key));
    }

    @Test
    public void checksRunInOrderForcedOffThenClickLimitThenPremium() {
        Context context = RuntimeEnvironment.getApplication();
        AdsFraudLimit.saveClickTime(context);
        AdsFraudLimit.saveClickTime(context);

        Activity off = Robolectric.buildActivity(AdsOffActivity.class).setup().get();
        idle();
        assertFalse(adBlockShown(off));
        // No strike means the click-limit check never ran once ads were forced off.
        assertEquals(0, stored(ResourceIds.ads_fraud_strike_count_key));

        Activity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        assertFalse(adBlockShown(premium));
        // One strike with the block hidden shows that the click-limit check runs before the
        // premium check.
        assertEquals(1, stored(ResourceIds.ads_fraud_strike_count_key));

        // With the count reset the click limit passes, so only the premium check is left to hide
        // the banner.
        PrefHelper.getInstance().putLong(context.getString(ResourceIds.ads_fraud_limit_click_count_key), 0);
        premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        assertFalse(adBlockShown(premium));
        assertEquals(null, banner(premium));
    }

    /**
     * The app's own resources, with the ready date, time and zone given.
     */
    private static Context readyAt(String date, String time, String zone) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        Map<Integer, String> values = Map.of(AdResourceIds.ads_ready_date, date,
                AdResourceIds.ads_ready_time, time, AdResourceIds.ads_ready_zone, zone);
        // Overriding getString swaps only the three ready keys; every other id falls through to
        // the app's real strings.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return values.containsKey(id) ? values.get(id) : base.getString(id);
            }
        };
        // The wrapper returns these resources, so code that reads the ready keys through this
        // context sees the given values.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void adsAreReadyOnlyStrictlyPastAParsableReadyMoment() {
        assertTrue(AdsHelper.shouldShowAds(RuntimeEnvironment.getApplication()));
        // A past moment counts as ready and a far-future one does not. A date or time in another
        // format also reads as not ready.
        assertTrue(AdsHelper.isAdsReady(readyAt("2021-01-01", "00:00:00", "GMT+07:00")));
        assertFalse(AdsHelper.isAdsReady(readyAt("2999-01-01", "00:00:00", "GMT+07:00")));
        assertFalse(AdsHelper.isAdsReady(readyAt("01/01/2021", "00:00", "GMT")));
    }

    @Test
    public void feedbackOpensTheStorePageOrItsWebPage() {
        MainNavActivity activity = launch();
        // Feedback first asks for confirmation, and accepting it opens the store app's page for
        // this package.
        tapMenu(activity, "Feedback");
        assertEquals("Send a feedback/give rating", confirmTitle());
        confirmOk();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.smscloudbackup", store.getDataString());

        // Only a browser is registered, and only for the https form. With checkActivities on,
        // starting the market intent throws ActivityNotFoundException, so StoreNavigator falls
        // back to the web page.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.smscloudbackup"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        tapMenu(activity, "Feedback");
        confirmOk();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }
}
