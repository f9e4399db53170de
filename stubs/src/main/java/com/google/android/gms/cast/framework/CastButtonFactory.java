package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import androidx.mediarouter.app.MediaRouteButton;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): wires a
 * route button, or a menu's route item, to start a session with the receiver.
 */
public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(final Context context, MediaRouteButton button) {
        button.setOnRouteSelected(() -> CastContext.getSharedInstance(context).getSessionManager().startSession());
    }

    public static MenuItem setUpMediaRouteButton(final Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setOnMenuItemClickListener(menuItem -> {
                CastContext.getSharedInstance(context).getSessionManager().startSession();
                return true;
            });
        }
        return item;
    }
}
