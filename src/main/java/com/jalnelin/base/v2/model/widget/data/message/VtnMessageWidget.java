package com.jalnelin.base.v2.model.widget.data.message;

import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/**
 * A titled HTML text, such as the terms of use.
 */
public class VtnMessageWidget extends VtnBaseWidget {

    public VtnMessageWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public String getMessage() {
        return getData().optString("message", "");
    }
}
