/*
 * Wraps a button's JSON, exposing its label and its "url" child. A missing label reads as "" and a
 * missing "url" as an empty VtnNodeUrl.
 */
package com.jalnelin.base.v2.model.node.button;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

public class VtnNodeActionButton extends VtnBaseNode {

    public VtnNodeActionButton(final JSONObject obj) {
        super(obj);
    }

    public boolean isNavUrlButton() {

        // True only when the child's type is "NavURL" and its "url" is non-empty.
        return ( !"".equals(getNavURL().getNavURL()) );
    }

    public VtnNodeUrl getNavURL() {

        return new VtnNodeUrl(getJSONObject(getObj(), "url"));
    }

    public String getLabel() {

        return getObj().optString("label", "");
    }
}
