package com.jalnelin.ad.model;

import com.jalnelin.ad.tracking.AdMetadata;
import com.jalnelin.ad.tracking.AdResponse;
import com.jalnelin.ad.tracking.VastNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An inline VAST ad: its first linear creative gives the media, duration, skip offset, click
 * through and tracking events. Times are in seconds; a skip offset "N%" is a share of the
 * duration.
 */
public class Ad extends VastNode implements AdResponse {

    private Creative linear() {
        return creatives.isEmpty() ? new Creative() : creatives.get(0);
    }

    @Override
    public String getAdTagUri() {
        return null;
    }

    @Override
    public boolean validateAdTagUri() {
        return false;
    }

    public boolean isSkipOffsetInPercent() {
        String offset = linear().skipOffset;
        return offset != null && offset.trim().endsWith("%");
    }

    public boolean isPercentSkip() {
        return isSkipOffsetInPercent();
    }

    /** The skip offset in seconds, or in percent; 0 when the ad can't be skipped. */
    public int getSkipOffset() {
        String offset = linear().skipOffset;
        if (offset == null || offset.trim().isEmpty()) {
            return 0;
        }
        try {
            if (isSkipOffsetInPercent()) {
                return (int) Double.parseDouble(offset.trim().replace("%", ""));
            }
            return toSeconds(offset);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getDuration() {
        try {
            return toSeconds(linear().duration);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** "hh:mm:ss" or "hh:mm:ss.mmm" in whole seconds. */
    private static int toSeconds(String time) {
        String[] parts = time.trim().split(":");
        int seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + (int) Double.parseDouble(part);
        }
        return seconds;
    }

    public String getClickThroughUrl() {
        return linear().clickThrough;
    }

    public List<String> getClickTrackingUrls() {
        return linear().clickTracking;
    }

    public List<String> getTrackingUrls(String event) {
        List<String> urls = linear().trackingEvents.get(event);
        return urls != null ? urls : new ArrayList<String>();
    }

    public String getMediaUrl() {
        return linear().mediaFiles.isEmpty() ? null : linear().mediaFiles.get(0)[1];
    }

    public AdMetadata getMetadata() {
        String mimeType = linear().mediaFiles.isEmpty() ? null : linear().mediaFiles.get(0)[0];
        return new AdMetadata(mimeType, adSystem);
    }
}
