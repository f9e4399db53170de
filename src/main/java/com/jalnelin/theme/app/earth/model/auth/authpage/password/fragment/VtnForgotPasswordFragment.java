/*
 * Runs a three-step password reset screen: an account step (email, or phone with a dial code), an
 * OTP step and a new-password step, each a holder view switched by visibility. Setup runs only
 * when the host context supplies the widget and page-data providers and the widget list holds a
 * "ForgotPasswordForm" entry. Each step validates its fields, disables them, shows the loader and
 * calls its API. The response either re-enables the step with the server message or moves to the
 * next step. No network and API errors both retry after 4 seconds through one shared Handler whose
 * queue is cleared before each post; the verification id from the OTP step goes into the password
 * update, and success closes the activity.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage.password.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.app.view.VtnFontIcon;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnForgotFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.auth.ApiForgotPassword;
import com.jalnelin.theme.app.earth.api.auth.VtnApiUpdatePassword;
import com.jalnelin.theme.app.earth.api.auth.VtnApiVerifyOTPURL;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnForgotPasswordFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; every async callback and retry runnable checks it
     * first, so results that arrive after detach are dropped.
     */
    private Context mContext;

    private View mRootView;

    private ImageView mView_vtn_page_image_bg;
    private View mFormLoaderView;
    private TextView mFormMessageView;

    private EditText mView_username;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private View mBtnVerifyMobile;

    private EditText mView_otp_text;
    private VtnFontIcon mView_otp_jalnelin_font_icon;
    private View mView_resend_otp;
    private View mBtnOTPVerify;

    private EditText mView_password;
    private EditText mView_confirm_password;
    private View mBtnUpdatePassword;

    private View mBtnLogin;
    private View mBtnRegister;
    private View mBtnClose;

    private View mAccountFormHldView;
    private View mOTPFormHldView;
    private View mPasswordFormHldView;

    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that constructs the
     * fragment. All retries and the final close share it, so removeCallbacksAndMessages(null)
     * cancels whichever one is pending.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Holds the dial code of the last active country found while the spinner is filled; the
     * requests read the current spinner position through getSelectedCountryCode instead.
     */
    private String mSelectedCountryCode;
    private List<VtnNodeCountry> mVtnNodeCountryList;
    /**
     * Stays empty until the OTP step succeeds; when OTP is disabled for the widget, the update
     * request carries an empty string here.
     */
    private String mVerificationId = "";
    /**
     * Only chooses which success message follows the account request; it is reset once that
     * message is shown.
     */
    private boolean mIsOTPResendRequested = false;

    /**
     * Null until getForgotFormWidget finds a match; setupVtnLayout hides the root and stops when
     * it is null, so no listener exists without it.
     */
    private VtnForgotFormWidget mVtnForgotFormWidget;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;
    private VtnPageDataProvider mVtnPageDataProvider;

    @Override
    public void onAttach(Context context) {
        // Stored before the provider checks, because it doubles as the "still attached" flag for
        // callbacks.
        mContext = context;
        super.onAttach(context);
        // Each provider is optional. Without the widget provider, setupVtnLayout returns early;
        // without the nav handler, the login and register buttons do nothing.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (context instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) context;
        }
        if (context instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Turns any callback or runnable still pending into a no-op, since they all return early
        // on a null context.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels queued retries and the delayed finish; requests already in flight can still call
        // onResult, which the mContext check guards.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Walks the widget array in order, skips entries that are not JSON objects, and keeps the
     * first whose type is "ForgotPasswordForm". If nothing matches, the field keeps its earlier
     * value.
     */
    private void getForgotFormWidget() {
        JSONArray widgets = mVtnWidgetProvider.getWidgets();
        if (widgets == null) {
            return;
        }

        for (int i=0; i<widgets.length(); i++) {
            JSONObject widgetJsonObj = widgets.optJSONObject(i);
            if (widgetJsonObj == null) {
                continue;
            }
            VtnWidget widget = new VtnWidget(widgetJsonObj);
            if ("ForgotPasswordForm".equals(widget.getType())) {
                mVtnForgotFormWidget = new VtnForgotFormWidget(widgetJsonObj);
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_page_forgot_password, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each early return leaves the inflated view as it is, with no listeners bound. Only a missing
     * form widget hides the root.
     */
    private void setupVtnLayout() {

        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnWidgetProvider == null) {
            return;
        }

        // Clears pending retries so a second setup does not overlap work left from an earlier one.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        // Must run before any view binding, since the country list, URLs and the OTP flag all come
        // from the widget.
        getForgotFormWidget();
        if (mVtnForgotFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = mRootView.findViewById(R.id.vtn_page_image_bg);
        // Loads the page's portrait background URL into the image and shows the theme background
        // drawable until it arrives.
        Glide.with(getActivity())
                .load(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL())
                .placeholder(R.drawable.vtn_theme_page_bg)
                .into(mView_vtn_page_image_bg);

        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mFormMessageView = mRootView.findViewById(R.id.message_text);

        mView_username = mRootView.findViewById(R.id.username);

        mView_country_code = mRootView.findViewById(R.id.country_code);
        mView_phone = mRootView.findViewById(R.id.phone);
        mBtnVerifyMobile = mRootView.findViewById(R.id.btn_verify_mobile);

        mView_otp_text = mRootView.findViewById(R.id.otp_text);
        mView_otp_jalnelin_font_icon = mRootView.findViewById(R.id.otp_jalnelin_font_icon);
        mView_resend_otp = mRootView.findViewById(R.id.resend_otp);
        mBtnOTPVerify = mRootView.findViewById(R.id.btn_otp_verify);

        mView_password = mRootView.findViewById(R.id.password);
        mView_confirm_password = mRootView.findViewById(R.id.confirm_password);
        mBtnUpdatePassword = mRootView.findViewById(R.id.btn_update_password);

        mBtnLogin = mRootView.findViewById(R.id.btn_login);
        mBtnRegister = mRootView.findViewById(R.id.btn_register);
        mBtnClose = mRootView.findViewById(R.id.vtn_btn_close);

        mAccountFormHldView = mRootView.findViewById(R.id.account_form_hld);
        mOTPFormHldView = mRootView.findViewById(R.id.otp_form_hld);
        mPasswordFormHldView = mRootView.findViewById(R.id.password_form_hld);

        // Every setup starts on the account step with the other two steps hidden.
        mAccountFormHldView.setVisibility(View.VISIBLE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.GONE);

        setupCountryCodeField();

        renderVtnLayout();
        setupVtnListeners();
    }

    private void renderVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnForgotFormWidget == null) {
            return;
        }
    }

    /**
     * Fills the spinner with labels built as "(dialCode) name"; for example, dial code "+44" and
     * name "United Kingdom" give "(+44) United Kingdom". When several countries are active, the
     * last one wins the selection; with none active, index 0 is selected. An empty list leaves the
     * spinner with no adapter, so getSelectedCountryCode later returns "".
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList = mVtnForgotFormWidget.getCountryList();
        if (mVtnNodeCountryList.size() > 0) {
            String [] mSpinnerList = new String[mVtnNodeCountryList.size()];
            int selectedCountryIndex = 0;
            for (int i=0; i<mVtnNodeCountryList.size(); i++) {
                VtnNodeCountry mVtnNodeCountry = mVtnNodeCountryList.get(i);
                mSpinnerList[i] = "(" + mVtnNodeCountry.getDialCode() + ") " + mVtnNodeCountry.getCountryName();
                if (mVtnNodeCountry.isActive()) {
                    mSelectedCountryCode = mVtnNodeCountry.getDialCode();
                    VtnLog.trace("SELECTED: " + mSelectedCountryCode);
                    selectedCountryIndex = i;
                }
            }
            ArrayAdapter<String> ad = new ArrayAdapter<>(getActivity(),
                    R.layout.vtn_spinner_text,
                    mSpinnerList);
            mView_country_code.setAdapter(ad);
            mView_country_code.setSelection(selectedCountryIndex);
        }
    }

    /**
     * Every button gets a no-op click listener plus a touch listener. Setting a click listener
     * makes the view clickable, so it shows its pressed state and receives the whole touch
     * sequence. The real action runs from the touch listener on finger-up.
     */
    private void setupVtnListeners() {

        mBtnVerifyMobile.setOnClickListener(getDummyOnClickListener());
        mBtnVerifyMobile.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isValidAccountFormFields()) {
                    // Verify and resend send the same request; the flag only picks the message
                    // shown when it succeeds.
                    mIsOTPResendRequested = false;
                    triggerAccountVerify();
                }
                return false;
            }
        }));

        mView_resend_otp.setOnClickListener(getDummyOnClickListener());
        mView_resend_otp.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isValidAccountFormFields()) {
                    // Resend re-sends the account request with the email, phone and dial code
                    // still in the hidden account form.
                    mIsOTPResendRequested = true;
                    triggerAccountVerify();
                }
                return false;
            }
        }));

        mBtnOTPVerify.setOnClickListener(getDummyOnClickListener());
        mBtnOTPVerify.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isValidOtpFormFields()) {
                    triggerOTPVerification();
                }
                return false;
            }
        }));

        mBtnUpdatePassword.setOnClickListener(getDummyOnClickListener());
        mBtnUpdatePassword.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isValidUpdatePasswordFormFields()) {
                    triggerUpdatePassword();
                }
                return false;
            }
        }));

        mBtnLogin.setOnClickListener(getDummyOnClickListener());
        mBtnLogin.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    // The login and register targets are URLs taken from the widget and handed to
                    // the host's navigation handler.
                    mVtnNavUrlHandler.triggerNavUrl(mVtnForgotFormWidget.getLoginPageURL());
                }
                return false;
            }
        }));

        mBtnRegister.setOnClickListener(getDummyOnClickListener());
        mBtnRegister.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnForgotFormWidget.getRegisterPageURL());
                }
                return false;
            }
        }));

        mBtnClose.setOnClickListener(getDummyOnClickListener());
        mBtnClose.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Close finishes the hosting activity rather than popping the fragment.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                return false;
            }
        }));
    }

    /**
     * Wraps an action so it runs only on ACTION_UP, and only when VtnUtils.isTouchInside reports
     * the release inside the view; the && skips the action when the finger was dragged off. Every
     * other action returns false, so the view's own touch handling still runs.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event == null) {
                    return false;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Reads the spinner position at request time, so each later request sends whatever country is
     * then selected. It returns "" when there is no list, no spinner, or a position outside the
     * list, such as -1 when nothing is selected.
     */
    private String getSelectedCountryCode() {
        if (mVtnNodeCountryList == null) {
            return "";
        }
        if (mView_country_code == null) {
            return "";
        }
        int selectedIndex = mView_country_code.getSelectedItemPosition();
        if (selectedIndex < 0 || selectedIndex >= mVtnNodeCountryList.size()) {
            return "";
        }
        return mVtnNodeCountryList.get(selectedIndex).getDialCode();
    }

    /**
     * Only maps null to ""; it does not trim, so a field holding just spaces counts as filled in
     * everywhere below.
     */
    private String normalizeText(String str) {
        if ((str == null) || ("".equals(str))) {
            return "";
        }
        return str;
    }

    private boolean isEmptyStr(String str) {
        if (str == null) {
            return true;
        }
        if ("".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Trims only for the match against Patterns.EMAIL_ADDRESS; the request later sends the field
     * text as typed, without this trim.
     */
    public static final boolean isValidEmail(String email) {
        if (email != null) {
            email = email.trim();
        }
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // Account Verify Form Validator
    private boolean isValidAccountFormFields() {

        // Either an email or a phone number is enough, and the phone is not format-checked. A
        // non-empty email must still match the pattern, and that error overrides the empty-fields
        // one. For example, email "abc" with phone "555" fails on the email. The both-empty error
        // shows only in the message view, not on a field.
        String error = null;
        mView_username.setError(null);
        mView_phone.setError(null);

        String email = mView_username.getText().toString();
        String phone = mView_phone.getText().toString();

        email = normalizeText(email);
        phone = normalizeText(phone);

        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(email) && isEmptyStr(phone)) {
            error = mContext.getString(R.string.vstr_please_enter_email_or_phone_number);
        }

        if (!isEmptyStr(email) && !isValidEmail(email)) {
            error = mContext.getString(R.string.vstr_please_enter_valid_email);
            mView_username.setError(error);
        }

        if (error != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(error);
            return false;
        }

        return true;
    }

    /**
     * Covers the verify button and the two text fields only; the country spinner and the resend
     * control stay enabled.
     */
    private void setFormAccountFieldsEnabledState(boolean isEnabled) {
        mBtnVerifyMobile.setEnabled(isEnabled);
        mView_username.setEnabled(isEnabled);
        mView_phone.setEnabled(isEnabled);
    }

    // account verify API
    private void triggerAccountVerify() {
        // Validates again even though the touch action already did, so any caller passes through
        // the same check.
        if (!isValidAccountFormFields()) {
            return;
        }
        setFormAccountFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        accountVerify();
    }

    /**
     * Re-reads the fields on every attempt, including retries. With no network, it schedules
     * itself again after 4 seconds with no attempt limit, while the loader stays visible and the
     * account fields stay disabled.
     */
    private void accountVerify() {

        if (getActivity() == null) {
            return;
        }

        String email = mView_username.getText().toString();
        String phone = mView_phone.getText().toString();
        String dialCode = getSelectedCountryCode();

        email = normalizeText(email);
        phone = normalizeText(phone);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) { return; }
                    accountVerify();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        // The anonymous request subclass routes the result to handleOnForgotPassword. The mContext
        // check drops results that arrive after detach.
        ApiForgotPassword mApiForgotPassword = new ApiForgotPassword(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) { return; }
                handleOnForgotPassword(jsonObject);
            }

            @Override
            protected void onError() {
                // An API error also retries the whole request after 4 seconds, clearing any queued
                // retry first so only one stays pending.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) { return; }
                        accountVerify();
                    }
                }, 4000);
            }
        };
        mApiForgotPassword.setEmail(email);
        mApiForgotPassword.setDialCode(dialCode);
        mApiForgotPassword.setPhone(phone);
        // The account request goes to the widget's action URL.
        mApiForgotPassword.fetch(mVtnForgotFormWidget.getActionURL());
    }

    /**
     * A null body or a missing "response" object returns without touching the views, so the loader
     * stays visible and the account fields stay disabled. A response that is neither error nor
     * success hides the loader and changes nothing else.
     */
    private void handleOnForgotPassword(JSONObject jsonObject) {

        if (mContext == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        JSONObject responseObj = jsonObject.optJSONObject("response");
        if (responseObj == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(responseObj);
        mFormLoaderView.setVisibility(View.GONE);

        if (mVtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());
            // Only the error branch re-enables the account fields, so the user can correct them
            // and try again.
            setFormAccountFieldsEnabledState(true);
        } else if (mVtnPageData.isSuccessResponse()) {
            if (mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                mFormMessageView.setVisibility(View.VISIBLE);
                mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
                mFormMessageView.setText(getString(R.string.vstr_resend_otp_success));
            } else {
                mFormMessageView.setVisibility(View.VISIBLE);
                mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
                mFormMessageView.setText(getString(R.string.vstr_otp_has_been_sent_to_your_reg_email));
            }
            // With OTP disabled, success jumps straight to the password step; the OTP text and
            // mVerificationId are then still empty when the update is sent.
            if (mVtnForgotFormWidget.isOTPEnabled()) {
                loadOtpForm();
            } else {
                loadUpdatePasswordForm();
            }
        }
    }

    /**
     * Re-enables the OTP fields in case an earlier failed attempt had disabled them.
     */
    private void loadOtpForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mPasswordFormHldView.setVisibility(View.GONE);
        setFormOTPFieldsEnabledState(true);
    }

    // Account Verify OTP Form Validator
    private boolean isValidOtpFormFields() {

        // The only check is that the code is non-empty; its length and characters are left to the
        // server.
        String error = null;
        mView_otp_text.setError(null);

        String otpCode = mView_otp_text.getText().toString();
        otpCode = normalizeText(otpCode);

        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(otpCode)) {
            error = mContext.getString(R.string.vstr_please_enter_otp);
            mView_otp_text.setError(error);
        }

        if (error != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(error);
            return false;
        }

        return true;
    }

    /**
     * The resend control is not included, so it stays usable while a verification is in flight.
     */
    private void setFormOTPFieldsEnabledState(boolean isEnabled) {
        mBtnOTPVerify.setEnabled(isEnabled);
        mView_otp_text.setEnabled(isEnabled);
    }

    // account verify OTP
    private void triggerOTPVerification() {
        if (!isValidOtpFormFields()) {
            return;
        }
        setFormOTPFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        verifyOTPCode();
    }

    /**
     * Sends the email, phone and dial code from the account step together with the code, all read
     * again from the views on each retry.
     */
    private void verifyOTPCode() {
        if (getActivity() == null) {
            return;
        }

        String email = mView_username.getText().toString();
        String phone = mView_phone.getText().toString();
        String dialCode = getSelectedCountryCode();
        String verificationCode = mView_otp_text.getText().toString();

        email = normalizeText(email);
        phone = normalizeText(phone);
        verificationCode = normalizeText(verificationCode);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) { return; }
                    verifyOTPCode();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiVerifyOTPURL mVtnApiVerifyOTPURL = new VtnApiVerifyOTPURL(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) { return; }
                handleOnVerifyOTP(jsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) { return; }
                        verifyOTPCode();
                    }
                }, 4000);
            }
        };
        mVtnApiVerifyOTPURL.setEmail(email);
        mVtnApiVerifyOTPURL.setDialCode(dialCode);
        mVtnApiVerifyOTPURL.setPhone(phone);
        mVtnApiVerifyOTPURL.setVerificationCode(verificationCode);
        // The OTP check posts to the widget's separate verify-OTP URL.
        mVtnApiVerifyOTPURL.fetch(mVtnForgotFormWidget.getVerifyOTPURL());
    }

    private void handleOnVerifyOTP(JSONObject jsonObject) {

        if (mContext == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        JSONObject responseObj = jsonObject.optJSONObject("response");
        if (responseObj == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(responseObj);
        mFormLoaderView.setVisibility(View.GONE);

        if (mVtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());
            setFormOTPFieldsEnabledState(true);
        } else if (mVtnPageData.isSuccessResponse()) {
            // A success without "verification_id" in its data stores "", and the update request
            // still goes out with that value.
            mVerificationId = mVtnPageData.getData().optString("verification_id", "");
            VtnLog.trace("verification_id received");
            loadUpdatePasswordForm();
        }
    }

    /**
     * Reached either after OTP success or directly from the account step when OTP is disabled.
     */
    private void loadUpdatePasswordForm() {
        mAccountFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.GONE);
        mPasswordFormHldView.setVisibility(View.VISIBLE);
        setFormUpdatePasswordFieldsEnabledState(true);
    }

    private void setFormUpdatePasswordFieldsEnabledState(boolean isEnabled) {
        mBtnUpdatePassword.setEnabled(isEnabled);
        mView_password.setEnabled(isEnabled);
        mView_confirm_password.setEnabled(isEnabled);
    }

    // Update Password Form Validator
    private boolean isValidUpdatePasswordFormFields() {

        // Checks run in order and the first failure wins: empty password, fewer than 8 characters,
        // empty confirmation, then a mismatch. For example, "abc1234" (7 characters) fails on
        // length, while "abc12345" passes it. The length counts untrimmed characters, spaces
        // included.
        String error = null;
        mView_password.setError(null);
        mView_confirm_password.setError(null);

        String password = mView_password.getText().toString();
        String confirmPassword = mView_confirm_password.getText().toString();

        password = normalizeText(password);
        confirmPassword = normalizeText(confirmPassword);

        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(password)) {
            error = mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(error);
        } else if (!isEmptyStr(password) && (password.length() < 8)) {
            error = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
            mView_password.setError(error);
        } else if (isEmptyStr(confirmPassword)) {
            error = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(error);
        } else if ((password != null) &&
                !isEmptyStr(confirmPassword) &&
                !password.equals(confirmPassword) ) {
            error = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
            mView_confirm_password.setError(error);
        }

        if (error != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(error);
            return false;
        }

        return true;
    }

    // update password API
    private void triggerUpdatePassword() {
        if (!isValidUpdatePasswordFormFields()) {
            return;
        }
        // Disables the password fields so a second tap cannot send a duplicate update while the
        // request runs.
        setFormUpdatePasswordFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        updatePassword();
    }

    /**
     * Sends everything gathered across the steps: the account fields, the OTP text, the stored
     * verification id and the new password. The confirmation field is used only by the validator.
     */
    private void updatePassword() {
        if (getActivity() == null) {
            return;
        }

        String email = mView_username.getText().toString();
        String phone = mView_phone.getText().toString();
        String dialCode = getSelectedCountryCode();
        String verificationCode = mView_otp_text.getText().toString();
        String password = mView_password.getText().toString();

        email = normalizeText(email);
        phone = normalizeText(phone);
        verificationCode = normalizeText(verificationCode);
        password = normalizeText(password);

        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) { return; }
                    updatePassword();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        VtnApiUpdatePassword mVtnApiUpdatePassword = new VtnApiUpdatePassword(getActivity()) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                if (mContext == null) { return; }
                handleOnUpdatePassword(jsonObject);
            }

            @Override
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) { return; }
                        updatePassword();
                    }
                }, 4000);
            }
        };
        mVtnApiUpdatePassword.setEmail(email);
        mVtnApiUpdatePassword.setDialCode(dialCode);
        mVtnApiUpdatePassword.setPhone(phone);
        mVtnApiUpdatePassword.setVerificationCode(verificationCode);
        mVtnApiUpdatePassword.setVerificationId(mVerificationId);
        mVtnApiUpdatePassword.setPassword(password);
        mVtnApiUpdatePassword.fetch(mVtnForgotFormWidget.getUpdatePasswordURL());
    }

    /**
     * Like the other handlers, a null body or a missing "response" leaves the loader showing and
     * the password fields disabled.
     */
    private void handleOnUpdatePassword(JSONObject jsonObject) {

        if (mContext == null) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        JSONObject responseObj = jsonObject.optJSONObject("response");
        if (responseObj == null) {
            return;
        }

        VtnPageData mVtnPageData = new VtnPageData(responseObj);
        mFormLoaderView.setVisibility(View.GONE);

        if (mVtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());
            // On error, the password form stays visible and is re-enabled so the user can change
            // the password and resubmit.
            setFormUpdatePasswordFieldsEnabledState(true);
        } else if (mVtnPageData.isSuccessResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
            mFormMessageView.setText(mVtnPageData.getMessage());
            // Success hides all three steps, leaving only the server's message on screen.
            mAccountFormHldView.setVisibility(View.GONE);
            mOTPFormHldView.setVisibility(View.GONE);
            mPasswordFormHldView.setVisibility(View.GONE);

            // Closes the activity after 1500 ms so the success message can be read. onDestroyView
            // or onDetach cancels or neutralises the close if the fragment goes away first.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) { return; }
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 1500);
        }
    }
}
