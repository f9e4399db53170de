package com.jalnelin.ad.tracking;

/**
 * Names shared by the VAST parsers.
 */
public final class VastConstants {

    /** VAST documents carry no XML namespace. */
    public static final String NAMESPACE = null;

    /** The media type of an ad that the IMA plugin plays, with the ad system that serves it. */
    public static final String MIME_GOOGLE_IMA = "application/vnd.jalnelin-googleima";
    public static final String PROVIDER_GOOGLE_IMA = "GoogleIMA";

    private VastConstants() {
    }
}
