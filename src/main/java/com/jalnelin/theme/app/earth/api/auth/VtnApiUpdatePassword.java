/*
 * Builds a password-update request. Chained setters put email, phone, dial_code,
 * verification_code, verification_id and the new password into mParams, and fetch passes the URL
 * to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiUpdatePassword extends VtnBaseDataAPI {

    public VtnApiUpdatePassword(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiUpdatePassword setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiUpdatePassword setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiUpdatePassword setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public VtnApiUpdatePassword setVerificationCode(String code) {
        mParams.put("verification_code", code);
        return this;
    }

    /**
     * This is the only builder here with a verification_id key, so it must be set separately from
     * verification_code.
     */
    public VtnApiUpdatePassword setVerificationId(String verification_id) {
        mParams.put("verification_id", verification_id);
        return this;
    }

    public VtnApiUpdatePassword setPassword(String password) {
        mParams.put("password", password);
        return this;
    }
}
