/*
 * Callback a host context implements to receive social login URLs from auth fragments, plus an
 * enum naming auth frames.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage.callback;

public interface VtnAuthPageCallback {

    public enum VTN_AUTH_PAGE_FRAME {
         LAUNCH_FRAME
        ,LOGIN_FRAME
        ,REGISTER_FRAME
        ,FORGOT_PASSWORD_FRAME
        ,MESSAGE_SCREEN
    }

    void googleLogin(String url);
    void facebookLogin(String urlInterface);
}
