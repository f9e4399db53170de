/*
 * Base for one-shot JSON API calls: a subclass calls fetchAPI with a URL, which hands mParams to
 * VtnDefaultApiParams, posts the map through a VtnStringRequest and routes the reply to onResult
 * or onError. A null body, a body that does not parse as a JSON object, and any network error all
 * go to onError.
 */
package com.jalnelin.base.v2.api.base;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class VtnBaseDataAPI {

    protected final Context mContext;
    /**
     * Request parameters posted by fetchAPI; subclasses may fill it before the call, and the
     * default parameters are added into this same map at fetch time.
     */
    protected final HashMap<String, String> mParams = new HashMap<>();

    public VtnBaseDataAPI(Context context) {
        mContext = context;
    }

    private VtnBaseDataAPI setDefaultApiParams() {
        VtnDefaultApiParams api = new VtnDefaultApiParams(mContext);
        api.addDefaultApiParams(mParams);
        return this;
    }

    /**
     * The map is not cleared, so calling fetchAPI again on the same object posts the earlier
     * entries as well.
     */
    protected final void fetchAPI(String url) {
        VtnLog.trace("VtnBaseDataAPI: url: " + url);

        // setDefaultApiParams returns this, so self.mParams below is the same map it just passed
        // to the defaults.
        VtnBaseDataAPI self = setDefaultApiParams();

        VtnStringRequest req = new VtnStringRequest(mContext, url)  {
            @Override
            protected void onServerResponse(String response) {
                if(response == null) {
                    VtnLog.trace("INVALID JSON: " + response);
                    VtnBaseDataAPI.this.onError();
                    return;
                }

                // A non-object body, for example a top-level array, throws JSONException here and
                // is reported through onError.
                try {
                    JSONObject data = new JSONObject(response);
                    VtnBaseDataAPI.this.onResult(data);
                } catch (JSONException e) {
                    VtnLog.e(e.getMessage());
                    VtnLog.trace("INVALID JSON: " + response);
                    VtnBaseDataAPI.this.onError();
                }
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                // The error may be null; its message is logged only when present, while onError
                // runs in both cases.
                if(error != null) {
                    VtnLog.trace("NETWORK ERROR: " + error.getMessage());
                }
                VtnBaseDataAPI.this.onError();
            }
        };

        req.setPostParams(self.mParams);
        req.fetch();
    }

    protected abstract void onResult(JSONObject data);
    protected abstract void onError();
}
