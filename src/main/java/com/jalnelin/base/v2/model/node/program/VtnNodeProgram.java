/*
 * Reads one program entry. A missing name or start gives "" and a missing active flag gives false,
 * so callers never see null.
 */
package com.jalnelin.base.v2.model.node.program;

import com.jalnelin.base.v2.model.node.VtnBaseNode;

import org.json.JSONObject;

public class VtnNodeProgram extends VtnBaseNode {

    public VtnNodeProgram(final JSONObject obj) {
        super(obj);
    }

    public String getName() {

        return getObj().optString("name", "");
    }

    public String getStart() {

        return getObj().optString("start", "");
    }

    public boolean isActive() {

        return getObj().optBoolean("active", false);
    }
}
