/*
 * Shows a launch screen built from the host activity's widget data. onAttach takes the activity as
 * widget provider, page data provider and nav URL handler, each only if it implements that
 * interface. onCreateView inflates the root, and setupVtnLayout finds the first "Launch" widget,
 * hiding the root when there is none. Each screen-data entry is then sent by its type to an
 * overloaded renderScreenNode, which adds a row to the node holder or, for a background, tints the
 * root. A button touch either fetches a data URL and then navigates, or navigates at once; the one
 * Handler holds the retry posted while the network is down.
 */
package com.jalnelin.theme.app.earth.model.controlscreen.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.screenNode.VtnScreenNode;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeBackground;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeButton;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeDivider;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeHtml;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeLogo;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeSeparatorText;
import com.jalnelin.base.v2.model.screenNode.VtnScreenNodeText;
import com.jalnelin.base.v2.model.widget.data.launch.VtnLaunchWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.VtnApiConsumeAction;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnControlScreenFragment extends Fragment {
    
    private View mRootView;
    /**
     * Holds only the delayed network retry from triggerButtonNodeAction; it is emptied before each
     * new retry, in setupVtnLayout and in onDestroyView, so at most one retry is pending.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach; setupVtnLayout and the pending retry check it to
     * stop work once the fragment is detached.
     */
    private Context mContext;
    /**
     * The three provider fields are set only when the attached context implements the interface
     * and are not cleared on detach; a null widget or page provider stops setupVtnLayout, a null
     * nav handler makes buttons do nothing.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    /**
     * Chosen by getLaunchWidget; every renderScreenNode overload returns early while it is null.
     */
    private VtnLaunchWidget mVtnLaunchWidget;
    /**
     * Container for the rendered rows, looked up in setupVtnLayout and emptied at the start of
     * each setupVtnScreenNodes.
     */
    private ViewGroup mScreenNodeHld;
    
    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        // Each cast runs only after its instanceof check, so a host that lacks an interface leaves
        // that field null instead of throwing ClassCastException.
        if(mContext instanceof VtnWidgetProvider) {
           mVtnWidgetProvider = (VtnWidgetProvider)mContext;
        }
        if(mContext instanceof VtnPageDataProvider) {
           mVtnPageDataProvider = (VtnPageDataProvider)mContext;
        }
        if(mContext instanceof VtnNavUrlHandler) {
           mVtnNavUrlHandler = (VtnNavUrlHandler)mContext;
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
        // Drops a pending network retry so it cannot fire against a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    /**
     * The first widget of type "Launch" wins and later ones are ignored. Null entries are skipped.
     * A null list leaves the current launch widget as it was; a list without one clears it.
     */
    private void getLaunchWidget() {        
        JSONArray mWidgetArr = mVtnWidgetProvider.getWidgets();
        if(mWidgetArr == null) { return; }
        mVtnLaunchWidget = null;
        VtnWidget mVtnWidget;
        JSONObject mWidgetObj;
        for(int i=0; i<mWidgetArr.length(); i++) {
            mWidgetObj = mWidgetArr.optJSONObject(i);
            if(mWidgetObj == null) { continue; }
            // The generic VtnWidget is built only to read the type; the launch widget is then
            // built from the same JSON object.
            mVtnWidget = new VtnWidget(mWidgetObj);
            if("Launch".equals(mVtnWidget.getType())) {
                mVtnLaunchWidget = new VtnLaunchWidget(mWidgetObj);
                break;
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_control_screen_layout_main, container, false);
        // Built synchronously, so the root is returned already filled in, or already GONE when
        // there is no launch widget.
        setupVtnLayout();
        return mRootView;
    }
    
    private void setupVtnLayout() {
        if(mRootView == null) { return; }
        if(mContext == null) { return; }
        if(mVtnWidgetProvider == null) { return; }
        // Clears any retry left from an earlier build before the screen is rebuilt.
        mHandler.removeCallbacksAndMessages(null);
        if(mVtnPageDataProvider == null) {
            return;
        }
        // Page data is only checked for presence here; nothing in this class reads its contents.
        if(mVtnPageDataProvider.getPageData() == null) {
            return;
        }
        getLaunchWidget();
        if(mVtnLaunchWidget == null) {
           // With no launch widget the whole screen is hidden and the holder keeps whatever rows
           // it had.
           mRootView.setVisibility(View.GONE);
           return;
        }
        mRootView.setVisibility(View.VISIBLE);
        mScreenNodeHld = mRootView.findViewById(R.id.vtn_control_screen_node_hld);
        setupVtnScreenNodes();
    }
    
    private void setupVtnScreenNodes() {
       if(mVtnLaunchWidget == null) { return; }
       if(mScreenNodeHld == null) { return; }
       // Removing old rows first lets this run again without stacking duplicates.
       mScreenNodeHld.removeAllViews();
       VtnScreenNode mVtnScreenNode;
       JSONArray mScreenDataArr = mVtnLaunchWidget.getScreenData();
       JSONObject mScreenDataObj;
       if(mScreenDataArr != null) {
           for(int i=0; i<mScreenDataArr.length(); i++) {
               mScreenDataObj = mScreenDataArr.optJSONObject(i);
               mVtnScreenNode = new VtnScreenNode(mScreenDataObj);
               // Rows appear in the order of the array; types not listed fall through and add
               // nothing, and "Background" changes the root instead of adding a row.
               switch(mVtnScreenNode.getType()) {				   
                   case "Logo":
                      renderScreenNode(new VtnScreenNodeLogo(mScreenDataObj));
                      break;
                   case "Background":
                      renderScreenNode(new VtnScreenNodeBackground(mScreenDataObj));
                      break;
                   case "Html":
                      renderScreenNode(new VtnScreenNodeHtml(mScreenDataObj));
                      break;
                   case "Button":
                      renderScreenNode(new VtnScreenNodeButton(mScreenDataObj));
                      break;
                   case "Text":
                      renderScreenNode(new VtnScreenNodeText(mScreenDataObj));
                      break;
                   case "SeparatorText":
                      renderScreenNode(new VtnScreenNodeSeparatorText(mScreenDataObj));
                      break;
                   case "Divider":
                      renderScreenNode(new VtnScreenNodeDivider(mScreenDataObj));
                      break;
               }
           }
       }
    }

    /**
     * The divider node's data is not read; only the fixed divider layout is appended.
     */
    private void renderScreenNode(VtnScreenNodeDivider nodeDivider) {
		if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }        
		View mNodeView;
	    LayoutInflater layoutService = LayoutInflater.from(getActivity());
		mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_divider, mScreenNodeHld, false);
	    mScreenNodeHld.addView(mNodeView);
    }
	
	/**
	 * Appends the fixed logo layout; no data from the node is bound to it.
	 */
	private void renderScreenNode(VtnScreenNodeLogo nodeLogo) {
		if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }        
		View mNodeView;
	    LayoutInflater layoutService = LayoutInflater.from(getActivity());
		mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_logo, mScreenNodeHld, false);
	    mScreenNodeHld.addView(mNodeView);
    }
	
	/**
	 * The colour goes on the root rather than the holder so it covers the whole screen; a later
	 * Background entry overwrites an earlier one.
	 */
	private void renderScreenNode(VtnScreenNodeBackground nodeBackground) {
		if(mVtnLaunchWidget == null) { return; }
        if(mRootView == null) { return; }		
        if(nodeBackground.hasColor()) {
           // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such
           // as one missing the leading '#'.
           mRootView.setBackgroundColor(Color.parseColor(nodeBackground.getColor()));
		}		
    }
    
	private void renderScreenNode(VtnScreenNodeHtml nodeHtml) {
		if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }
		View mNodeView;
	    LayoutInflater layoutService = LayoutInflater.from(getActivity());
		mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_html, mScreenNodeHld, false);
	    mScreenNodeHld.addView(mNodeView);
		TextView mNodeTextView = (TextView)mNodeView.findViewById(R.id.text);		
		// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
		mNodeTextView.setMovementMethod(LinkMovementMethod.getInstance());
		mNodeTextView.setText(Html.fromHtml(nodeHtml.getHtml()));
		if(nodeHtml.hasFgColor()) {
		   mNodeTextView.setTextColor(Color.parseColor(nodeHtml.getFgColor()));
		}
	}
	
	/**
	 * The node is final because the anonymous touch listener captures it and passes it to
	 * triggerButtonNodeAction on touch-up.
	 */
	private void renderScreenNode(final VtnScreenNodeButton mVtnScreenNodeButton) {
        if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }
        View mNodeView;
        LayoutInflater layoutService = LayoutInflater.from(getActivity());
        mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_button, mScreenNodeHld, false);
        mScreenNodeHld.addView(mNodeView);
        Button mNodeButton = (Button)mNodeView.findViewById(R.id.button);
		mNodeButton.setText(Html.fromHtml(mVtnScreenNodeButton.getText()));
        // The click listener does nothing; the action is driven by the touch-up wrapper below.
        mNodeButton.setOnClickListener(getDummyOnClickListener());
        mNodeButton.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                  triggerButtonNodeAction(mVtnScreenNodeButton);
                  // Returning false leaves the event to the button's own handling, so its pressed
                  // state and click processing still run.
                  return(false);
              }
        }));
    }	
	
	/**
	 * Plain text row: the text is HTML-parsed and the foreground colour is applied only when the
	 * node has one.
	 */
	private void renderScreenNode(VtnScreenNodeText mVtnScreenNodeText) {
		if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }
		View mNodeView;
	    LayoutInflater layoutService = LayoutInflater.from(getActivity());
		mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_text, mScreenNodeHld, false);
	    mScreenNodeHld.addView(mNodeView);
		TextView mNodeTextView = (TextView)mNodeView.findViewById(R.id.text);
		mNodeTextView.setText(Html.fromHtml(mVtnScreenNodeText.getText()));
		if(mVtnScreenNodeText.hasFgColor()) {
		   mNodeTextView.setTextColor(Color.parseColor(mVtnScreenNodeText.getFgColor()));
		}
    }
	
	/**
	 * Same binding as the text row but inflated from the separator layout.
	 */
	private void renderScreenNode(VtnScreenNodeSeparatorText mVtnScreenNodeSeparatorText) {
		if(mVtnLaunchWidget == null) { return; }
        if(mScreenNodeHld == null) { return; }
		View mNodeView;
	    LayoutInflater layoutService = LayoutInflater.from(getActivity());
		mNodeView = layoutService.inflate(R.layout.vtn_control_screen_node_separator_text, mScreenNodeHld, false);
	    mScreenNodeHld.addView(mNodeView);
		TextView mNodeTextView = (TextView)mNodeView.findViewById(R.id.text);
		mNodeTextView.setText(Html.fromHtml(mVtnScreenNodeSeparatorText.getText()));
		if(mVtnScreenNodeSeparatorText.hasFgColor()) {
		   mNodeTextView.setTextColor(Color.parseColor(mVtnScreenNodeSeparatorText.getFgColor()));
		}
    }
    
    /**
     * Returns an empty listener; the button uses it as its click listener while the real action
     * runs from touch events.
     */
    private View.OnClickListener getDummyOnClickListener() {
        View.OnClickListener mOnClickListener = new View.OnClickListener() {
               @Override
               public void onClick(View v) {                   
               }
        };
        return(mOnClickListener);
    }

    // Forwards only ACTION_UP events to the given listener.
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener onTouchItem) {
        View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {
                  // An ACTION_UP reaches the view that took the ACTION_DOWN even when the finger
                  // lifts outside it; the action fires only when it lifts on the view.
                  if((event != null) && (event.getAction() == MotionEvent.ACTION_UP)) {
                     // Because of the short-circuit, the wrapped listener is not called for a lift
                     // outside the view, and its false return is passed back so the view still
                     // handles the event.
                     return(VtnUtils.isTouchInside(v, event) && onTouchItem.onTouch(v, event));
                  }
                  // DOWN, MOVE and CANCEL are not consumed, so the view keeps receiving the
                  // gesture.
                  return(false);
               }
        };
        return(mOnTouchListener);
    }
    
    /**
     * The data-URL check comes first, so a node flagged for both data and navigation takes the
     * data path.
     */
    private void triggerButtonNodeAction(final VtnScreenNodeButton mVtnScreenNodeButton) {
        if(mVtnScreenNodeButton.isActionURLTypeDataYN()) {

			if(!VtnUtils.isNetworkAvailable(mContext)) {
                // Retry later while the network is unavailable.
                mHandler.removeCallbacksAndMessages(null);
                // Retries the same button every 4000 ms, i.e. 4 seconds, and keeps doing so until
                // the network is available or the fragment is detached.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // onDetach clears mContext, which ends the retry chain after the fragment
                        // is gone.
                        if(mContext == null) { return; }                        
                        triggerButtonNodeAction(mVtnScreenNodeButton);
                    }
                }, 4000);
                return;
           }
           
           // Both the result and error callbacks navigate to the success URL, so the fetched body
           // is never read and a failed call still moves on.
           new VtnApiConsumeAction(getActivity()) {
                  @Override
                  protected void onResult(JSONObject apiResult) {                      
                      if(mVtnNavUrlHandler != null) {
                         mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getSuccessActionURL());
                      }
                  }
                  
                  @Override
                  protected void onError() {
                      if(mVtnNavUrlHandler != null) {
                         mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getSuccessActionURL());
                      }
                  }
                  
          }.fetch(mVtnScreenNodeButton.getActionDataURL());
          
       } else if(mVtnScreenNodeButton.isActionURLTypeNavYN()) {
           // A navigation-only button goes straight to its nav URL with no network check.
           if(mVtnNavUrlHandler != null) {
              mVtnNavUrlHandler.triggerNavUrl(mVtnScreenNodeButton.getActionNavURL());
           }
       }
    
    }
}
