package com.jalnelin.theme.app.earth.api;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiConsumeAction extends VtnBaseDataAPI {
	
	public VtnApiConsumeAction(Context context) {
		super(context);
	}

	/**
	 * Final, so subclasses cannot alter how the URL reaches fetchAPI.
	 */
	public final void fetch(String url) {
		fetchAPI(url);
	}

}
