/*
 * Builds a support-message request. Each setter stores one named parameter in the inherited
 * mParams and returns this, so calls can be chained, and fetch passes the target URL to fetchAPI.
 */
package com.jalnelin.theme.app.earth.api;

import android.content.Context;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;

public abstract class VtnApiSupportMessage extends VtnBaseDataAPI {

    public VtnApiSupportMessage(Context context) {
        super(context);
    }

    /**
     * Final, so subclasses cannot change how the URL reaches fetchAPI.
     */
    public final void fetch(String url) {
        fetchAPI(url);
    }

    public VtnApiSupportMessage setName(String name) {
        mParams.put("name", name);
        return this;
    }

    public VtnApiSupportMessage setEmail(String email) {
        mParams.put("email", email);
        return this;
    }

    public VtnApiSupportMessage setMessage(String message) {
        mParams.put("message", message);
        return this;
    }

    public VtnApiSupportMessage setSubject(String subject) {
        mParams.put("subject", subject);
        return this;
    }

    /**
     * This value goes under the url parameter key and is separate from the request URL given to
     * fetch.
     */
    public VtnApiSupportMessage setURL(String url) {
        mParams.put("url", url);
        return this;
    }
}
