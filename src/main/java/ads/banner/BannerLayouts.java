/*
 * Holds the banner block's layout resource id as a compile-time constant.
 */
package ads.banner;

/**
 * Layout id of the banner block, pinned in res/values/public.xml.
 */
public final class BannerLayouts {
    public static final int layout_activity_base_graph_banner = 0x7f0c0040;
}
