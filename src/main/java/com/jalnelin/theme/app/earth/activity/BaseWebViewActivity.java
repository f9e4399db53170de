package com.jalnelin.theme.app.earth.activity;

import com.jalnelin.theme.app.earth.model.webview.BaseWebViewActivityImpl;

/**
 * Started by an explicit intent that carries a route; no route names it.
 */
public class BaseWebViewActivity extends BaseWebViewActivityImpl {}
