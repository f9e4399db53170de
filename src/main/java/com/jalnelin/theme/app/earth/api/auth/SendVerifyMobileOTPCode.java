/*
 * Builds a request that submits a mobile verification code with phone, dial_code and email. Each
 * chained setter fills one key in mParams, and fetch passes the URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class SendVerifyMobileOTPCode extends VtnBaseDataAPI {

    public SendVerifyMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    /**
     * The code is sent under the verification_code key.
     */
    public SendVerifyMobileOTPCode setVerificationCode(String code) {
        mParams.put("verification_code", code);
        return this;
    }

    public SendVerifyMobileOTPCode setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public SendVerifyMobileOTPCode setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    public SendVerifyMobileOTPCode setEmail(String email) {
        mParams.put("email", email);
        return this;
    }
}
