/*
 * Reads the header menu's state from the widget JSON. The unread-message and show-primary-button
 * flags come from meta and are false when absent. The primary action button comes from the
 * action_buttons object.
 */
package com.jalnelin.base.v2.model.widget.data.header;

import com.jalnelin.base.v2.model.node.button.VtnNodeActionButton;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

public class VtnHeaderMenuWidget extends VtnBaseWidget {

    public VtnHeaderMenuWidget(JSONObject widgetJSONObject) {
        super(widgetJSONObject);
    }

    public boolean hasUnreadMessage(){
        return getMeta().optBoolean("hasUnreadMessage", false);
    }

    /**
     * Shared lookup of the action_buttons object, used by getPrimaryActionButton.
     */
    private JSONObject getActionButtons() {
        return getJSONObjectDataItem("action_buttons");
    }

    public boolean canShowPrimaryButtonYN(){
        return getMeta().optBoolean("canShowPrimaryButtonYN", false);
    }

    public VtnNodeActionButton getPrimaryActionButton(){
        return new VtnNodeActionButton(getActionButtons().optJSONObject("primary"));
    }
}
