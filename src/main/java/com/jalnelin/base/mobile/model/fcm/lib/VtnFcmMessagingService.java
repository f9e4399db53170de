package com.jalnelin.base.mobile.model.fcm.lib;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;

/**
 * Shows each push message as a notification; its tap opens the notification handler activity
 * with the message's payload.
 */
public class VtnFcmMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        VtnFcmData data = new VtnFcmData(this);
        data.parseData(message.getData());
        data.buildNotification();
    }
}
