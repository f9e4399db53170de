package com.jalnelin.theme.app.earth.model.layout.compositeList.adapter;

import android.view.View;

/**
 * Lets the base adapter reach a row's root view without knowing its layout.
 */
public abstract class VtnBaseWidgetViewHolder {

    public abstract View getRootView();

}
