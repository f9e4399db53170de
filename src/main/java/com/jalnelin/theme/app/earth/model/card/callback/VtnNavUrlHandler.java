/*
 * Declares a single callback that receives an object for navigation.
 */
package com.jalnelin.theme.app.earth.model.card.callback;

public interface VtnNavUrlHandler {
    public void triggerNavUrl(Object obj);
}
