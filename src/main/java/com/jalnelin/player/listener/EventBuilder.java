/*
 * Joins a category's prefix and an event name with an underscore. forScene chooses the category
 * from the scene's type, so it needs no caller to map scenes to categories.
 */
package com.jalnelin.player.listener;

/**
 * Names the player's events: the category, then the event, as in "ad_start" or "video_replay".
 */
public final class EventBuilder {

    public enum EventCategory {
        AD("ad"),
        VIDEO("video");

        private final String prefix;

        EventCategory(String prefix) {
            this.prefix = prefix;
        }
    }

    private EventBuilder() {
    }

    public static String build(EventCategory category, String event) {
        return category.prefix + "_" + event;
    }

    public static String forCategory(EventCategory category, String event) {
        return build(category, event);
    }

    public static String forScene(PlaybackState scene, String event) {
        // Any scene type other than AD, so CONTENT, gets the video prefix.
        return build(scene.sceneType == PlaybackState.SceneType.AD ? EventCategory.AD : EventCategory.VIDEO, event);
    }
}
