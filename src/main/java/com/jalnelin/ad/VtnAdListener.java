package com.jalnelin.ad;

/**
 * Told of the ads the player shows: each ad event ("ad_start", "ad_skip", …) and each ad error.
 */
public interface VtnAdListener {
    void onVtnAdEvent(String event);

    void onVtnAdError();
}
