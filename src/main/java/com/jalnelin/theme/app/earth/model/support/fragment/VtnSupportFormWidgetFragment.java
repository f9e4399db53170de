/*
 * Fragment that renders the SupportForm widget from the host's widget list and posts its name,
 * email, subject and message fields to the widget's action URL. setupVtnLayout finds the views,
 * pre-fills name and email from the signed-in user's profile, and wires the submit button. A touch
 * released inside the button validates the fields, shows the loader and calls submitSupportForm.
 * While offline, or after an API error, it retries every four seconds through the shared Handler.
 * The status object in the response decides between an error banner and replacing the form with
 * the success message.
 */
package com.jalnelin.theme.app.earth.model.support.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.support.VtnSupportFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.VtnApiSupportMessage;
import com.jalnelin.theme.app.earth.model.auth.profile.utils.VtnUserProfileFetcher;
import com.jalnelin.theme.app.earth.model.auth.profile.utils.callback.VtnUserProfileFetcherCallback;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSupportFormWidgetFragment extends Fragment {
	
	/**
	 * Set in onAttach and cleared in onDetach; the delayed retries and the API result check it so
	 * they stop once the fragment has detached.
	 */
	protected Context mContext;
	private VtnWidgetProvider mVtnWidgetProvider;
	private VtnPageDataProvider mVtnPageDataProvider;
	
	/**
	*
	* Support Form VH
	*
	**/
	private View mRootView;
	
	private View mFormLoaderView;
	
	private TextView mFormMessageView;
	
	private EditText mView_name;
	
	private EditText mView_email;
	
	private EditText mView_subject;
	
	private EditText mView_message;
	
	private View mBtnSubmit;	
	
	private View mFrameForm;
	
	private View mFrameMessage;
	
	private TextView mView_success_message_text;			
		
	/**
	 * Holds the pending retry of submitSupportForm. It is cleared before every new post, at each
	 * layout setup and in onDestroyView, so at most one retry is queued and none outlives the
	 * view.
	 */
	private Handler mHandler = new Handler();			
	
	private VtnSupportFormWidget mVtnSupportFormWidget;
	
	/**
	 * Profile of the signed-in user, kept across view recreation so a rebuilt form can be
	 * pre-filled without another fetch.
	 */
	private VtnUserData mVtnUserData;	
		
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
	 * The first non-null widget whose type is exactly SupportForm wins; with no match the field
	 * keeps any earlier value.
	 */
	private void getSupportFormWidget() {
		JSONArray compositePageWidgets = mVtnWidgetProvider.getWidgets();
		if(compositePageWidgets == null) { return; }
		for(int index = 0; index < compositePageWidgets.length(); index++) {
			JSONObject compositePageWidget = compositePageWidgets.optJSONObject(index);
			if(compositePageWidget == null) { continue; }
			
			VtnWidget vtnWidget = new VtnWidget(compositePageWidget);
			if("SupportForm".equals(vtnWidget.getType())) {
				mVtnSupportFormWidget = new VtnSupportFormWidget(compositePageWidget);
				break;
			}
		}		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_support_form_page, container, false);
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
		getSupportFormWidget();
		// Without a SupportForm widget the fragment is hidden and no listeners are attached, so no
		// submit path can run.
		if(mVtnSupportFormWidget == null) {
			mRootView.setVisibility(View.GONE);
			return;
		}	

		mRootView.setVisibility(View.VISIBLE);
		mFormLoaderView = mRootView.findViewById(R.id.form_loader);
		mFormLoaderView.setVisibility(View.GONE);
				
		mFormMessageView = (TextView)mRootView.findViewById(R.id.message_text);
		
		mView_name = (EditText)mRootView.findViewById(R.id.name);
		mView_email = (EditText)mRootView.findViewById(R.id.email);
		mView_subject = (EditText)mRootView.findViewById(R.id.subject);
		mView_message = (EditText)mRootView.findViewById(R.id.message);
		mBtnSubmit = mRootView.findViewById(R.id.btn_submit);
		
		mFrameForm = mRootView.findViewById(R.id.form_hld);
		mFrameMessage = mRootView.findViewById(R.id.msg_hld);
		mView_success_message_text = (TextView)mRootView.findViewById(R.id.success_message_text);
		
		mFrameForm.setVisibility(View.VISIBLE);
		mFrameMessage.setVisibility(View.GONE);
		
		// A cached profile fills the fields right away. Otherwise a profile is fetched only for an
		// authenticated user, and its callback fills the fields. A guest starts with empty fields.
		if(mVtnUserData != null) {
			updateFormData();
		} else {
			VtnUserProfile vtnUserProfile = new VtnUserProfile(mContext);
			if(vtnUserProfile.isAuth()) {				
				VtnUserProfileFetcher vtnUserProfileFetcher = new VtnUserProfileFetcher(mContext);				
				vtnUserProfileFetcher.getUserProfileData(new VtnUserProfileFetcherCallback() {
					@Override
                    public void OnUserProfileData(VtnUserData vtnUserData) {
						mVtnUserData = vtnUserData;
						updateFormData();
					}
				});
			}
		}
		
		setupVtnListeners();		
	}		
				
	private void setupVtnListeners() {
		// Setting a click listener makes the button clickable, so its own touch handling consumes
		// ACTION_DOWN and the later ACTION_UP still reaches the touch listener below, which does
		// the actual submit.
		mBtnSubmit.setOnClickListener(getDummyOnClickListener());
		mBtnSubmit.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if(isValidFormFields()) {
					triggerSupportFormSubmit();
				}
				return false;
			}
		}));
	}		
			
	/**
	 * Wraps a listener so it runs only for ACTION_UP events that VtnUtils.isTouchInside accepts
	 * for the view. For other actions, or when that check fails, it returns false without calling
	 * the wrapped listener.
	 */
	private View.OnTouchListener getTouchUpListener(final View.OnTouchListener onTouchListener) {
		return new View.OnTouchListener() {
			@Override
            public boolean onTouch(View v, MotionEvent event) {
				if(event != null) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						return VtnUtils.isTouchInside(v, event) && onTouchListener.onTouch(v, event);
					}
				}
				return false;
			}
		};
	}
	
	private View.OnClickListener getDummyOnClickListener() {
		return new View.OnClickListener() {
			@Override
            public void onClick(View view) {}
		};
	}
	
	/**
	 * Fills name and email only while the field is still empty, so text the user already typed is
	 * kept. The name goes through the HTML formatter; the email is set as is.
	 */
	private void updateFormData() {
		if(mVtnUserData == null) { return; }
		
		String vName = normalizeText(mView_name.getText().toString());
		String vEmail = normalizeText(mView_email.getText().toString());
		
		if (isEmptyStr(vName)) {
			mView_name.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
		}
		
		if (isEmptyStr(vEmail)) {
			mView_email.setText(mVtnUserData.getUserEmail());
		}
	}
	
	private String normalizeText(String txtVal) {
		return (txtVal == null || "".equals(txtVal)) ? "" : txtVal;
	}
	
	private boolean isEmptyStr(String txtVal) {
		return (txtVal == null || "".equals(txtVal)) ? true : false;
	}
	
	/**
	 * Trims before matching, so an otherwise valid address with surrounding spaces passes, while
	 * blank or null fails. The trim applies only to this check; submitSupportForm sends the
	 * untrimmed text.
	 */
	public final static boolean isValidEmail(String target) {
		target = (target != null) ? target.trim() : target;
		return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
		
	/**		
	*
	* 	
	* FORM Submit		
	*
	**/		
	private boolean isValidFormFields() {
		// Keeps the first error in field order name, email, subject, message; later errors mark
		// their own fields but do not replace it. For example, an empty name plus an invalid email
		// marks both fields, and the banner shows the name message.
		String rVal = null;
		
		// Old errors and the banner are cleared first, so a field that is now valid loses its
		// earlier error.
		mView_name.setError(null);
		mView_email.setError(null);
		mView_subject.setError(null);
		mView_message.setError(null);		
		
		String vName = normalizeText(mView_name.getText().toString());
		String vEmail = normalizeText(mView_email.getText().toString());
		String vSubject = normalizeText(mView_subject.getText().toString());
		String vMessage = normalizeText(mView_message.getText().toString());
		
		mFormMessageView.setVisibility(View.GONE);
						
		if (isEmptyStr(vName)) {
			rVal = mContext.getString(R.string.vstr_please_user_name);
			mView_name.setError(rVal);
		}
		
		if (isEmptyStr(vEmail)) {
			String msg = mContext.getString(R.string.vstr_please_enter_email);
			mView_email.setError(msg);
			rVal = (rVal != null) ? rVal : msg;
		} else if (!isValidEmail(vEmail)) {
			String msg = mContext.getString(R.string.vstr_please_enter_valid_email);
			mView_email.setError(msg);
			rVal = (rVal != null) ? rVal : msg;
		}			
		
		if (isEmptyStr(vSubject)) {
			String msg = mContext.getString(R.string.vstr_please_enter_subject);
			mView_subject.setError(msg);
			rVal = (rVal != null) ? rVal : msg;
		}
		
		if (isEmptyStr(vMessage)) {
			String msg = mContext.getString(R.string.vstr_please_enter_message);
			mView_message.setError(msg);
			rVal = (rVal != null) ? rVal : msg;
		}		
		
		if (rVal != null) {
			mFormMessageView.setVisibility(View.VISIBLE);
			mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
			mFormMessageView.setText(rVal);
			return false;
		}
		
		return true;
	}	
	
	/**		
	*	
	* 	
	* FORM Submit		
	*
	**/		
	private void triggerSupportFormSubmit() {
		if(!isValidFormFields()) {
			return;
		}		
		
		// The loader stays visible through offline waits and retries; only
		// handleOnSupportFormResponse hides it again.
		mFormLoaderView.setVisibility(View.VISIBLE);	
				
		submitSupportForm();
	}

	/** 			
	*			
	* 			
	* API call 				
	*			
	**/ 				
	private void submitSupportForm() {
		if (getActivity() == null) { return; }
		
		// The fields are read again on every attempt, so a retry sends whatever they hold at that
		// moment.
		String vName = normalizeText(mView_name.getText().toString());
		String vEmail = normalizeText(mView_email.getText().toString());
		String vSubject = normalizeText(mView_subject.getText().toString());
		String vMessage = normalizeText(mView_message.getText().toString());
		String vReqPageUrl = getReqPageUrl();
		
		// When offline, another attempt is scheduled in 4000 ms instead of calling the API. This
		// repeats until the network is back, the fragment detaches or its view is destroyed.
		if(!VtnUtils.isNetworkAvailable(mContext)) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler.postDelayed(new Runnable() {
				@Override
                public void run() {
					if(mContext == null) { return; }				
					submitSupportForm();
				}
			}, 4000);
			return;
		}		
		
		mHandler.removeCallbacksAndMessages(null);
		VtnApiSupportMessage supportMessageApi = new VtnApiSupportMessage(getActivity()) {
			@Override
            protected void onResult(JSONObject jsonApiData) {
				if(mContext == null) { return; }				
				handleOnSupportFormResponse(jsonApiData);
			}
			@Override
            protected void onError() {
				// An API error schedules the same 4000 ms retry, with no limit on the number of
				// attempts.
				VtnSupportFormWidgetFragment.this.mHandler.removeCallbacksAndMessages(null);
				VtnSupportFormWidgetFragment.this.mHandler.postDelayed(new Runnable() {
					@Override
                    public void run() {					
						if(mContext == null) { return; }						
						submitSupportForm();
					}
				}, 4000);
			}
		};		
		
		supportMessageApi.setName(vName);
		supportMessageApi.setEmail(vEmail);
		supportMessageApi.setSubject(vSubject);
		supportMessageApi.setMessage(vMessage);
		supportMessageApi.setURL(vReqPageUrl);
		// mVtnSupportFormWidget is set here because the listeners that lead to this call are
		// attached only after it was found.
		supportMessageApi.fetch(mVtnSupportFormWidget.getActionURL());
	}

	/**
	 * Returns the vtn_req_page_url extra from the host activity's intent, or an empty string when
	 * there is no activity, intent or extra.
	 */
	private String getReqPageUrl() {
		String req_page_url = "";
		if(getActivity() != null)  {
			Intent intent = getActivity().getIntent();
			req_page_url = (intent != null) ? intent.getStringExtra("vtn_req_page_url") : null;
			req_page_url = (req_page_url != null) ? req_page_url : "";
		}
		return req_page_url;
	}
		
	private void handleOnSupportFormResponse(JSONObject jsonApiData) {
		if(mContext == null) { return; }		
		if(jsonApiData == null) { return; }

		// Only the object under the response key is read; without it the method returns before
		// hiding the loader.
		JSONObject respStatus = jsonApiData.optJSONObject("response");
		if(respStatus == null) { return; }

		VtnPageData vtnPageData = new VtnPageData(respStatus);
		
		mFormLoaderView.setVisibility(View.GONE);
				
		// An error response leaves the form in place for editing. A success hides the form and
		// shows the message in both the banner and the success frame. A response that is neither
		// only hides the loader.
		if (vtnPageData.isErrorResponse()) {
			mFormMessageView.setVisibility(View.VISIBLE);
			mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
			mFormMessageView.setText(vtnPageData.getMessage());
		}
		else if (vtnPageData.isSuccessResponse()) {
			mFormMessageView.setVisibility(View.VISIBLE);
			mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
			mFormMessageView.setText(vtnPageData.getMessage());
			
			mFrameForm.setVisibility(View.GONE);
			mFrameMessage.setVisibility(View.VISIBLE);
			mView_success_message_text.setText(vtnPageData.getMessage());
		}		
	}
}
