/*
 * Gives a profile view the user record as VtnUserData and the change-password endpoint as a
 * string, both taken from the widget JSON.
 */
package com.jalnelin.base.v2.model.widget.data.auth.profile;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnUserProfileWidget extends VtnBaseWidget {

    public VtnUserProfileWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public VtnUserData getVtnUserData() {
        JSONObject userJSONObject = getJSONObjectDataItem("user");
        // When there is no user object, an empty JSONObject is used instead, so VtnUserData is
        // never built from null.
        if(userJSONObject == null)
            userJSONObject = new JSONObject();

        return new VtnUserData(userJSONObject);
    }

    public String getChangePasswordURL(){
        return getUrlOfType("changePasswordURL", "DataURL", "");
    }
}
