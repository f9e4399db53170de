/*
 * Supplies the support form's submit endpoint, via getUrlOfType with an empty default, and the
 * user_details object wrapped as VtnUserData.
 */
package com.jalnelin.base.v2.model.widget.data.support;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnSupportFormWidget extends VtnBaseWidget {

    public VtnSupportFormWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getActionURL(){
        return getUrlOfType("actionURL", "DataURL", "");
    }

    public VtnUserData getUserDetail() {
        return new VtnUserData(getJSONObjectDataItem("user_details"));
    }
}
