package com.google.android.gms.cast.framework.media;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Google Cast framework (not served from a registry this project reaches): the cast
 * notification's options.
 */
public class NotificationOptions {

    private List<String> actions = new ArrayList<>();
    private int[] compatActionIndices = new int[0];
    private long skipStepMs;
    private String targetActivityClassName;

    public List<String> getActions() {
        return actions;
    }

    public int[] getCompatActionIndices() {
        return compatActionIndices;
    }

    public long getSkipStepMs() {
        return skipStepMs;
    }

    public String getTargetActivityClassName() {
        return targetActivityClassName;
    }

    public static final class Builder {

        private final NotificationOptions options = new NotificationOptions();

        /**
         * No check is made here, unlike the Cast SDK, which throws on a null list or array, more
         * than five actions, more than three compact indices or an index out of range.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = actions;
            options.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setSkipStepMs(long skipStepMs) {
            options.skipStepMs = skipStepMs;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            options.targetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return options;
        }
    }
}
