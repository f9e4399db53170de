package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here): the signed-in account is the
 * Google account set on the device, or none.
 */
public final class GoogleSignIn {

    public static final String ACCOUNT_TYPE = "com.google";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return (accounts.length > 0) ? new GoogleSignInAccount(accounts[0].name) : null;
    }
}
