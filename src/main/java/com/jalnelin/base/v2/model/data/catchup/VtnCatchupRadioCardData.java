package com.jalnelin.base.v2.model.data.catchup;

import org.json.JSONObject;

/**
 * A catch-up card of a radio programme (type CatchupRadioCard).
 */
public class VtnCatchupRadioCardData extends VtnCatchupVideoCardData {

    public VtnCatchupRadioCardData(JSONObject data) {
        super(data);
    }
}
