/*
 * Screen that takes all its behaviour from BaseControlScreenActivityImpl and adds a factory for an
 * intent whose target class is read from vtn_control_screen_activity_name.
 */
package com.jalnelin.theme.app.earth.activity;

import android.content.Context;
import android.content.Intent;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.controlscreen.BaseControlScreenActivityImpl;

public class BaseControlScreenActivity extends BaseControlScreenActivityImpl {

    /**
     * Explicit intent to the class named by a string resource, relative to the package.
     */
    public static Intent getVtnIntent(Context context) {
        Intent vtnIntent = new Intent();
        vtnIntent.setPackage(context.getPackageName());
        String vtnClassName = context.getString(R.string.vtn_control_screen_activity_name);
        // The resource holds a name relative to the package. Package p and value x.Y give class
        // p.x.Y.
        vtnIntent.setClassName(context.getPackageName(), context.getPackageName() + "." + vtnClassName);
        return vtnIntent;
    }
}
