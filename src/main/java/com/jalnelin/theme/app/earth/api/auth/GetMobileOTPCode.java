/*
 * Builds a request for a mobile one-time code. Chained setters put phone, dial_code, name,
 * password and email into mParams, and each returns this. The final fetch hands the URL to
 * fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class GetMobileOTPCode extends VtnBaseDataAPI {

    public GetMobileOTPCode(Context context) {
        super(context);
    }

    public final void fetch(String url) {
        fetchAPI(url);
    }

    public GetMobileOTPCode setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public GetMobileOTPCode setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    /**
     * Registration-style fields travel with the phone data in the same parameter set.
     */
    public GetMobileOTPCode setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public GetMobileOTPCode setPassword(String password) {
        mParams.put("password", password);
        return this;
    }

    public GetMobileOTPCode setEmail(String email) {
        mParams.put("email", email);
        return this;
    }
}
