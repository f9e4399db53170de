/*
 * Subclasses supply the key, the URL and the expiry test, and they handle the outcomes.
 * fetchConfigFromServer chooses between the cache and the network and calls one of
 * onCacheConfigReady, onConfigReceived or onConfigFailed. Storing a received config is left to
 * onConfigReceived through setConfig, so nothing is cached unless the subclass does that.
 */
package com.jalnelin.lib.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a config from the server and keeps it in shared preferences under getConfigKey(), so
 * every instance with the same key reads the same config. A cached config that has not expired
 * answers from the cache; otherwise mParams are posted to getConfigURL().
 */
public abstract class VtnBaseConfigFetcher {

    /**
     * One preferences file is shared by all fetchers; the keys from getConfigKey keep their
     * configs apart.
     */
    private static final String PREFS = "vtn_config";

    protected final Context mContext;
    protected final HashMap<String, String> mParams = new HashMap<>();

    protected VtnBaseConfigFetcher(Context context) {
        mContext = context;
    }

    protected abstract String getConfigKey();

    protected abstract String getConfigURL();

    protected abstract boolean isStaticCacheExpired();

    protected void logStaticCacheAvail() {
        VtnLog.trace("CONFIG CACHE AVAILABLE : " + getConfigKey());
    }

    protected void logUpdatingServerConfig() {
        VtnLog.trace("UPDATING CONFIG : " + getConfigKey());
    }

    protected void logServerConfigReceived() {
        VtnLog.trace("CONFIG RECEIVED : " + getConfigKey());
    }

    protected abstract void onCacheConfigReady();

    protected abstract void onConfigReceived(JSONObject result);

    protected abstract void onConfigFailed(VolleyError error);

    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected void setConfig(JSONObject config) {
        // String.valueOf stores a null config as the text "null", which getConfig cannot parse and
        // so reads as an empty object; apply writes in the background.
        getPrefs().edit().putString(getConfigKey(), String.valueOf(config)).apply();
    }

    /**
     * The cached config, or an empty object when none is cached or it does not parse.
     */
    public JSONObject getConfig() {
        String config = getPrefs().getString(getConfigKey(), null);
        if (config != null) {
            try {
                return new JSONObject(config);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    private boolean hasConfig() {
        return getPrefs().contains(getConfigKey());
    }

    public void fetchConfigFromServer(boolean force) {
        // The cache answers only when force is false, a config is stored and the subclass says it
        // has not expired; force true always goes to the network.
        if (!force && hasConfig() && !isStaticCacheExpired()) {
            logStaticCacheAvail();
            onCacheConfigReady();
            return;
        }
        logUpdatingServerConfig();
        VtnStringRequest request = new VtnStringRequest(mContext, getConfigURL()) {
            @Override
            protected void onServerResponse(String response) {
                JSONObject result;
                try {
                    // NullPointerException is caught too, so a null response body is reported
                    // through onConfigFailed in the same way as malformed JSON.
                    result = new JSONObject(response);
                } catch (JSONException | NullPointerException e) {
                    onConfigFailed(new VolleyError(e));
                    return;
                }
                logServerConfigReceived();
                onConfigReceived(result);
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                onConfigFailed(error);
            }
        };
        // mParams is read here, so parameters must be added before this call; VtnStringRequest
        // copies them when it fetches.
        request.setPostParams(mParams);
        request.fetch();
    }
}
