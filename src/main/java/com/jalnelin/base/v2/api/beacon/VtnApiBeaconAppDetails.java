/*
 * fetch first fills mParams through an anonymous VtnBeaconParams, whose callback copies each
 * reported key and value, and then sends the request to the given URL.
 */
package com.jalnelin.base.v2.api.beacon;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.base.v2.model.utils.VtnBeaconParams;
import com.jalnelin.lib.VtnLog;

import org.json.JSONObject;

/**
 * Posts the app, device and network details of VtnBeaconParams to the notification track URL.
 */
public class VtnApiBeaconAppDetails extends VtnBaseDataAPI {

    public VtnApiBeaconAppDetails(Context context) {
        super(context);
    }

    public void fetch(String url) {
        new VtnBeaconParams(mContext) {
            @Override
            protected void onBeaconParam(String k, String v) {
                mParams.put(k, v);
            }
        }.buildBeacons();
        // Called after buildBeacons returns, so any params that call reported are already in
        // mParams; the outcome is only logged.
        fetchAPI(url);
    }

    @Override
    protected void onResult(JSONObject data) {
        VtnLog.trace("BEACON", "sent");
    }

    @Override
    protected void onError() {
        VtnLog.trace("BEACON", "failed");
    }
}
