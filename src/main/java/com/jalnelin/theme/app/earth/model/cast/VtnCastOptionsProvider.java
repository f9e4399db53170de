/*
 * Supplies the Cast framework's options: the receiver application id, plus media options whose
 * notification and expanded controller both point at the activity a subclass names. A subclass
 * only implements getVtnCastExpandableActivityName, which is called twice per options build.
 */
package com.jalnelin.theme.app.earth.model.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;

import java.util.List;

public abstract class VtnCastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context ctxt) {
        CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(VtnCastPlayer.getNotificationOptions(ctxt, getVtnCastExpandableActivityName()))
                .setExpandedControllerActivityClassName(getVtnCastExpandableActivityName())
                .build();


        return new CastOptions.Builder()
                .setReceiverApplicationId("CAST_RECEIVER_APP_ID")
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means there are no session providers beyond the default Cast one.
        return null;
    }

    protected abstract String getVtnCastExpandableActivityName();
}
