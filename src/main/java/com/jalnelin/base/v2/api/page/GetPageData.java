/*
 * Loads a page's JSON by posting parameters to a URL, but only after the base API configuration is
 * available. fetch first waits for VtnBaseApiConfig.getConfig to call back, then passes mParams to
 * the default-parameter helper, posts the map and delivers the parsed object to onResult or any
 * failure to onError. setURL and addExtraParams are builders that put entries into the same map
 * and return this, so they must be called before fetch for their values to be sent.
 */
package com.jalnelin.base.v2.api.page;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetPageData {

    private final Context mContext;
    /**
     * Package-private map shared by the builders and the request; nothing clears it, so entries
     * persist across fetch calls on the same object.
     */
    HashMap<String, String> mParams = new HashMap<String, String>();

    public GetPageData(Context context) {
        mContext = context;
    }

    protected abstract void onResult(JSONObject data);
    protected abstract void onError();
    private String TAG = "GetPageData";

    /**
     * The request is built inside the config callback; when the context is null getConfig returns
     * without calling back, so neither onResult nor onError runs.
     */
    public void fetch(String url) {
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig config) {
                VtnLog.trace(TAG, "api url: " + url);
                GetPageData.this.setDefaultApiParams();
                VtnStringRequest req = new VtnStringRequest(mContext, url) {
                    @Override
                    protected void onServerResponse(String response) {
                        if (response == null) {
                            VtnLog.trace(GetPageData.this.TAG, "INVALID JSON: " + response);
                            GetPageData.this.onError();
                            return;
                        }

                        // A body that is not a JSON object throws JSONException and goes to
                        // onError just like a null body.
                        try {
                            JSONObject data = new JSONObject(response);
                            GetPageData.this.onResult(data);
                        } catch (JSONException e) {
                            VtnLog.trace(GetPageData.this.TAG, e.getMessage());
                            VtnLog.trace(GetPageData.this.TAG, "INVALID JSON: " + response);
                            GetPageData.this.onError();
                        }
                    }

                    @Override
                    protected void onServerErrorResponse(VolleyError error) {
                        if (error != null) {
                            VtnLog.trace(GetPageData.this.TAG, "NETWORK ERROR: " + error.getMessage());
                        }
                        GetPageData.this.onError();
                    }
                };
                req.setPostParams(mParams);

                req.fetch();
            }
        });
    }

    private GetPageData setDefaultApiParams() {
        VtnDefaultApiParams api = new VtnDefaultApiParams(mContext);
        api.addDefaultApiParams(mParams);

        return this;
    }

    public GetPageData setURL(String url) {
        VtnLog.trace(TAG, "param url: " + url);
        // A null url is ignored, leaving any earlier "url" entry in place.
        if(url != null) {
            mParams.put("url", url);
        }
        return this;
    }

    /**
     * Copies each entry of extraParams, skipping pairs with a null key or value; an existing key
     * is overwritten, so {"page":"2"} added after {"page":"1"} sends page=2.
     */
    public GetPageData addExtraParams(HashMap<String, String> extraParams) {
        if(extraParams != null) {
            Set<String> keys = extraParams.keySet();
            for (String key : keys) {
                String value = extraParams.get(key);
                VtnLog.trace("addExtraParams: " + key + " : " + value);
                if((value != null) && (key != null)) {
                    mParams.put(key, value);
                }
            }
        }
        return this;
    }
}
