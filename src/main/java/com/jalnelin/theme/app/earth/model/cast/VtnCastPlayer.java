/*
 * Builds the notification options for Cast media, with rewind, play/pause, forward and
 * stop-casting buttons, and tapping the notification opens the given activity. The constructor
 * ignores its context, so the static helper is simply a shortcut for building once.
 */
package com.jalnelin.theme.app.earth.model.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.ArrayList;
import java.util.List;

public class VtnCastPlayer {

    public static NotificationOptions getNotificationOptions(Context context, String targetActivityName){
        return (new VtnCastPlayer(context)).buildNotification(targetActivityName);
    }

    public VtnCastPlayer(Context context){
    }

    public NotificationOptions buildNotification(String targetActivityName) {

        List<String> buttonActions = new ArrayList<String>();
        buttonActions.add(MediaIntentReceiver.ACTION_REWIND);
        buttonActions.add(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK);
        buttonActions.add(MediaIntentReceiver.ACTION_FORWARD);
        buttonActions.add(MediaIntentReceiver.ACTION_STOP_CASTING);

        // Indices into buttonActions for the compact notification: 1 is toggle playback and 3 is
        // stop casting.
        int[] compatButtonActionsIndices = new int[]{1,3};

        // Rewind and forward each jump 30000 ms, which is 30 seconds.
        return new NotificationOptions.Builder()
                .setActions(buttonActions, compatButtonActionsIndices)
                .setSkipStepMs(30000)
                .setTargetActivityClassName(targetActivityName)
                .build();
    }
}
