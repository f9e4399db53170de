package com.jalnelin.theme.app.earth.model.listwidget;

import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;

/**
 * Inherits everything from BaseCompositeListActivityImpl unchanged and declares no members.
 */
public class BaseListWidgetActivityImpl extends BaseCompositeListActivityImpl {
}
