/*
 * Builds a forgot-password request with email, phone and dial_code parameters. Each setter fills
 * one key in mParams and returns this for chaining, and fetch passes the URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class ApiForgotPassword extends VtnBaseDataAPI {

    public ApiForgotPassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public ApiForgotPassword setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public ApiForgotPassword setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public ApiForgotPassword setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }
}
