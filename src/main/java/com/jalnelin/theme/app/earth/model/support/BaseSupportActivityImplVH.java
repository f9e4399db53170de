/*
 * Holds the support info and form views and shows only one of them: the form when the flag is
 * true, otherwise the info. A null view is skipped.
 */
package com.jalnelin.theme.app.earth.model.support;

import android.view.View;

class BaseSupportActivityImplVH {
	public View vtn_support_info;		
	public View vtn_support_form;
		
	public void toggleVtnSupportFormVisibility(boolean showFormVisible) {
		if(vtn_support_info != null) {
			vtn_support_info.setVisibility((showFormVisible) ? View.GONE : View.VISIBLE);
		}
		
		if(vtn_support_form != null) {
			vtn_support_form.setVisibility((showFormVisible) ? View.VISIBLE : View.GONE);
		}		
	}
}
