/*
 * Declares one callback, closeVtnDrawer, for closing the navigation drawer.
 */
package com.jalnelin.theme.app.earth.model.navbar.callback;

public interface VtnNavDrawerController {
 public void closeVtnDrawer();
}
