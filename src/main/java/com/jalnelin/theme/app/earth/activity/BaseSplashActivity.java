/*
 * Abstract splash base type that adds no behavior beyond its parent.
 */
package com.jalnelin.theme.app.earth.activity;

import com.jalnelin.theme.app.earth.model.splash.BaseSplashActivityImpl;

public abstract class BaseSplashActivity extends BaseSplashActivityImpl {}
