package com.jalnelin.theme.app.earth.model.layout.linearList.activity;

import com.jalnelin.theme.app.earth.model.gridwidget.BaseGridWidgetActivityImpl;

/**
 * Inherits everything from BaseGridWidgetActivityImpl unchanged and declares no members.
 */
public class BaseLinearListActivityImpl extends BaseGridWidgetActivityImpl {
}
