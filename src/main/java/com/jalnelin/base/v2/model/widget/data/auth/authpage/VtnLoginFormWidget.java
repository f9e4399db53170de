/*
 * Exposes the login form's targets from the widget JSON. The submit and social-login endpoints
 * come back as strings through getUrlOfType and default to empty. The forgot-password and register
 * links are wrapped as VtnNodeUrl objects.
 */
package com.jalnelin.base.v2.model.widget.data.auth.authpage;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnLoginFormWidget extends VtnBaseWidget {

    public VtnLoginFormWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getActionURL(){
        return getUrlOfType("actionURL", "DataURL", "");
    }

    public VtnNodeUrl getForgotPasswordPageURL(){
        return new VtnNodeUrl(getJSONObjectDataItem("forgotPasswordPageURL"));
    }

    public VtnNodeUrl getRegisterPageURL(){
        return new VtnNodeUrl(getJSONObjectDataItem("registerPageURL"));
    }

    public String getSocialLoginURL(){
        return getUrlOfType("socialLogin", "DataURL", "");
    }
}
