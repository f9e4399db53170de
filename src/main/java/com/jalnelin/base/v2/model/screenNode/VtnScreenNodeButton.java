package com.jalnelin.base.v2.model.screenNode;

import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;

import org.json.JSONObject;

/**
 * A button: a Data button posts to its data URL and then goes to its success URL, a Nav button goes to its node.
 */
public class VtnScreenNodeButton extends VtnScreenNode {

    public VtnScreenNodeButton(final JSONObject obj) {
        super(obj);
    }

    public String getText() {
        return getString("text");
    }

    private VtnNodeUrl getActionURL() {
        return new VtnNodeUrl(getObj().optJSONObject("actionURL"));
    }

    public boolean isActionURLTypeDataYN() {
        return "DataURL".equals(getActionURL().getType());
    }

    public boolean isActionURLTypeNavYN() {
        return getActionURL().isNavUrl();
    }

    public String getActionDataURL() {
        return isActionURLTypeDataYN() ? getObj().optJSONObject("actionURL").optString("url", "") : "";
    }

    public VtnNodeUrl getActionNavURL() {
        return getActionURL();
    }

    /**
     * Where a Data button goes once its data URL has answered.
     */
    public VtnNodeUrl getSuccessActionURL() {
        return new VtnNodeUrl(getObj().optJSONObject("successActionURL"));
    }
}
