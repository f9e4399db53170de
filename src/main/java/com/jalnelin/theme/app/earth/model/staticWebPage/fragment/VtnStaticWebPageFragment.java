/*
 * Fragment that shows a title and a message taken from the first MessageWidget in the host
 * activity's widget list. When the host implements the widget provider and page data provider
 * interfaces, onAttach picks them up from the context. onCreateView inflates the layout and runs
 * setupVtnLayout once. If either provider or the page data is missing, nothing is filled in. With
 * no MessageWidget, the whole root view is hidden. A boolean resource decides whether the header
 * shows, and both texts go through the HTML formatter before display.
 */
package com.jalnelin.theme.app.earth.model.staticWebPage.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnStaticWebPageFragment extends Fragment {
	
	/**
	 * Set in onAttach and cleared in onDetach; the render step checks it so it skips work once the
	 * fragment has left its host.
	 */
	protected Context mContext;
	private VtnWidgetProvider mVtnWidgetProvider;
	private VtnPageDataProvider mVtnPageDataProvider;
		
	private Handler mHandler = new Handler();			

	private View mRootView;
	
	private TextView mStaticTextView;
	
	private TextView mStaticHeaderView;
	
	private VtnMessageWidget mVtnMessageWidget;
		
	@Override
	public void onAttach(Context context) {		
		super.onAttach(context);
		mContext = context;
		
		if (context instanceof VtnWidgetProvider) {
			mVtnWidgetProvider = (VtnWidgetProvider) context;
		}
			
		if (context instanceof VtnPageDataProvider) {
			mVtnPageDataProvider = (VtnPageDataProvider) context;
		}
					
	}
	
	@Override
	public void onDetach() {
		super.onDetach();		
		mContext = null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Scans the provider's widget array in order and keeps the first entry whose type is exactly
	 * MessageWidget. Null entries are skipped, and when nothing matches the field keeps its
	 * previous value.
	 */
	private void getMessageWidget() {
		JSONArray compositePageWidgets = mVtnWidgetProvider.getWidgets();
		if(compositePageWidgets == null) { return; }
		for(int index = 0; index < compositePageWidgets.length(); index++) {
			JSONObject compositePageWidget = compositePageWidgets.optJSONObject(index);
			if(compositePageWidget == null) { continue; }
			
			VtnWidget vtnWidget = new VtnWidget(compositePageWidget);
			if("MessageWidget".equals(vtnWidget.getType())) {
				mVtnMessageWidget = new VtnMessageWidget(compositePageWidget);
				break;
			}
		}		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_static_web_page, container, false);
		setupVtnLayout();
        return mRootView;
    }
    	    			
	/** 				
	*	
	* UI Rendering 				
	*
	**/ 					
	private void setupVtnLayout() {
		if(mRootView == null) { return; }
		if(mContext == null) { return; }
		if(mVtnWidgetProvider == null) { return; }
		
		mHandler.removeCallbacksAndMessages(null);
		
		if(mVtnPageDataProvider == null) { return; }
		if(mVtnPageDataProvider.getPageData() == null) { return; }
		getMessageWidget();
		// With no MessageWidget on this page, the fragment collapses to nothing instead of showing
		// empty text views.
		if(mVtnMessageWidget == null) {
			mRootView.setVisibility(View.GONE);
			return;
		}	

		mRootView.setVisibility(View.VISIBLE);
		
		mStaticHeaderView = (TextView)mRootView.findViewById(R.id.header_text);
		// Header visibility is a theme resource switch, independent of whether the widget has a
		// title.
		if (getResources().getBoolean(R.bool.vtn_static_text_header)) {
			mStaticHeaderView.setVisibility(View.VISIBLE);
		} else { 
			mStaticHeaderView.setVisibility(View.GONE);
		}
		mStaticTextView = (TextView)mRootView.findViewById(R.id.static_text);
		
		renderVtnLayout(); setupVtnListeners();		
	}
	
	private void renderVtnLayout() {		
		if(mRootView == null) { return; }
		if(mContext == null) { return; }
		if(mVtnMessageWidget == null) { return; }
		mStaticHeaderView.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getTitle()));
		mStaticTextView.setText(VtnUtils.formatHTMLRaw(mVtnMessageWidget.getMessage()));
	}		
							
	private void setupVtnListeners() {

	}
}
