package com.jalnelin.base.v2.model.node.video;

import com.jalnelin.base.v2.model.node.VtnBaseNode;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * The free-trial button of a carousel card; its action is a node.
 */
public class VtnNodeShowFreeTrailButton extends VtnBaseNode {

    public VtnNodeShowFreeTrailButton(final JSONObject obj) {
        super(obj);
    }

    public VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getObj().optJSONObject("actionURL"));
    }
}
