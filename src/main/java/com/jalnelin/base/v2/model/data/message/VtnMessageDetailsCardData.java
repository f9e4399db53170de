package com.jalnelin.base.v2.model.data.message;

import org.json.JSONObject;

/**
 * A message in full, as the message detail page shows it (type MessageDetailsCard).
 */
public class VtnMessageDetailsCardData extends VtnMessageCardData {

    public VtnMessageDetailsCardData(JSONObject data) {
        super(data);
    }
}
