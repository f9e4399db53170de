package com.jalnelin.base.v2.api.page;

import android.content.Context;

import com.android.volley.VolleyError;
import com.jalnelin.base.v2.api.params.VtnDefaultApiParams;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.volley.VtnStringRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the next part of a page or a grid, one request at a time. A URL whose answer has
 * arrived is not fetched again, so scrolling does not append a part twice.
 */
public abstract class GetPaginationResponse {

    private final Context mContext;
    private final Set<String> mFetchedUrls = new HashSet<>();
    private VtnStringRequest mLastRequest;

    public GetPaginationResponse(Context context) {
        mContext = context;
    }

    protected abstract void onResult(JSONObject data);

    protected abstract void onError();

    /**
     * False, and nothing is sent, while a request is under way or for a URL already fetched.
     */
    public boolean fetch(final String url) {
        if (mLastRequest != null || url == null || mFetchedUrls.contains(url)) {
            return false;
        }
        HashMap<String, String> params = new HashMap<>();
        new VtnDefaultApiParams(mContext).addDefaultApiParams(params);
        mLastRequest = new VtnStringRequest(mContext, url) {
            @Override
            protected void onServerResponse(String response) {
                mLastRequest = null;
                JSONObject data;
                try {
                    data = new JSONObject(response);
                } catch (JSONException | NullPointerException e) {
                    VtnLog.trace("GetPaginationResponse", "INVALID JSON: " + response);
                    onError();
                    return;
                }
                mFetchedUrls.add(url);
                onResult(data);
            }

            @Override
            protected void onServerErrorResponse(VolleyError error) {
                mLastRequest = null;
                onError();
            }
        };
        mLastRequest.setPostParams(params);
        mLastRequest.fetch();
        return true;
    }

    public void cancelLastRequest() {
        if (mLastRequest != null) {
            mLastRequest.cancel();
            mLastRequest = null;
        }
    }
}
