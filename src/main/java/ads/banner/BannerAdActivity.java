/*
 * Shows one adaptive banner ad inside a container view, loading either the test unit or the live
 * unit as the base class decides. bindViews caches the four views from the layout that getLayoutId
 * supplies. loadTestAd and loadRealAd each build a fresh AdView, make it the only child of
 * adViewContainer and start loading it. Their listeners reveal the ad block on success, and call
 * resetAds on failure or when the click limit check fails after an ad closes. resetAds destroys
 * whichever AdViews exist and hides the block, and because every view is a shared field, bindViews
 * must run before any load or reset.
 */
package ads.banner;

import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import ads.base.AdsBaseActivity;
import app.ads.helper.AdsFraudLimit;

public abstract class BannerAdActivity extends AdsBaseActivity {

    /**
     * adContainer is made visible in bindViews and is hidden and emptied by resetAds.
     */
    private RelativeLayout adContainer;
    private FrameLayout adViewContainer;
    private ProgressBar loadingProgress;

    /**
     * The outer wrapper is only made visible from an onAdLoaded callback and is hidden again by
     * resetAds.
     */
    private LinearLayout adContainerWrapper;
    /**
     * testAdView and realAdView each hold at most one AdView, replaced on every load and destroyed
     * and set to null by resetAds.
     */
    private AdView testAdView;
    private AdView realAdView;

    /**
     * The adaptive banner API takes a width in density-independent units, so the screen width in
     * pixels is divided by density; for example 1080 px at density 2.625 gives 411.43, which the
     * int cast truncates to 411. The full display width is used, not the width of the container.
     */
    private AdSize createAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void resetAds() {
        if (testAdView != null) {
            testAdView.destroy();
            testAdView = null;
        }

        if (realAdView != null) {
            realAdView.destroy();
            realAdView = null;
        }

        // The view fields are used without null checks, so bindViews must already have run or this
        // throws a NullPointerException.
        loadingProgress.setVisibility(View.GONE);
        adContainer.setVisibility(View.GONE);
        adContainerWrapper.setVisibility(View.GONE);
        adContainer.removeAllViews();
    }

    @Override
    protected void bindViews() {
        // findViewById returns null for an id that is missing from the current layout, so the
        // layout from getLayoutId must contain all four ids.
        adContainer = findViewById(BannerViewIds.adContainer);
        loadingProgress = findViewById(BannerViewIds.adLoading);
        adViewContainer = findViewById(BannerViewIds.adViewContainer);
        adContainerWrapper = findViewById(BannerViewIds.adContainerWrapper);
        // Only adContainer is shown here; the wrapper stays as the layout defines it until an ad
        // loads.
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadTestAd(AdRequest adRequest) {
        if (testAdView != null) {
            testAdView.destroy();
        }
        testAdView = new AdView(this);
        testAdView.setVisibility(View.GONE);
        testAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // With fraud protection on, closing the ad checks the click limit again, and when
                // AdsFraudLimit.checkClick returns false the whole banner is torn down.
                if (isFraudProtectionEnabled()) {
                    if (!AdsFraudLimit.checkClick(BannerAdActivity.this)) {
                        resetAds();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The view is hidden before resetAds, because resetAds destroys testAdView and
                // sets the field to null, so the field cannot be used after that call.
                super.onAdFailedToLoad(loadAdError);
                //Hide the AdView
                testAdView.setVisibility(View.GONE);
                //Hide entire AdView block
                resetAds();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // A successful load reveals the wrapper, the container and the view, and hides the
                // progress spinner.
                adContainerWrapper.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                testAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Opening the ad records a click time through AdsFraudLimit, but only when fraud
                // protection is on.
                if (isFraudProtectionEnabled()) {
                    AdsFraudLimit.saveClickTime(BannerAdActivity.this);
                }
            }
        });

        Log.d("ActivityBaseGraphBanner", "loadBannerAdsFakeUnit: " + getTestUnitId());

        // The unit id and size are set before loadAd, as the SDK requires. removeAllViews first
        // detaches whatever AdView the container held before.
        testAdView.setAdUnitId(getTestUnitId());
        adViewContainer.removeAllViews();
        adViewContainer.addView(testAdView);
        testAdView.setAdSize(createAdSize());
        testAdView.loadAd(adRequest);
    }

    @Override
    public void loadRealAd(AdRequest adRequest) {
        if (realAdView != null) {
            realAdView.destroy();
        }
        realAdView = new AdView(this);
        realAdView.setVisibility(View.GONE);
        realAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Same click limit check as in the test listener: a false result from checkClick
                // tears the banner down.
                if (isFraudProtectionEnabled()) {
                    if (!AdsFraudLimit.checkClick(BannerAdActivity.this)) {
                        resetAds();
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // The hide comes before resetAds because resetAds sets realAdView to null.
                super.onAdFailedToLoad(loadAdError);
                //Hide the AdView
                realAdView.setVisibility(View.GONE);
                //Hide entire AdView block
                resetAds();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The block is revealed only after the live ad has actually loaded, so an empty
                // placeholder is never shown.
                adContainerWrapper.setVisibility(View.VISIBLE);
                adContainer.setVisibility(View.VISIBLE);
                loadingProgress.setVisibility(View.GONE);
                realAdView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                if (isFraudProtectionEnabled()) {
                    AdsFraudLimit.saveClickTime(BannerAdActivity.this);
                }
            }
        });

        Log.d("ActivityBaseGraphBanner", "loadBannerAdsRealUnit: " + getLiveUnitId());

        realAdView.setAdUnitId(getLiveUnitId());
        // Clearing the container keeps exactly one AdView attached, whichever loader ran last.
        adViewContainer.removeAllViews();
        adViewContainer.addView(realAdView);
        realAdView.setAdSize(createAdSize());
        realAdView.loadAd(adRequest);
    }

    @Override
    protected int getLayoutId() {
        return BannerLayouts.layout_activity_base_graph_banner;
    }
}
