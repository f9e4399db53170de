package com.jalnelin.ad.tracking;

/**
 * What a VAST document's Ad holds: an inline ad, or a wrapper whose ad tag leads to one.
 */
public interface AdResponse {
    String getAdTagUri();

    /** True when the response names an ad tag to follow. */
    boolean validateAdTagUri();
}
