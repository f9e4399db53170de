package com.jalnelin.ad.tracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What an InLine and a Wrapper have in common: the ad system, the error and impression URLs, the
 * creatives and the extensions.
 */
public abstract class VastNode {

    /** A Linear creative. */
    public static class Creative {
        public String skipOffset;
        public String duration;
        public String clickThrough;
        public final List<String> clickTracking = new ArrayList<>();
        public final Map<String, List<String>> trackingEvents = new HashMap<>();
        public final List<String[]> mediaFiles = new ArrayList<>();
    }

    protected String adSystem;
    protected final List<String> errorUrls = new ArrayList<>();
    protected final List<String> impressionUrls = new ArrayList<>();
    protected List<Creative> creatives = new ArrayList<>();
    protected List<String> extensions = new ArrayList<>();

    public String getAdSystem() {
        return adSystem;
    }

    public List<String> getErrorUrls() {
        return errorUrls;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    /** Takes on the error, impression and tracking URLs of the wrapper that led here. */
    public void addTrackingOf(VastNode wrapper) {
        errorUrls.addAll(wrapper.errorUrls);
        impressionUrls.addAll(wrapper.impressionUrls);
        if (creatives.isEmpty()) {
            return;
        }
        Creative mine = creatives.get(0);
        for (Creative creative : wrapper.creatives) {
            for (Map.Entry<String, List<String>> event : creative.trackingEvents.entrySet()) {
                List<String> urls = mine.trackingEvents.get(event.getKey());
                if (urls == null) {
                    urls = new ArrayList<>();
                    mine.trackingEvents.put(event.getKey(), urls);
                }
                urls.addAll(event.getValue());
            }
            mine.clickTracking.addAll(creative.clickTracking);
        }
    }
}
