package com.jalnelin.ad.tracking;

/**
 * The media type of an ad's media file and the ad system that serves it.
 */
public class AdMetadata {

    private final String mimeType;
    private final String provider;

    public AdMetadata(String mimeType, String provider) {
        this.mimeType = mimeType;
        this.provider = provider;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getProvider() {
        return provider;
    }
}
