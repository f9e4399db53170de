package com.jalnelin.base.v2.model.widget.data.launch;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A launch (control) screen: its nodes in the order they show.
 */
public class VtnLaunchWidget extends VtnBaseWidget {

    public VtnLaunchWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public JSONArray getScreenData() {
        return getJSONArrayDataItem("screenData");
    }
}
