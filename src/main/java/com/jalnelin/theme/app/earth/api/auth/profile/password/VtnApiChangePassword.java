/*
 * Builds a change-password request that carries the current and new passwords in mParams; fetch
 * passes the URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth.profile.password;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiChangePassword extends VtnBaseDataAPI {

    public VtnApiChangePassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiChangePassword setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    /**
     * This setter writes new_password, whereas setPassword writes password, so the two values stay
     * under separate keys.
     */
    public VtnApiChangePassword setNewPassword(String password) {
        mParams.put("new_password", password);
        return this;
    }
}
