/*
 * Subscribes to each topic name that VtnBaseApiConfig lists for this context, then asks Firebase
 * for the current push token. When that request succeeds and the result differs from the token
 * stored in VtnUserProfile, the new token is logged and written to the profile.
 */
package com.jalnelin.base.mobile.model.fcm.lib;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.lib.VtnLog;

/**
 * Subscribes this device to the push topics of the base config and keeps its push token in the
 * user profile.
 */
public class VtnFcmUtils {

    private final Context mContext;

    public VtnFcmUtils(Context context) {
        mContext = context;
    }

    public void checkForPushNotificationTokenUpdate() {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        for (String topic : VtnBaseApiConfig.getFirebaseSubscribeTopicList(mContext)) {
            messaging.subscribeToTopic(topic);
        }
        messaging.getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                VtnUserProfile user = new VtnUserProfile(mContext);
                // String.valueOf makes a null result compare as the text "null", so the comparison
                // never throws; an unchanged token is neither logged nor written again.
                if (task.isSuccessful() && !String.valueOf(task.getResult()).equals(user.getPushNotificationToken())) {
                    VtnLog.trace("FCM TOKEN", "updated");
                    user.setPushNotificationToken(task.getResult());
                }
            }
        });
    }
}
