/*
 * Fetches and caches the base API configuration, a JSON object whose "response" member maps names
 * to page URLs, cache lifetimes and push topics. getConfig chains two steps: it waits for
 * VtnServerConfig, then builds an instance that adds the default parameters and calls
 * fetchConfigFromServer. That instance goes to the caller's callback on a cache hit, a server
 * reply or a failed fetch. The cache lifetime is one static timestamp, set when a server reply
 * arrives and checked through isStaticCacheExpired. The static getters read the stored config
 * through a throwaway instance and fall back to defaults when a key is missing.
 */
package com.jalnelin.base.v2.config;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.config.VtnBaseConfigFetcher;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class VtnBaseApiConfig extends VtnBaseConfigFetcher {

    public interface OnBaseApiConfig {
        void onConfig(VtnBaseApiConfig config);
    }

    /**
     * Expiry time in epoch milliseconds, shared by every instance; while it is 0
     * isStaticCacheExpired reports true.
     */
    private static long mExpiryMs = 0L;

    protected VtnBaseApiConfig(Context context) {
        super(context);
    }

    @Override
    protected String getConfigKey() {
        // For a package named com.example.app the key is "com.example.app.BASE_API_CONFIG".
        return (mContext.getPackageName() + ".BASE_API_CONFIG");
    }

    @Override
    protected String getConfigURL() {
        return VtnServerConfig.getBaseApiURL(mContext);
    }

    @Override
    protected boolean isStaticCacheExpired() {
        return (mExpiryMs < System.currentTimeMillis());
    }

    @Override
    protected void logStaticCacheAvail() {
        VtnLog.trace("CONFIG CACHE AVAILABLE : " + getConfigKey());
    }

    @Override
    protected void logUpdatingServerConfig() {
        VtnLog.trace("UPDATING CONFIG : " + getConfigKey());
    }

    @Override
    protected void logServerConfigReceived() {
        VtnLog.trace("CONFIG RECEIVED : " + getConfigKey());
    }

    @Override
    protected void onCacheConfigReady() {
        onReady();
    }

    @Override
    protected void onConfigReceived(JSONObject result) {
        // setConfig runs first because the expiry lookup below reads through getConfigResponse on
        // a new instance rather than from result.
        setConfig(result);

        final int minConfigExpiryInSecs = 300; // 5 mins
        final int maxConfigExpiryInSecs = (60 * 60); // 1 hr MAX

        int newExpiryInSec = getExpiryInSecs(mContext);
        // Clamps the server value to 300..3600 seconds: 900 (the default when the key is absent)
        // stays 900, 60 becomes 300 and 7200 becomes 3600.
        int expiryInSecs = Math.max(minConfigExpiryInSecs, Math.min(maxConfigExpiryInSecs, newExpiryInSec));

        VtnLog.trace(getConfigKey() + " CACHE WILL EXPIRY IN " + String.valueOf(expiryInSecs) + " SECS");
        // The product is at most 3,600,000, so the int multiplication cannot overflow.
        mExpiryMs = System.currentTimeMillis() + (expiryInSecs * 1000);

        onReady();
    }

    @Override
    protected void onConfigFailed(VolleyError error) {}

    protected abstract void onReady();

    private static VtnBaseApiConfig getInstance(Context context) {
        // The no-op onReady suits its only use, reading the stored config in getConfigResponse.
        VtnBaseApiConfig baseApiConfig = new VtnBaseApiConfig(context) {
            @Override
            protected void onReady() {}
        };
        return baseApiConfig;
    }

    public static final void getConfig(Context context, OnBaseApiConfig callback) {
        VtnServerConfig.getConfig(context, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig config) {
                Context mContext = context;

                // A null context stops the chain here, so the caller's callback is never invoked.
                if(mContext == null) {
                    return;
                }

                final VtnBaseApiConfig.OnBaseApiConfig mCallback = callback;

                // onReady is reached from both onCacheConfigReady and onConfigReceived, and
                // onConfigFailed also calls back, so the callback receives this instance in each
                // of those cases.
                final VtnBaseApiConfig apiConfig = new VtnBaseApiConfig(mContext) {
                    @Override
                    protected void onReady() {
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }

                    @Override
                    protected void onConfigFailed(VolleyError e) {
                        super.onConfigFailed(e);
                        if (mCallback != null) {
                            mCallback.onConfig(this);
                        }
                    }
                };

                VtnDefaultApiParams api = new VtnDefaultApiParams(mContext);
                // The defaults go into mParams, inherited from the fetcher base class, before the
                // server fetch starts.
                api.addDefaultApiParams(apiConfig.mParams);
                apiConfig.fetchConfigFromServer(false);
            }
        });
    }

    protected static JSONObject getConfigResponse(Context context) {
        VtnBaseApiConfig obj = VtnBaseApiConfig.getInstance(context);
        JSONObject conf = obj.getConfig();
        // A config without a "response" object yields an empty one, so every getter falls back to
        // its default instead of failing.
        JSONObject response = conf.optJSONObject("response");
        if(response == null) {
            response = new JSONObject();
        }
        return response;
    }

    private static int getExpiryInSecs(Context context) {
        int expiry = getConfigResponse(context).optInt("expiry_in_seconds", 900);
        return expiry;
    }

    private static String getPageUrlByName(Context context, String name) {
        JSONObject response = getConfigResponse(context);
        // optString returns "" when the name is absent, so callers get an empty string rather than
        // null.
        return response.optString(name);
    }

    public static String getSearchURL(Context context) {
        return getPageUrlByName(context, "search_page");
    }

    public static String getHeaderMenuURL(Context context) {
        return getPageUrlByName(context, "header");
    }

    public static String getFooterMenuURL(Context context) {
        return getPageUrlByName(context, "footer_menu");
    }

    public static String getNavBarURL(Context context) {
        return getPageUrlByName(context, "side_bar");
    }

    public static String getNotificationTrackURL(Context context) {
        return getPageUrlByName(context, "notification_track_url");
    }

    public static String getProfileURL(Context context) {
        return getPageUrlByName(context, "profile");
    }

    public static String getFacebookAppId(Context context) {
        // These two values come from app string resources, not from the server config.
        return context.getString(R.string.facebook_app_id);
    }

    public static String getGmailReqToken(Context context) {
        return context.getString(R.string.gmail_request_token);
    }

    /**
     * Starts from two fixed topics and adds any listed in firebase_subscribe_topics; the set drops
     * duplicates, so a server list that repeats "ott-all-users" still yields one entry.
     */
    public static Set<String> getFirebaseSubscribeTopicList(Context context) {
        Set<String> topicSet = new HashSet<>();
        topicSet.add("ott-all-users");
        topicSet.add("ott-android-users");

        JSONObject response = getConfigResponse(context);
        JSONArray result = response.optJSONArray("firebase_subscribe_topics");
        if(result != null) {
            for(int i = 0; i < result.length(); ++i) {
                String topic = result.optString(i);
                topicSet.add(topic);
            }
        }
        return topicSet;
    }

    public static int getPageInvalidationSeconds(Context context) {
        // Falls back to 600 seconds when the config has no page_invalidation value.
        int expiry = getConfigResponse(context).optInt("page_invalidation", 600);
        return expiry;
    }

}
