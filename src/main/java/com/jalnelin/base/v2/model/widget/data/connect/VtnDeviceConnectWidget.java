package com.jalnelin.base.v2.model.widget.data.connect;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * The form that connects a TV by the code it shows.
 */
public class VtnDeviceConnectWidget extends VtnBaseWidget {

    public VtnDeviceConnectWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getActionURL() {
        return getUrlOfType("actionURL", "DataURL", "");
    }
}
