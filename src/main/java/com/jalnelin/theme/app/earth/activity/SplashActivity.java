package com.jalnelin.theme.app.earth.activity;

/**
 * The app's launcher.
 */
public class SplashActivity extends BaseSplashActivity {}
