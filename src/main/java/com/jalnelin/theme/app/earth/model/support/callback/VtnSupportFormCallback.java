/*
 * Lets a fragment ask the hosting screen to show either the support form or the support info.
 */
package com.jalnelin.theme.app.earth.model.support.callback;

public interface VtnSupportFormCallback { 
	public void toggleVtnSupportFormVisibility(boolean showFormVisible);
}
