/*
 * Gives list pages the grid-widget activity's behaviour, unchanged, under a list-page class.
 */
package com.jalnelin.theme.app.earth.model.video.listpage;

public abstract class BaseListActivityImpl extends com.jalnelin.theme.app.earth.model.gridwidget.BaseGridWidgetActivityImpl {}
