/*
 * Wraps a drop-down entry's JSON as a card whose title is read under the title key.
 */
package com.jalnelin.base.v2.model.data.dropdown;

import com.jalnelin.base.v2.model.card.VtnCardData;

import org.json.JSONObject;

public class VtnDropDownData extends VtnCardData {

    public VtnDropDownData(JSONObject data) {
        super(data);
    }

    @Override
    protected String getTitleKey() {
        return "title";
    }
}
