package com.jalnelin.base.v2.api.connect;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

/**
 * Posts the code a TV shows, to connect that TV to the account.
 */
public abstract class VtnApiConnectMessage extends VtnBaseDataAPI {

    public VtnApiConnectMessage(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiConnectMessage setDisplayCode(String displayCode) {
        mParams.put("display_code", displayCode);
        return this;
    }
}
