/*
 * Wraps the data section's message object as VtnMessageDetailsCardData for a message detail view.
 */
package com.jalnelin.base.v2.model.widget.data.message;

import com.jalnelin.base.v2.model.data.message.VtnMessageDetailsCardData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnMessageDetailWidget extends VtnBaseWidget {

    public VtnMessageDetailWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public VtnMessageDetailsCardData getVtnMessageDetailsCardData() {
        // A missing or non-object message is replaced by an empty JSONObject, so the card data is
        // never built from null.
        JSONObject messageJSONObject = getData().optJSONObject("message");
        if(messageJSONObject == null)
            messageJSONObject = new JSONObject();

        return new VtnMessageDetailsCardData(messageJSONObject);
    }
}
