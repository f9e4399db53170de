/*
 * Adds nothing to VtnScreenNode; a logo node is told apart by its type alone.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * The app's logo.
 */
public class VtnScreenNodeLogo extends VtnScreenNode {

    public VtnScreenNodeLogo(final JSONObject obj) {
        super(obj);
    }
}
