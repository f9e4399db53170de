package com.jalnelin.ad.vast;

/**
 * How far the ad loader follows wrappers before it gives up.
 */
public class AdSettings {

    private final int maxWrapperDepth;

    public AdSettings(int maxWrapperDepth) {
        this.maxWrapperDepth = maxWrapperDepth;
    }

    public int getMaxWrapperDepth() {
        return maxWrapperDepth;
    }
}
