/*
 * Adds nothing to VtnScreenNode; a divider carries no fields of its own.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * A dividing line.
 */
public class VtnScreenNodeDivider extends VtnScreenNode {

    public VtnScreenNodeDivider(final JSONObject obj) {
        super(obj);
    }
}
