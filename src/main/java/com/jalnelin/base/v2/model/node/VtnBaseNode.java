package com.jalnelin.base.v2.model.node;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

/**
 * A null source becomes an empty object, so getters return their defaults.
 */
abstract public class VtnBaseNode extends VtnApiKey {

    private final JSONObject mObj;

    public VtnBaseNode(final JSONObject obj) {

        mObj = ( obj != null ) ? obj : new JSONObject();
    }

    final protected JSONObject getObj() {
        return mObj;
    }

    /**
     * Returns the child object under the key, or an empty object when it is missing or not an
     * object.
     */
    final protected JSONObject getJSONObject(JSONObject obj, String key) {

        JSONObject data = null;

        if(obj == null) data = new JSONObject();

        if(key != null) data = obj.optJSONObject(key);

        return ( obj == null || data == null ) ? new JSONObject() : data;
    }
}
