/*
 * Reads the theme's layout choices from app resources. Each static helper looks up one integer or
 * boolean resource through the given Context, so Android resource qualifiers can supply different
 * values without code changes.
 */
package com.jalnelin.theme.app.earth.config;

import android.content.Context;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.theme.app.earth.R;

public abstract class VtnAppBaseApiConfig extends VtnBaseApiConfig {

    public static int layoutHomeHeader(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_home_header);
    }

    public static int layoutDefaultHeader(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_default_header);
    }

    public static int layoutLiveVideoPage(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_live_video_page);
    }

    public static int layoutBrowsePageHeader(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_browse_page_header);
    }

    public static int layoutVideoPageHeader(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_video_page_header);
    }

    public static int layoutSupportPage(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_support_page);
    }

    public static int layoutSupportPageHeader(Context context) {
        return  context.getResources().getInteger(R.integer.vtconfig_layout_support_page_header);
    }

    /**
     * Unlike the other helpers, this reads a boolean resource rather than an integer one.
     */
    public static boolean layoutCanShowVideoDetailDescription(Context context) {
        return context.getResources().getBoolean(R.bool.vtconfig_layout_can_show_video_description);
    }

    /**
     * Subclasses can call this protected constructor, and it passes null to the base config. The
     * static helpers above need no instance at all.
     */
    protected VtnAppBaseApiConfig() {
        super(null);
    }
}
