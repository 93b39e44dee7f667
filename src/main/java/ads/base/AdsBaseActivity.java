/*
 * Decides in onCreate whether ads may be shown at all. If they may, it initializes the Mobile Ads
 * SDK and, once the SDK reports ready, builds a request and routes it to loadTestAd or loadRealAd.
 * Subclasses supply the two load methods and may override bindViews, resetAds, the unit id getters
 * and the switch methods, which default to off. The order is fixed: bindViews, then canShowAds,
 * then either initAdSdk with its asynchronous callback through onAdSdkReady to requestAds, or
 * resetAds directly.
 */
package ads.base;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import app.ads.helper.AdsFraudLimit;
import app.nav.BaseNavActivity;
import app.ads.AdsHelper;

public abstract class AdsBaseActivity extends BaseNavActivity {

    /**
     * Matching live and test ids only produce log warnings; initialization continues either way.
     * When useTestAds is true, a toast is shown and AdsHelper.initTestDevice runs before the SDK
     * starts.
     */
    private void initAdSdk() {
        if (getString(AdResourceIds.live_admob_application_id).equals(getString(AdResourceIds.test_admob_application_id))) {
            Log.e("ActivityBaseGraphAds", "initAdSDK: ==============================================");
            Log.e("ActivityBaseGraphAds", "initAdSDK: Remember to override @string/live_admob_application_id at production ads!!!!!!");
            Log.e("ActivityBaseGraphAds", "initAdSDK: ==============================================");
        }

        if (getLiveUnitId().equals(getTestUnitId())) {
            Log.e("ActivityBaseGraphAds", "initAdSDK: ==============================================");
            Log.e("ActivityBaseGraphAds", "initAdSDK: Remember to override @string/live_admob_unit_id at production ads!!!!!!");
            Log.e("ActivityBaseGraphAds", "initAdSDK: ==============================================");
        }

        if (useTestAds()) {
            Toast.makeText(this, "TEST_ADS_WITH_REAL_ID ENABLED", Toast.LENGTH_LONG).show();
            AdsHelper.initTestDevice(this);
        }

        // MobileAds.initialize finishes asynchronously, and the status passed to the callback is
        // ignored, so ads are requested whatever that status says.
        MobileAds.initialize(this, status -> onAdSdkInitialized(status));
    }

    private void onAdSdkInitialized(InitializationStatus status) {
        // Load ads after AdSDK initialized
        onAdSdkReady();
    }

    /**
     * useTestAds true always leads to the real unit. Otherwise, a device recognised as a test
     * device gets the test unit; for example, with both switches off and adRequest.isTestDevice
     * returning true, loadTestAd runs.
     */
    private void loadAdWithRequest(AdRequest request) {
        if (useTestAds()) {
            loadRealAd(request);

        } else {
            if (isTestDevice(request)) {
                Log.d("Ads", "This is test device");
                loadTestAd(request);
            } else {
                loadRealAd(request);
            }
        }
    }

    /**
     * The checks run in order and the first failing one returns false. The click limit is only
     * checked when fraud protection is enabled.
     */
    private boolean canShowAds() {
        if (isAdsForceDisabled()) {
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: forceNotLoadAds!!!!!!");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            return false;
        }

        if (isFraudProtectionEnabled()) {
            if (!AdsFraudLimit.checkClick(this)) {
                return false;
            }
        }

        if (!AdsHelper.shouldShowAds(this)) {
            // The three strings are joined by single spaces; date "A", time "B" and zone "C" give
            // "A B C".
            String readyTime = String.format("%s %s %s",
                    getString(AdResourceIds.ads_ready_date),
                    getString(AdResourceIds.ads_ready_time),
                    getString(AdResourceIds.ads_ready_zone));

            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: Not ready to serve ads!!!!!!");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: Wait to " + readyTime);
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            return false;
        }

        // isNotPremiumUser defaults to true, so this check passes unless a subclass overrides it
        // to return false.
        if (!isNotPremiumUser()) {
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: User is premium, not load ads!!!!!!");
            Log.e("ActivityBaseGraphAds", "loadPersonalizedAds: ==============================================");
            return false;
        }

        return true;
    }

    /**
     * The same request object is passed both to isTestDevice and to the chosen load method.
     * Subclasses can override this to build a different request.
     */
    protected AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    protected abstract void loadTestAd(AdRequest adRequest);

    protected String getTestUnitId() {
        return getString(AdResourceIds.test_admob_unit_id);
    }

    protected String getLiveUnitId() {
        return getString(AdResourceIds.live_admob_unit_id);
    }

    protected abstract void loadRealAd(AdRequest adRequest);

    /**
     * Each call builds a new request, so a subclass can call this again to reload.
     */
    protected void requestAds() {
        AdRequest adRequest = createAdRequest();
        loadAdWithRequest(adRequest);
    }

    /**
     * Called from the SDK callback; an override that skips super stops the automatic first load.
     */
    protected void onAdSdkReady() {
        requestAds();
    }

    /**
     * Does nothing by default; onCreate calls it when ads are refused.
     */
    protected void resetAds() {
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();

        if (canShowAds()) {
            // Init AdSdk
            initAdSdk();

        } else {
            resetAds();
        }
    }

    protected void bindViews() {

    }

    /**
     * Returns true if either AdsHelper's package manager check or the SDK's own test device check
     * for this request says so.
     */
    protected boolean isTestDevice(AdRequest adRequest) {
        return AdsHelper.isTestDevice(getPackageManager()) || adRequest.isTestDevice(this);
    }

    protected boolean isNotPremiumUser() {
        return true;
    }

    /**
     * @return whether the real ad unit is loaded in test mode
     */
    protected boolean isTestAdsEnabled() {
        return false;
    }

    /**
     * @return whether ads loading is blocked entirely
     */
    protected boolean isAdsForceDisabled() {
        return false;
    }

    /**
     * @return whether the click limit is checked before ads are loaded or kept
     */
    protected boolean isFraudProtectionEnabled() {
        return false;
    }

    /**
     * Logs its warning on every call while isTestAdsEnabled is true. initAdSdk and
     * loadAdWithRequest each call this once, so the warning appears twice per load.
     */
    protected boolean useTestAds() {
        if (isTestAdsEnabled()) {
            Log.e("ActivityBaseGraphAds", "testAdsWithRealId: ==============================================");
            Log.e("ActivityBaseGraphAds", "testAdsWithRealId: Remember to turn on test ads on networks!!!!!!");
            Log.e("ActivityBaseGraphAds", "testAdsWithRealId: ==============================================");
        }
        return isTestAdsEnabled() || AdsHelper.isForceRealAdsTestDevice(getPackageManager());
    }
}
