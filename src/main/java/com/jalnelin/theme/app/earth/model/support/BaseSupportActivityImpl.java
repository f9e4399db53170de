/*
 * Support screen built on the composite-list activity. Its header layout and navigation-bar
 * setting come from the support-page header config, and its content layout comes from the
 * support-page config. It switches between an info panel and a form through a small view holder.
 */
package com.jalnelin.theme.app.earth.model.support;

import android.view.View;
import android.view.ViewGroup;

import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.config.VtnAppBaseApiConfig;
import com.jalnelin.theme.app.earth.model.compositeList.BaseCompositeListActivityImpl;
import com.jalnelin.theme.app.earth.model.support.callback.VtnSupportFormCallback;

public class BaseSupportActivityImpl extends BaseCompositeListActivityImpl implements VtnSupportFormCallback {
	
	private BaseSupportActivityImplVH mSupportPageVH;
	
	@Override
    protected View getVtnHeaderView(ViewGroup container) {
		return getPageHeaderByLayout(container, VtnAppBaseApiConfig.layoutSupportPageHeader(this));
	}
	
	@Override
	protected boolean isVtnNavigationBarDisabled() {
		return super.isVtnNavigationBarDisabled(VtnAppBaseApiConfig.layoutSupportPageHeader(this));
	}
	
	@Override
    protected View getVtnContentView(ViewGroup container) {
		// A config value of 2 selects the alternate layout; every other value falls back to the
		// default content layout.
		if(VtnAppBaseApiConfig.layoutSupportPage(this) != 2) {
			return getLayoutInflater().inflate(R.layout.vtn_support_fragment_content, container, false);
		} else {
			return getLayoutInflater().inflate(R.layout.vtn_support_page_l2, container, false);
		}
	}
	
	@Override
    protected void setupVtnView() {
        super.setupVtnView();
        mSupportPageVH = new BaseSupportActivityImplVH();
		mSupportPageVH.vtn_support_info = findViewById(R.id.vtn_support_info);
		mSupportPageVH.vtn_support_form = findViewById(R.id.vtn_support_form);
		// A feedback request from a video page opens on the form; otherwise the details show
		// until "Send feedback" asks for it.
		toggleVtnSupportFormVisibility(getIntent().hasExtra("vtn_req_page_url"));
    }
			
	@Override
	public void toggleVtnSupportFormVisibility(boolean showFormVisible) {
		// Calls that arrive before setupVtnView has built the holder are ignored.
		if(mSupportPageVH != null) {
			mSupportPageVH.toggleVtnSupportFormVisibility(showFormVisible);
		}
	}
}
