/*
 * Supplies a widget JSON array and lets listeners register to hear when it changes.
 */
package com.jalnelin.theme.app.earth.model.widget.callback;

import org.json.JSONArray;

public interface VtnWidgetProvider {
    void addVtnWidgetListener(VtnWidgetListener vtnWidgetListener);
    void removeVtnWidgetListener(VtnWidgetListener vtnWidgetListener);
    JSONArray getWidgets();
}
