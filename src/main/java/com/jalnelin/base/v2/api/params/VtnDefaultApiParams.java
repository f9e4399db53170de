package com.jalnelin.base.v2.api.params;

import android.content.Context;

import com.jalnelin.base.v2.R;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;

import java.util.HashMap;

/**
 * The parameters every API call carries: app key, platform, app version, device, guest and user
 * ids (user_id is empty when signed out). A key the caller set already is never replaced.
 */
public class VtnDefaultApiParams {

    private final Context mContext;

    public VtnDefaultApiParams(Context context) {
        mContext = context;
    }

    public void addDefaultApiParams(HashMap<String, String> params) {
        VtnUserProfile user = new VtnUserProfile(mContext);
        params.putIfAbsent("app_key", mContext.getString(R.string.jalnelin_app_key));
        params.putIfAbsent("platform", "android");
        params.putIfAbsent("app_version", mContext.getString(R.string.vtn_app_version));
        params.putIfAbsent("device_id", user.getDeviceId());
        params.putIfAbsent("guest_id", String.valueOf(user.getGuestId()));
        params.putIfAbsent("user_id", user.isAuth() ? String.valueOf(user.getUserId()) : "");
    }
}
