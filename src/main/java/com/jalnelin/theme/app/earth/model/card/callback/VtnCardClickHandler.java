/*
 * Implemented by a hosting context to receive the object of a clicked card.
 */
package com.jalnelin.theme.app.earth.model.card.callback;

public interface VtnCardClickHandler {
    public boolean handleVtnCardClick(Object obj);
}
