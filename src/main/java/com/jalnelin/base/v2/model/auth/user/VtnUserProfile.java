package com.jalnelin.base.v2.model.auth.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The signed-in user and this device's ids, kept in shared preferences. A user id of 0 means
 * signed out.
 */
public class VtnUserProfile {

    private static final String PREFS = "vtn_user_profile";
    private static final String USER_ID = "user_id";
    private static final String GUEST_ID = "guest_id";
    private static final String DEVICE_ID = "device_id";
    private static final String PUSH_TOKEN = "push_notification_token";
    private static final String ADVERTISING_ID = "advertising_id";

    private final SharedPreferences mPrefs;

    public VtnUserProfile(Context context) {
        mPrefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public int getUserId() {
        return mPrefs.getInt(USER_ID, 0);
    }

    public boolean isAuth() {
        return getUserId() > 0;
    }

    public void logout() {
        mPrefs.edit().remove(USER_ID).apply();
    }

    /**
     * Stores the id of the user a login answer names; an id that is not a positive number leaves
     * the user signed out.
     */
    public void parseLoginResponse(String userId) {
        int id;
        try {
            id = Integer.parseInt(userId.trim());
        } catch (NumberFormatException | NullPointerException e) {
            id = 0;
        }
        if (id > 0) {
            mPrefs.edit().putInt(USER_ID, id).apply();
        } else {
            logout();
        }
    }

    public int getGuestId() {
        return mPrefs.getInt(GUEST_ID, 0);
    }

    public String getDeviceId() {
        return mPrefs.getString(DEVICE_ID, "");
    }

    /**
     * Makes this device's id and guest id when they are missing, then runs onReady on the main
     * thread.
     */
    public void prepareDeviceId(Runnable onReady) {
        if (getGuestId() <= 0) {
            mPrefs.edit()
                    .putString(DEVICE_ID, UUID.randomUUID().toString())
                    .putInt(GUEST_ID, 1 + new SecureRandom().nextInt(Integer.MAX_VALUE - 1))
                    .apply();
        }
        new Handler(Looper.getMainLooper()).post(onReady);
    }

    public String getPushNotificationToken() {
        return mPrefs.getString(PUSH_TOKEN, "");
    }

    public void setPushNotificationToken(String token) {
        mPrefs.edit().putString(PUSH_TOKEN, token).apply();
    }

    public String getAdvertisingId() {
        return mPrefs.getString(ADVERTISING_ID, "");
    }
}
