package com.jalnelin.base.v2.serverconfig;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;

import org.json.JSONObject;

/**
 * The server config: where the base API config, the routing API and the home page are. It is
 * fetched from the string resource vtn_server_config_url and cached like the base API config.
 */
public abstract class VtnServerConfig extends VtnBaseConfigFetcher {

    public interface OnServerConfig {
        void onConfig(VtnServerConfig config);
    }

    private static long mExpiryMs = 0L;

    protected VtnServerConfig(Context context) {
        super(context);
    }

    @Override
    protected String getConfigKey() {
        return (mContext.getPackageName() + ".SERVER_CONFIG");
    }

    @Override
    protected String getConfigURL() {
        return mContext.getString(R.string.vtn_server_config_url);
    }

    @Override
    protected boolean isStaticCacheExpired() {
        return (mExpiryMs < System.currentTimeMillis());
    }

    @Override
    protected void onConfigReceived(JSONObject result) {
        setConfig(result);
        int expiryInSecs = getResponse(mContext).optInt("expiry_in_seconds", 900);
        mExpiryMs = System.currentTimeMillis() + (expiryInSecs * 1000L);
        onCacheConfigReady();
    }

    /**
     * Calls back whether the config came from the cache, from the server or not at all.
     */
    public static void getConfig(Context context, final OnServerConfig callback) {
        VtnServerConfig config = new VtnServerConfig(context) {
            @Override
            protected void onCacheConfigReady() {
                callback.onConfig(this);
            }

            @Override
            protected void onConfigFailed(VolleyError error) {
                VtnLog.trace("SERVER CONFIG FAILED : " + error);
                callback.onConfig(this);
            }
        };
        new VtnDefaultApiParams(context).addDefaultApiParams(config.mParams);
        config.fetchConfigFromServer(false);
    }

    private static JSONObject getResponse(Context context) {
        VtnServerConfig config = new VtnServerConfig(context) {
            @Override
            protected void onCacheConfigReady() {}

            @Override
            protected void onConfigFailed(VolleyError error) {}
        };
        JSONObject response = config.getConfig().optJSONObject("response");
        return (response != null) ? response : new JSONObject();
    }

    public static String getBaseApiURL(Context context) {
        return getResponse(context).optString("base_api_url", null);
    }

    /**
     * Null until a config is cached.
     */
    public static String getRoutingApiURL(Context context) {
        return getResponse(context).optString("routing_api_url", null);
    }

    /**
     * The cached home page URL, else the string resource vtn_home_page_url.
     */
    public static String getHomePageURL(Context context) {
        return getResponse(context).optString("home_page_url", context.getString(R.string.vtn_home_page_url));
    }
}
