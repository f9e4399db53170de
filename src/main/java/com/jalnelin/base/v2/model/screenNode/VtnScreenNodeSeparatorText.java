package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * Text between two lines, such as "or".
 */
public class VtnScreenNodeSeparatorText extends VtnScreenNodeText {

    public VtnScreenNodeSeparatorText(final JSONObject obj) {
        super(obj);
    }
}
