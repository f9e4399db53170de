/*
 * Builds a social-login request on the inherited base data API. setType and setData put "type" and
 * "data" into the inherited parameter map, and fetch then hands the URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth.social;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiSocialLogin extends VtnBaseDataAPI {

    public VtnApiSocialLogin(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        this.fetchAPI(url);
    }

    public VtnApiSocialLogin setType(String type) {
        mParams.put("type", type);
        return this;
    }

    public VtnApiSocialLogin setData(String data) {
        mParams.put("data", data);
        return this;
    }
}
