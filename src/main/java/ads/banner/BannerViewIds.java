/*
 * Holds the ids of the four banner views as compile-time constants for findViewById lookups.
 */
package ads.banner;

/**
 * View ids of the banner block, pinned in res/values/public.xml.
 */
public final class BannerViewIds {
    public static final int adContainer = 0x7f0a0030;
    public static final int adContainerWrapper = 0x7f0a0031;
    public static final int adLoading = 0x7f0a0032;
    public static final int adViewContainer = 0x7f0a0033;
}
