/*
 * Base activity that creates its activity manager in onCreate. On each resume it finishes itself
 * for signed-out users when a subclass opts in; otherwise it hands the resume to the manager to
 * detect a state change.
 */
package com.jalnelin.theme.app.earth.topnode.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.theme.app.earth.model.manager.VtnActivityManager;
import com.jalnelin.theme.app.earth.model.manager.callback.VtnActivityManagerProvider;

public abstract class VtnBaseAppCompatActivity extends AppCompatActivity implements VtnActivityManagerProvider {
    protected VtnActivityManager mVtnActivityManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVtnActivityManager = new VtnActivityManager(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The auth check comes before the manager call, so a finishing activity returns without
        // reporting a state change.
        if (this.setThisVtnActivityOnlyForAuthUser()) {
            VtnUserProfile vtnUserProfile = new VtnUserProfile(this);
            if (vtnUserProfile.isAuth() == false) {
                finish();
                return;
            }
        }

        if (mVtnActivityManager != null) {
            mVtnActivityManager.checkForActivityStateChangeEvent(this);
        }
    }

    @Override
    public VtnActivityManager getVtnActivityManager() {
        return mVtnActivityManager;
    }

    /**
     * Subclasses override this to return true when the screen needs an authenticated user.
     */
    protected boolean setThisVtnActivityOnlyForAuthUser() {
        return false;
    }
}
