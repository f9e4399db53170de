package com.google.android.exoplayer.util;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): helpers.
 */
public final class Util {

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + android.os.Build.VERSION.RELEASE + ") ExoPlayerLib/1.5";
    }

    public static int[] toArray(List<Integer> list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = list.get(i);
        }
        return array;
    }
}
