package com.jalnelin.base.v2.model.screenNode;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

/**
 * One node of a launch screen; its type picks the subclass that reads it.
 */
public class VtnScreenNode extends VtnBaseNode {

    public VtnScreenNode(final JSONObject obj) {
        super(obj);
    }

    public String getType() {
        return getObj().optString("type", "");
    }

    protected String getString(String key) {
        return getObj().optString(key, "");
    }

    protected boolean hasString(String key) {
        return !"".equals(getString(key));
    }

    /** The text colour of a node that shows text. */
    public boolean hasFgColor() {
        return hasString("fgColor");
    }

    public String getFgColor() {
        return getString("fgColor");
    }
}
