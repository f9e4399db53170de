/*
 * Wraps a channel's EPG entry JSON as a card, overriding only the title key to epg_name.
 */
package com.jalnelin.base.v2.model.data.epg;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnChannelEpgCardData extends VtnCardData {
    public VtnChannelEpgCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "epg_name";
    }

}
