package com.jalnelin.player;

/**
 * The loaded video's details, as onVtnVideoReady reports them.
 */
public class VtnVideoInfo {
    public String id;
    public String key;
    public String title;
    public String description;
    public String category;
    public String keywords;
    public String posterURL;
    /** Seconds. */
    public int duration;
}
