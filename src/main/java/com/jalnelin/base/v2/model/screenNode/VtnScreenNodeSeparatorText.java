package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * Text between two lines, such as "or".
 */
public class VtnScreenNodeSeparatorText extends VtnScreenNode {

    public VtnScreenNodeSeparatorText(final JSONObject obj) {
        super(obj);
    }

    public String getText() {
        return getString("text");
    }

    public boolean hasFgColor() {
        return hasString("fgColor");
    }

    public String getFgColor() {
        return getString("fgColor");
    }
}
