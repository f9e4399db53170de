package com.google.android.gms.cast.framework.media;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): the cast
 * media options.
 */
public class CastMediaOptions {

    private NotificationOptions notificationOptions;
    private String expandedControllerActivityClassName;

    public NotificationOptions getNotificationOptions() {
        return notificationOptions;
    }

    public String getExpandedControllerActivityClassName() {
        return expandedControllerActivityClassName;
    }

    public static final class Builder {

        private final CastMediaOptions options = new CastMediaOptions();

        public Builder setNotificationOptions(NotificationOptions notificationOptions) {
            options.notificationOptions = notificationOptions;
            return this;
        }

        public Builder setExpandedControllerActivityClassName(String className) {
            options.expandedControllerActivityClassName = className;
            return this;
        }

        public CastMediaOptions build() {
            // build hands back the builder's own object, so setters called after build still
            // change it; the Cast SDK builds a new object on each call.
            return options;
        }
    }
}
