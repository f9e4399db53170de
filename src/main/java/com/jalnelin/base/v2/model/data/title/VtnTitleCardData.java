package com.jalnelin.base.v2.model.data.title;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

/**
 * A section heading among the cards of a list (type Title).
 */
public class VtnTitleCardData extends VtnCardData {

    public VtnTitleCardData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }
}
