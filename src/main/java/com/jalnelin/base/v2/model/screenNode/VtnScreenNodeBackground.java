/*
 * Reads the "color" key of a background node; hasColor is false when the key is missing or empty,
 * and getColor then returns "".
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * The screen's background colour.
 */
public class VtnScreenNodeBackground extends VtnScreenNode {

    public VtnScreenNodeBackground(final JSONObject obj) {
        super(obj);
    }

    public boolean hasColor() {
        return hasString("color");
    }

    public String getColor() {
        return getString("color");
    }
}
