/*
 * Message list screen on the linear list activity that returns true from
 * setThisVtnActivityOnlyForAuthUser.
 */
package com.jalnelin.theme.app.earth.model.message.list;

import com.jalnelin.theme.app.earth.model.layout.linearList.activity.BaseLinearListActivityImpl;

public class BaseMessageActivityImpl extends BaseLinearListActivityImpl {
    @Override
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return true;
    }
}
