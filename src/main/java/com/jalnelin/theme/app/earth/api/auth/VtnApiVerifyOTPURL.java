/*
 * Builds an OTP verification request with email, phone, dial_code and verification_code
 * parameters. Each setter stores one key in mParams and returns this, and fetch passes the URL to
 * fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiVerifyOTPURL extends VtnBaseDataAPI {

    public VtnApiVerifyOTPURL(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiVerifyOTPURL setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiVerifyOTPURL setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public VtnApiVerifyOTPURL setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public VtnApiVerifyOTPURL setVerificationCode(String code) {
        mParams.put("verification_code", code);
        return this;
    }
}
