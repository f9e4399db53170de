/*
 * Builds a registration request. Chained setters fill name, password, email, phone, dial_code and
 * verification_code in mParams, and fetch passes the target URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class ApiUserRegister extends VtnBaseDataAPI {
	
	public ApiUserRegister(Context context) {
		super(context);
	}

	public final void fetch(String url) {
		fetchAPI(url);
	}

    public ApiUserRegister setName(String name) {
        mParams.put("name", name);
        return this;
    }

	public ApiUserRegister setPassword(String password) {
		mParams.put("password", password);
		return this;
	}

	public ApiUserRegister setEmail(String email) {
		mParams.put("email", email);
		return this;
	}

    public ApiUserRegister setPhone(String phone) {
        mParams.put("phone", phone);
        return this;
    }

    public ApiUserRegister setDialCode(String dial_code) {
        mParams.put("dial_code", dial_code);
        return this;
    }

    /**
     * The parameter key is verification_code, not the method's argument name.
     */
    public ApiUserRegister setVerificationCode(String code) {
        mParams.put("verification_code", code);
        return this;
    }

}
