/*
 * Picks one of four layouts from the LOAD_PAGE extra and turns a Google or Facebook sign-in into
 * the app's own session. Each provider method reads the account the provider already holds and
 * packs its fields as key/value pairs. It hands them to postSocialLogin, which sends them as JSON
 * to the given URL. A successful answer replaces the stored profile and closes the page, while an
 * unsuccessful answer or an error leaves the page open.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.auth.social.VtnApiSocialLogin;
import com.jalnelin.theme.app.earth.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sign-in pages: the extra LOAD_PAGE picks the callout, login, register or forgot-password
 * fragment. The page signs in with Google or Facebook for its login fragment: the provider's
 * account is posted to the form's social login URL, and the answer signs the user in as a login
 * does.
 */
public class BaseAuthActivityImpl extends BaseCompositeListActivityImpl implements VtnAuthPageCallback {

    /**
     * These are the values callers put in LOAD_PAGE. LOGIN has no branch of its own and gets the
     * default layout.
     */
    public enum PAGE_TYPE {
        LAUNCH,
        LOGIN,
        FORGOT_PASSWORD,
        REGISTER
    }

    @Override
    protected View getVtnContentView(ViewGroup parent) {
        // The extra is compared by identity below, which holds for enum constants even across
        // serialization. A missing extra is null and matches no branch.
        Object page = getIntent().getSerializableExtra("LOAD_PAGE");
        // Login is the fallback, so null, LOGIN or any value not listed shows the login form.
        int layout = R.layout.vtn_auth_login_fragment_content;
        if (page == PAGE_TYPE.LAUNCH) {
            layout = R.layout.vtn_auth_callout_fragment_content;
        } else if (page == PAGE_TYPE.REGISTER) {
            layout = R.layout.vtn_auth_register_fragment_content;
        } else if (page == PAGE_TYPE.FORGOT_PASSWORD) {
            layout = R.layout.vtn_auth_forgot_password_fragment_content;
        }
        return getLayoutInflater().inflate(layout, parent, false);
    }

    @Override
    public void googleLogin(String url) {
        // This is null when no Google account is signed in for the app, and that case is treated
        // as a cancelled sign-in.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account == null) {
            VtnLog.trace(TAG, "google sign-in cancelled");
            return;
        }
        // Fields alternate key and value. A null value, such as a missing email, leaves that key
        // out of the JSON, because JSONObject.put removes the mapping for null.
        postSocialLogin(url, "google", new String[] {"id", account.getId(), "email", account.getEmail(), "name", account.getDisplayName()});
    }

    @Override
    public void facebookLogin(String url) {
        AccessToken token = AccessToken.getCurrentAccessToken(this);
        if (token == null) {
            VtnLog.trace(TAG, "facebook sign-in cancelled");
            return;
        }
        postSocialLogin(url, "facebook", new String[] {"id", token.getUserId(), "token", token.getToken()});
    }

    private void postSocialLogin(String url, String type, String[] fields) {
        JSONObject data = new JSONObject();
        try {
            // The loop steps by two over key/value pairs, so fields must have even length or
            // fields[i + 1] runs past the end.
            for (int i = 0; i < fields.length; i += 2) {
                data.put(fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            VtnLog.e(TAG, e.getMessage());
            return;
        }
        new VtnApiSocialLogin(this) {
            @Override
            protected void onResult(JSONObject result) {
                JSONObject response = result.optJSONObject("response");
                VtnPageData pageData = new VtnPageData(response);
                // An unsuccessful answer, or one arriving with no context, is dropped without
                // feedback and the page stays open.
                if (mContext == null || !pageData.isSuccessResponse()) {
                    return;
                }
                VtnUserProfile profile = new VtnUserProfile(BaseAuthActivityImpl.this);
                // The earlier session is ended first, then the user ID from the answer's user item
                // is stored.
                profile.logout();
                profile.parseLoginResponse(new VtnUserData(pageData.getJSONObjectDataItem("user")).getUserId());
                // The sign-in page closes only after the profile is stored.
                finish();
            }

            @Override
            protected void onError() {
                // Errors are only logged, and the user stays on the page.
                VtnLog.trace(TAG, "social login failed");
            }
        }.setType(type).setData(data.toString()).fetch(url);
    }
}
