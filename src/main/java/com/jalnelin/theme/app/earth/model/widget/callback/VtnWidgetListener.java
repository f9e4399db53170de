/*
 * Callback run when a provider's widget list changes.
 */
package com.jalnelin.theme.app.earth.model.widget.callback;

public interface VtnWidgetListener {
    void onWidgetsChanged();
}
