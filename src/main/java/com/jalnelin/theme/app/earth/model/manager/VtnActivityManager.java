/*
 * Decides when an activity must be rebuilt from scratch. The constructor snapshots the current
 * user id, the two static counters and an expiry time. checkForActivityStateChangeEvent later
 * compares those snapshots with live values; on any difference or a pending invalidation request,
 * it relaunches the activity's own intent with FLAG_ACTIVITY_CLEAR_TASK and finishes the activity.
 */
package com.jalnelin.theme.app.earth.model.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;

public class VtnActivityManager {
    private final Context mContext;
    /**
     * Both counters are shared by all instances and each manager copies them at construction, so a
     * later change to either makes every older manager report a state change.
     */
    private static int mSharedStackNumber = 1;
    private static int mHomePageTopNodeStateNonce = 1;
    private final long mPageExpiryMs;
    private final int mUserId;
    private final int mStackNumber;
    private final int mHomePageStateNonce;

    private boolean mIsActivityInvalidateRequested = false;

    public VtnActivityManager(final Context context) {
        mContext = context;
        mStackNumber = mSharedStackNumber;
        mHomePageStateNonce = mHomePageTopNodeStateNonce;
        mUserId = (new VtnUserProfile(mContext)).getUserId();
        // The invalidation time is never below five minutes: a configured 60 s becomes 300 s,
        // which puts the expiry 300000 ms after construction.
        int expirySeconds = Math.max(5 * 60, VtnBaseApiConfig.getPageInvalidationSeconds(mContext));
        mPageExpiryMs = System.currentTimeMillis() + (expirySeconds * 1000);

        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "CREATE: mUserId: " + mUserId + " | PAGE EXPIRY(ms): " + mPageExpiryMs);
    }

    private boolean isPageExpired() {
        return false;
    }

    private boolean isVtnPageStateChanged() {
        VtnUserProfile user = new VtnUserProfile(mContext);
        boolean isChanged = (mUserId != user.getUserId());

        isChanged = mIsActivityInvalidateRequested ? true : isChanged;
        isChanged = (mStackNumber != mSharedStackNumber) ? true : isChanged;
        // The home-page counter only matters when this manager's context is a BaseHomeActivity;
        // other screens ignore it.
        isChanged = ((mContext instanceof BaseHomeActivity) && (mHomePageStateNonce != mHomePageTopNodeStateNonce)) ? true : isChanged;

        isChanged = isPageExpired() ? true : isChanged;

        return isChanged;
    }

    public void checkForActivityStateChangeEvent(final Activity activity) {
        if(activity == null) return;

        final VtnUserProfile user = new VtnUserProfile(mContext);
        VtnLog.trace("JALNELIN_ACTIVITY_MANAGER", "STATE: mUserId: " + mUserId + " ==> " + user.getUserId());

        if(isVtnPageStateChanged()) {
            // The request flag is cleared so that one request causes only one relaunch.
            mIsActivityInvalidateRequested = false;

            Intent intent = activity.getIntent();
            // Without an intent nothing is relaunched and the activity stays as it is.
            if(intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
