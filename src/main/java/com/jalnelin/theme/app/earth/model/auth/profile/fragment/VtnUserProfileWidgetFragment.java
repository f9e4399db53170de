/*
 * Shows the signed-in user's name, email and phone from a "UserProfile" widget and runs a
 * change-password form on the same page. The host context supplies the widget list and page data;
 * onCreateView inflates the layout, and setupVtnLayout finds the widget, binds views, fills in
 * text and attaches listeners, hiding the whole root when no widget is found. Tapping the title
 * resets and opens the form, and releasing on the update button validates the fields, shows a
 * loader and posts the old and new passwords to the widget's change-password URL. One Handler
 * carries the 4-second retries and the delayed form hide, and is cleared when a new request starts
 * or the view is destroyed.
 */
package com.jalnelin.theme.app.earth.model.auth.profile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.profile.VtnUserProfileWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.auth.profile.password.VtnApiChangePassword;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnUserProfileWidgetFragment extends Fragment {

    private View mRootView;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnUserProfileWidget mVtnUserProfileWidget;
    /**
     * Shared by network retries and the post-success form hide, so every
     * removeCallbacksAndMessages(null) call cancels both kinds of pending work.
     */
    private Handler mHandler = new Handler();
    /**
     * Set in onAttach and nulled in onDetach; delayed callbacks and API results check it to skip
     * work once the fragment is detached.
     */
    protected Context mContext;
    private TextView mView_name;
    private TextView mView_email;
    private TextView mView_phone;
    private View mBtnUpdatePassword;
    private View mFormLoaderView;
    private TextView mFormMessageView;
    private EditText mView_old_password;
    private EditText mView_new_password;
    private EditText mView_confirm_password;
    private View mView_change_password_title;
    private LinearLayout mView_change_password_form_hld;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Providers stay null when the host does not implement the interfaces, and setupVtnLayout
        // then returns before binding any views.
        if(context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider)context;
        }
        if(context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider)context;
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
        // Drops pending retries and the delayed form hide so none of them runs against a destroyed
        // view.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the widget array in order and keeps the first object whose type is "UserProfile",
     * skipping non-object entries. If nothing matches, the field keeps whatever it held before,
     * which is null on first use.
     */
    private void getUserProfileWidget() {
        JSONArray arr = mVtnWidgetProvider.getWidgets();
        if(arr == null) {
            return;
        }
        for(int i = 0; i < arr.length(); i++) {
            JSONObject jobj = arr.optJSONObject(i);
            if(jobj == null) {
                continue;
            }
            VtnWidget w = new VtnWidget(jobj);
            if("UserProfile".equals(w.getType()) == true) {
                mVtnUserProfileWidget = new VtnUserProfileWidget(jobj);
                return;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_user_profile_page, container, false);
        // Runs after onAttach, so mContext and the providers are already set by the time they are
        // checked.
        setupVtnLayout();
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void setupVtnLayout() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVtnWidgetProvider == null) {
            return;
        }

        mHandler.removeCallbacksAndMessages(null);

        if(mVtnPageDataProvider == null) {
            return;
        }
        VtnPageData mVtnPageData = mVtnPageDataProvider.getPageData();
        if(mVtnPageData == null) {
            return;
        }

        getUserProfileWidget();
        // Without a profile widget the whole page is hidden rather than shown empty.
        if(mVtnUserProfileWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        mView_name = mRootView.findViewById(R.id.name);
        mView_email = mRootView.findViewById(R.id.email);
        mView_phone = mRootView.findViewById(R.id.phone);
        mView_change_password_title = mRootView.findViewById(R.id.change_password_title);
        mView_change_password_form_hld  = mRootView.findViewById(R.id.change_password_form_hld);
        mBtnUpdatePassword = mRootView.findViewById(R.id.btn_update_password);
        // The loader starts hidden and is shown only while a change-password request is pending.
        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mFormMessageView = mRootView.findViewById(R.id.message_text);
        mView_old_password = mRootView.findViewById(R.id.old_password);
        mView_new_password = mRootView.findViewById(R.id.new_password);
        mView_confirm_password = mRootView.findViewById(R.id.confirm_password);

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if(mRootView == null) {
            return;
        }
        if(mContext == null) {
            return;
        }
        if(mVtnUserProfileWidget == null) {
            return;
        }
        VtnUserData mVtnUserData = mVtnUserProfileWidget.getVtnUserData();
        // The name goes through formatHTML while email and phone use formatHTMLRaw.
        mView_name.setText(VtnUtils.formatHTML(mVtnUserData.getUserName()));
        mView_email.setText(VtnUtils.formatHTMLRaw(mVtnUserData.getUserEmail()));
        mView_phone.setText(VtnUtils.formatHTMLRaw(mVtnUserData.getUserPhone()));
    }

    private void setupVtnListeners() {
        // The empty click listener makes the view clickable so it receives the full touch
        // sequence; the real action runs in the touch listener on release.
        mView_change_password_title.setOnClickListener(getDummyOnClickListener());
        mView_change_password_title.setOnTouchListener(
                getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Opening the form always starts from blank fields with errors and
                                // the message line cleared.
                                clearPasswordFormFields();
                                mView_change_password_form_hld.setVisibility(View.VISIBLE);
                                return false;
                            }
                        }
                )
        );

        mBtnUpdatePassword.setOnClickListener(getDummyOnClickListener());
        mBtnUpdatePassword.setOnTouchListener(
                getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                // Invalid input only updates field errors and the message line; no
                                // request is sent.
                                if(!isValidFormFields()) {
                                    return false;
                                }

                                triggerChangePassword();
                                return false;
                            }
                        }
                )
        );
    }

    /**
     * Wraps a listener so it fires only on ACTION_UP and only when VtnUtils.isTouchInside accepts
     * the release; the && short-circuits, so otherwise the wrapped listener is not called and the
     * wrapper returns false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if(motionEvent == null) {
                            return false;
                        }
                        if(motionEvent.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        return(
                                VtnUtils.isTouchInside(view, motionEvent) && mOnTouchListener.onTouch(view, motionEvent)
                        );
                    }
                }
        );
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };
    }

    /**
     * Maps null to an empty string and otherwise returns the input unchanged, so callers never see
     * null.
     */
    private String normalizeText(String str) {
        if(str == null) {
            return "";
        }
        if("".equals(str)) {
            return "";
        }
        return str;
    }

    private boolean isEmptyStr(String str) {
        return (str == null || "".equals(str));
    }

    private void clearPasswordFormFields() {
        mView_old_password.setError(null);
        mView_new_password.setError(null);
        mView_confirm_password.setError(null);

        mView_old_password.setText("");
        mView_new_password.setText("");
        mView_confirm_password.setText("");

        mFormMessageView.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks every field and marks each failing one, but the message line and focusView take only
     * the first failure in the order old, new, confirm. Example: old empty and new "abc" sets
     * errors on both, yet the message shows the old-password prompt.
     */
    private boolean isValidFormFields() {
        mView_old_password.setError(null);
        mView_new_password.setError(null);
        mView_confirm_password.setError(null);

        String old_password = normalizeText(mView_old_password.getText().toString());
        String new_password = normalizeText(mView_new_password.getText().toString());
        String confirm_password = normalizeText(mView_confirm_password.getText().toString());
        View focusView = null;

        // Hidden first so a previous error disappears when this pass finds none.
        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(old_password)) {
            String str = mContext.getString(R.string.vstr_please_enter_old_password);
            mView_old_password.setError(str);
            focusView = mView_old_password;
            mFormMessageView.setText(str);
        }

        if (isEmptyStr(new_password)) {
            String str = mContext.getString(R.string.vstr_please_enter_new_password);
            mView_new_password.setError(str);
            if (focusView == null) {
                focusView = mView_new_password;
                mFormMessageView.setText(str);
            }
        } else if (!isEmptyStr(new_password)) {
            // Length counts UTF-16 chars: seven characters fail, eight pass.
            if(new_password.length() < 8) {
                String str = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
                mView_new_password.setError(str);
                if (focusView == null) {
                    focusView = mView_new_password;
                    mFormMessageView.setText(str);
                }
            }
        }

        if (isEmptyStr(confirm_password)) {
            String str = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(str);
            if (focusView == null) {
                focusView = mView_confirm_password;
                mFormMessageView.setText(str);
            }
        } else if (new_password != null) {
            if(!isEmptyStr(confirm_password)) {
                if(!new_password.equals(confirm_password)) {
                    String str = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                    mView_confirm_password.setError(str);
                    if (focusView == null) {
                        focusView = mView_confirm_password;
                        mFormMessageView.setText(str);
                    }
                }
            }
        }

        if(focusView != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            return false;
        }

        return true;
    }

    private void triggerChangePassword() {
        // Validation repeats here, so this request path cannot start with invalid fields.
        if(!isValidFormFields()) {
            return;
        }
        // The loader stays visible through retries and is hidden only when a result containing a
        // "response" object arrives.
        mFormLoaderView.setVisibility(View.VISIBLE);
        changePassword();
    }

    private void changePassword() {
        if(getActivity() == null) {
            return;
        }

        // Fields are read on every attempt, so a retry sends whatever the user has typed since.
        String old_password = normalizeText(mView_old_password.getText().toString());
        String new_password = normalizeText(mView_new_password.getText().toString());

        // With no network, schedules another attempt in 4 seconds and keeps retrying at that
        // interval until a request can be sent or the fragment detaches.
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mContext == null) {
                                return;
                            }
                            changePassword();
                        }
                    }, 4000
            );
            return;
        }

        // Clears any pending retry so only this request is active.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiChangePassword mVtnApiChangePassword = new VtnApiChangePassword(getActivity()) {
            @Override
            protected void onResult(JSONObject result) {
                if(mContext == null) {
                    return;
                }
                handleOnChangePasswordResponse(result);
            }

            @Override
            protected void onError() {
                // Every failure schedules another attempt after 4 seconds, with no retry limit.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mContext == null) {
                            return;
                        }
                        changePassword();
                    }
                }, 4000);
            }
        };
        mVtnApiChangePassword.setPassword(old_password);
        mVtnApiChangePassword.setNewPassword(new_password);
        // setupVtnLayout attaches listeners only after finding the widget, and the field is never
        // reset to null, so it is set here.
        mVtnApiChangePassword.fetch(mVtnUserProfileWidget.getChangePasswordURL());
    }

    /**
     * Reads the nested "response" object into VtnPageData and shows its message with an error or
     * success background.
     */
    private void handleOnChangePasswordResponse(JSONObject result) {
        if (mContext == null) {
            return;
        }
        if(result == null) {
            return;
        }
        JSONObject response = result.optJSONObject("response");
        if(response == null) {
            return;
        }
        VtnPageData mVtnPageData = new VtnPageData(response);
        // If result or response is missing, the method returns before this line and the loader
        // stays visible.
        mFormLoaderView.setVisibility(View.GONE);

        // A response that is neither error nor success leaves the message line unchanged.
        if(mVtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());
        } else if(mVtnPageData.isSuccessResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());

            /**
             * Hiding form on success change password
             */
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2 seconds after a success unless a new request or a destroyed view has
                    // cleared the handler; the success message itself stays visible.
                    mView_change_password_form_hld.setVisibility(View.GONE);
                }
            }, 2000);
        }
    }
}
