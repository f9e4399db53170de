/*
 * Receives the user data that VtnUserProfileFetcher parses from a profile response.
 */
package com.jalnelin.theme.app.earth.model.auth.profile.utils.callback;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;

public interface VtnUserProfileFetcherCallback {
    public void OnUserProfileData(VtnUserData vtnUserData);
}
