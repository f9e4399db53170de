package com.jalnelin.player.listener;

import android.view.View;

/**
 * What the error bar does: each retry tick asks whether to go on retrying, and a touch retries at
 * once.
 */
public interface ErrorListener extends View.OnTouchListener {
    /** True to keep retrying. */
    boolean onRetryTick();
}
