/*
 * Wraps a user JSON object and reads profile fields from its "data" member, returning "" for any
 * field that is absent.
 */
package com.jalnelin.base.v2.model.auth.user;

import com.jalnelin.base.v2.model.utils.VtnApiKey;

import org.json.JSONObject;

public class VtnUserData extends VtnApiKey {

    private final JSONObject mObj;

    public VtnUserData(JSONObject obj) {
        mObj = obj;
    }

    public JSONObject getData() {
        JSONObject obj;

        // A null wrapper or a missing or non-object "data" both give an empty object, so the
        // getters never call optString on null.
        if(mObj != null) {
            obj = mObj.optJSONObject("data");
        }
        else {
            obj = new JSONObject();
        }

        if(obj == null) {
            obj = new JSONObject();
        }

        return obj;
    }

    public String getUserId() {
        return getData().optString("user_id", "");
    }

    public String getUserName() {
        return getData().optString("user_name", "");
    }

    public String getUserEmail() {
        return getData().optString("user_email", "");
    }

    public String getUserPhone() {
        return getData().optString("user_phone", "");
    }

}
