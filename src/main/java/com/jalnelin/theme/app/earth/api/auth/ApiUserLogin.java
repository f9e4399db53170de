/*
 * Builds a login request from chained email and password setters stored in mParams; fetch sends it
 * to the given URL through fetchAPI.
 */
package com.jalnelin.theme.app.earth.api.auth;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class ApiUserLogin extends VtnBaseDataAPI {
	
	public ApiUserLogin(Context context) {
		super(context);
	}

	public final void fetch(String url) {
		fetchAPI(url);
	}

	public ApiUserLogin setPassword(String password) {
		mParams.put("password", password);
		return this;
	}

	public ApiUserLogin setEmail(String email) {
		mParams.put("email", email);
		return this;
	}
}
