/*
 * Reads the "text" key of a text node, "" when missing; VtnScreenNodeSeparatorText reuses it
 * unchanged.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * A line of text.
 */
public class VtnScreenNodeText extends VtnScreenNode {

    public VtnScreenNodeText(final JSONObject obj) {
        super(obj);
    }

    public String getText() {
        return getString("text");
    }
}
