/*
 * Exposes the "html" key of an HTML screen node as an unparsed string, "" when missing.
 */
package com.jalnelin.base.v2.model.screenNode;

import org.json.JSONObject;

/**
 * HTML text, its links live.
 */
public class VtnScreenNodeHtml extends VtnScreenNode {

    public VtnScreenNodeHtml(final JSONObject obj) {
        super(obj);
    }

    public String getHtml() {
        return getString("html");
    }
}
