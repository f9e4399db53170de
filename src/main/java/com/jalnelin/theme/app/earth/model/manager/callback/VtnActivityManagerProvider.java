/*
 * Lets callers obtain the VtnActivityManager held by whatever implements this.
 */
package com.jalnelin.theme.app.earth.model.manager.callback;

import com.jalnelin.theme.app.earth.model.manager.VtnActivityManager;

public interface VtnActivityManagerProvider {
    VtnActivityManager getVtnActivityManager();
}
