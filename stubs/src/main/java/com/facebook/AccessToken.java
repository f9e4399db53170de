package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for the Facebook SDK's access token (a sign-in service, not rebuilt here): the token of
 * the Facebook account set on the device, or none.
 */
public final class AccessToken {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    private final String userId;

    private AccessToken(String userId) {
        this.userId = userId;
    }

    public static AccessToken getCurrentAccessToken(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return (accounts.length > 0) ? new AccessToken(accounts[0].name) : null;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return "token-" + userId;
    }
}
