/*
 * Copies three label strings out of the JSON once, at construction; later changes to the object do
 * not reach the fields.
 */
package com.jalnelin.base.v2.model.node.label;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeLabel extends VtnBaseNode {

    public String ait_all_access;
    public String header_text;
    public String stream_live;

    public VtnNodeLabel(final JSONObject obj) {

        super(obj);

        getVtnLabel("playing_now");
        this.stream_live = getVtnLabel("stream_live");
        this.ait_all_access = getVtnLabel("ait_all_access");
        this.header_text = getVtnLabel("header_text");
        getVtnLabel("try_free");
    }

    /**
     * optString without a default returns "" for a missing key, so every stored label is non-null.
     */
    private String getVtnLabel(String value) {
        return getObj().optString(value);
    }
}
