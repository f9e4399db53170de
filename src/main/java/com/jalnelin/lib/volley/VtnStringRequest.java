/*
 * Subclasses handle the answer; callers set the form parameters, call fetch, and may cancel the
 * latest request.
 */
package com.jalnelin.lib.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnelin.core.util.RequestQueueProvider;
import com.jalnelin.lib.VtnLog;

import java.util.HashMap;
import java.util.Map;

/**
 * One form POST on the app's shared Volley queue; the answer reaches onServerResponse, a failure
 * onServerErrorResponse, both on the main thread.
 */
public abstract class VtnStringRequest {

    private final Context mContext;
    private final String mUrl;
    /**
     * Never null: setPostParams replaces a null map with an empty one.
     */
    private HashMap<String, String> mPostParams = new HashMap<>();
    private StringRequest mRequest;

    public VtnStringRequest(Context context, String url) {
        mContext = context;
        mUrl = url;
    }

    protected abstract void onServerResponse(String response);

    protected abstract void onServerErrorResponse(VolleyError error);

    public void setPostParams(HashMap<String, String> params) {
        mPostParams = (params != null) ? params : new HashMap<>();
    }

    public void fetch() {
        VtnLog.trace("VtnStringRequest", "POST " + mUrl);
        // Copied now, so changes to the caller's map after fetch do not alter the body of this
        // request.
        final Map<String, String> params = new HashMap<>(mPostParams);
        mRequest = new StringRequest(Request.Method.POST, mUrl, this::onServerResponse, this::onServerErrorResponse) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Volley's response cache is skipped for this request.
        mRequest.setShouldCache(false);
        RequestQueueProvider.getInstance(mContext).add(mRequest);
    }

    /**
     * Drops the request under way: neither callback runs for it.
     */
    public void cancel() {
        // Only the most recent fetch is held, so a second fetch replaces mRequest and cancel then
        // stops only that one; before any fetch, cancel does nothing.
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
