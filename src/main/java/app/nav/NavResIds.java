/*
 * Holds the navigation host layout's view ids as compile-time constants.
 */
package app.nav;

/**
 * View ids of the navigation host layout, pinned in res/values/public.xml.
 */
public final class NavResIds {
    public static final int nav_host_fragment = 0x7f0a00f0;
    public static final int toolbar = 0x7f0a0180;
}
