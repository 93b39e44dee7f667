// Stand-in for the Google Mobile Ads SDK (not runnable here): a banner view that loads a blank
// (grey) ad of its AdSize.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * loadAd reports loaded on the main thread once the SDK is initialized and the unit id and size
 * are set, else failed. A click on the banner reports clicked, opened, then closed, as when the
 * user opens the ad and comes back.
 */
public class AdView extends View {
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private AdSize adSize;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    public void loadAd(AdRequest request) {
        handler.post(() -> {
            if (!MobileAds.isInitialized()) {
                adListener.onAdFailedToLoad(new LoadAdError(0, "The SDK is not initialized"));
            } else if (adUnitId == null || adUnitId.isEmpty() || adSize == null) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid ad request"));
            } else {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(resolveSize(adSize.getWidthInPixels(getContext()), widthMeasureSpec),
                    resolveSize(adSize.getHeightInPixels(getContext()), heightMeasureSpec));
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }
}
