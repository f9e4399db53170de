/*
 * Runs a sign-up screen: a details form, an optional one-time-code (OTP) step, then account
 * creation, all configured by a "RegisterForm" widget taken from the host activity. onAttach
 * stores the host as VtnWidgetProvider, and onCreateView inflates the layout; setupVtnLayout then
 * finds the widget, binds the views and wires the buttons. The verify button validates and calls
 * triggerVerifyMobileNumber. With OTP on, the chain runs fetchMobileOTPCode,
 * handleOnVerifyMobileNumber, loadOtpForm, verifyOTPCode, handleOnVerifyOTPCode and
 * createUserAccount; with OTP off it goes straight to createUserAccount. Both end in
 * handleOnCreateUserAccount and processUserData. mHandler carries the 4-second retries for every
 * request, mContext becoming null after detach silences late callbacks, and mIsOTPResendRequested
 * decides which form shows a code-request reply.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage.register.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.app.view.VtnJalnelinFontIcon;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.node.country.VtnNodeCountry;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnRegisterFormWidget;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.auth.ApiUserRegister;
import com.jalnelin.theme.app.earth.api.auth.GetMobileOTPCode;
import com.jalnelin.theme.app.earth.api.auth.SendVerifyMobileOTPCode;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The host activity must implement VtnWidgetProvider and supply a "RegisterForm" widget; otherwise
 * the inflated layout is returned without any view bound or listener set.
 */
public class VtnRegisterFragment extends Fragment {

    /**
     * Set only when the attached context implements VtnWidgetProvider; while it is null,
     * setupVtnLayout returns before touching any view.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    /**
     * The first widget of type "RegisterForm"; it supplies the privacy text, the country list, the
     * OTP flag and the three endpoint URLs used below.
     */
    private VtnRegisterFormWidget mVtnRegisterFormWidget;
    /**
     * Built on the thread that creates the fragment and used only for the 4-second retry posts;
     * each new request or retry first clears it, so at most one retry is pending at a time.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Non-null only between onAttach and onDetach; every retry runnable and network callback
     * checks it, so work arriving after detach is dropped.
     */
    private Context mContext;
    private View mRootView;
    /**
     * Kept in the same order as the spinner's items, so a spinner position indexes straight into
     * this list.
     */
    private List<VtnNodeCountry> mVtnNodeCountryList;
    /**
     * Holds the dial code of the last active country met while filling the spinner; the requests
     * do not read it and take the dial code from the spinner's current position instead.
     */
    private String mSelectedCountryCode;

    private View mView_back_button;

    private TextView mFormMessageView;
    private View mFormLoaderView;

    private View mFormHldView;
    private EditText mView_name;
    private EditText mView_email;
    private Spinner mView_country_code;
    private EditText mView_phone;
    private EditText mView_password;
    private EditText mView_confirm_password;
    private CheckBox mView_agree_checkbox;
    private TextView mView_agree_text;
    private Button mBtnVerifyMobile;

    private View mOTPFormHldView;
    private EditText mView_otp_text;
    private VtnJalnelinFontIcon mView_otp_jalnelin_font_icon;
    private View mView_resend_otp;
    private TextView mOtpFormMessageView;
    private View mOtpFormLoaderView;
    private View mBtnOTPVerify;

    private View mBtnRegister;

    /**
     * True while a code request started from the resend link is outstanding;
     * handleOnVerifyMobileNumber reads it to also report in the OTP form and resets it.
     */
    private boolean mIsOTPResendRequested = false;

    @Override
    public void onAttach(Context context) {
        this.mContext = context;
        super.onAttach(context);

        // A host that is not a provider leaves mVtnWidgetProvider null, so no form is set up.
        if (context instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the context cleared, pending callbacks and retries become no-ops.
        this.mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending retries so none of them runs against a destroyed view hierarchy.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order and keeps the first entry whose type is
     * "RegisterForm"; entries that are not JSON objects are skipped. With no match, the field
     * keeps its earlier value, which is null on a first run.
     */
    private void getRegisterPageWidget() {
        JSONArray mWidgetList = mVtnWidgetProvider.getWidgets();
        if (mWidgetList == null) {
            return;
        }
        for (int i = 0; i < mWidgetList.length(); i++) {
            JSONObject obj = mWidgetList.optJSONObject(i);
            if (obj != null) {
                // VtnWidget is built only to read the type; the form widget is then built from the
                // same JSON object.
                VtnWidget wg = new VtnWidget(obj);
                if ("RegisterForm".equals(wg.getType())) {
                    mVtnRegisterFormWidget = new VtnRegisterFormWidget(obj);
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_page_register, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Binding runs only when the view, context and provider all exist. Each view reference below
     * comes from this single inflated layout and is later used without null checks.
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
        // Clears retries left over from an earlier view before the fields are rebound.
        mHandler.removeCallbacksAndMessages(null);
        getRegisterPageWidget();
        // With no RegisterForm widget, the whole screen is hidden and nothing else is bound.
        if (mVtnRegisterFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        // CONFIG NAVIGATION VIEWS
        mView_back_button = mRootView.findViewById(R.id.back_button);

        // DETAIL FORM
    	mFormHldView = mRootView.findViewById(R.id.account_form_hld);
        // Start state: the details form is shown with its message and loader hidden, and the OTP
        // form and the register button are hidden.
        mFormHldView.setVisibility(View.VISIBLE);
        mView_name = mRootView.findViewById(R.id.name);
        mView_email = mRootView.findViewById(R.id.email);
        mView_country_code = mRootView.findViewById(R.id.country_code);
        mView_phone = mRootView.findViewById(R.id.phone);
        mView_password = mRootView.findViewById(R.id.password);
        mView_confirm_password = mRootView.findViewById(R.id.confirm_password);
        mView_agree_checkbox = mRootView.findViewById(R.id.agree_checkbox);
        mView_agree_text = mRootView.findViewById(R.id.agree_text);
        mFormMessageView = mRootView.findViewById(R.id.message_text);
        mFormMessageView.setVisibility(View.GONE);
        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        mFormLoaderView.setVisibility(View.GONE);
        mBtnVerifyMobile = mRootView.findViewById(R.id.btn_verify_mobile);

        // OTP FORM
        mOTPFormHldView = mRootView.findViewById(R.id.otp_form_hld);
        mOTPFormHldView.setVisibility(View.GONE);
        mView_otp_text = mRootView.findViewById(R.id.otp_text);
        mView_otp_jalnelin_font_icon = mRootView.findViewById(R.id.otp_jalnelin_font_icon);
        mView_resend_otp = mRootView.findViewById(R.id.resend_otp);
        mOtpFormMessageView = mRootView.findViewById(R.id.otp_message_text);
        mOtpFormMessageView.setVisibility(View.GONE);
        mOtpFormLoaderView = mRootView.findViewById(R.id.otp_form_loader);
        mOtpFormLoaderView.setVisibility(View.GONE);
        mBtnOTPVerify = mRootView.findViewById(R.id.btn_otp_verify);

        // REGISTER CONFIRM BUTTON
        mBtnRegister = mRootView.findViewById(R.id.btn_register);
        // Hidden here and disabled by updateVtnViewState; no listener is attached to it in this
        // class.
        mBtnRegister.setVisibility(View.GONE);

        // INITIALIZE CONTENT
        mView_agree_text.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(mView_agree_text,Linkify.ALL);

        // The privacy text is rendered from HTML; LinkMovementMethod, set above, makes its links
        // respond to taps.
        mView_agree_text.setText(
                VtnUtils.formatHTMLRaw(mVtnRegisterFormWidget.getPrivacyText()));
        // Order matters: the button label and spinner are filled before the listeners are wired,
        // and updateVtnViewState runs last.
        renderVtnLayout();
        setupCountryCodeField();
        setupVtnListeners();
        updateVtnViewState();
    }

    private void renderVtnLayout() {
        if (mRootView == null) {
            return;
        }
        if (mContext == null) {
            return;
        }
        if (mVtnRegisterFormWidget == null) {
            return;
        }
        // The first button's label tells whether it leads to the code step or creates the account
        // directly.
        mBtnVerifyMobile.setText(
                mVtnRegisterFormWidget.isOTPEnabled()?
                        R.string.vstr_caps_verify_account:R.string.vstr_caps_create_account);
    }

    /**
     * Builds one label per country as "(dial code) name"; for example a country with dial code
     * "+91" and name "India" gives "(+91) India". The spinner starts on the last active country,
     * or on index 0 if none is active. An empty list leaves the spinner without an adapter, and
     * getSelectedCountryCode then yields "".
     */
    private void setupCountryCodeField() {
        mVtnNodeCountryList = mVtnRegisterFormWidget.getCountryList();
        if (mVtnNodeCountryList.size() > 0) {
            String[] mCountryLabels = new String[mVtnNodeCountryList.size()];
            int mSelectedCountryIndex = 0;
            for (int i = 0; i < mVtnNodeCountryList.size(); i++) {
                VtnNodeCountry country = mVtnNodeCountryList.get(i);
                mCountryLabels[i] = "(" + country.getDialCode() + ") " + country.getCountryName();
                if(country.isActive()) {
                    mSelectedCountryCode = country.getDialCode();
                    VtnLog.trace("SELECTED: "+mSelectedCountryCode);
                    mSelectedCountryIndex = i;
                }
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(
                            getActivity(), R.layout.vtn_spinner_text, mCountryLabels);
            mView_country_code.setAdapter(adapter);
            mView_country_code.setSelection(mSelectedCountryIndex);
        }
    }

    private void updateVtnViewState() {
        mBtnRegister.setEnabled(false);
    }

    /**
     * Each control gets a no-op click listener plus a touch listener that acts only on a release
     * inside the view. setOnClickListener makes the view clickable, so it still shows a pressed
     * state. Returning false from the touch listener lets the view's own touch handling continue.
     */
    private void setupVtnListeners() {
        mBtnVerifyMobile.setOnClickListener(
                getDummyOnClickListener());
        mBtnVerifyMobile.setOnTouchListener(
                getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The form is validated here and again inside triggerVerifyMobileNumber;
                        // both runs show the same messages.
                        if(isValidFormFields()) {
                            // A first request: its reply is shown on the details form, and on
                            // success the OTP form opens.
                            mIsOTPResendRequested = false;
                            triggerVerifyMobileNumber();
                        }
                        return false;
                    }
                }));

        mView_resend_otp.setOnClickListener(
                getDummyOnClickListener());
        mView_resend_otp.setOnTouchListener(
                getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // A resend checks the details fields again; they keep their values
                                // while hidden behind the OTP form, so they normally still pass.
                                if(isValidFormFields()) {
                                    mIsOTPResendRequested = true;
                                    triggerVerifyMobileNumber();
                                }
                                return false;
                            }
                        }));

        mBtnOTPVerify.setOnClickListener(
                getDummyOnClickListener());
        mBtnOTPVerify.setOnTouchListener(
                getTouchUpListener(
                        new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                // Only an empty code is rejected here; the server decides whether
                                // the code is right.
                                if(isValidOtpFormFields()) {
                                    triggerOTPVerification();
                                }
                                return false;
                            }
                        }));

        mView_back_button.setOnClickListener(
                getDummyOnClickListener());
        mView_back_button.setOnTouchListener(
                getTouchUpListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The back control finishes the hosting activity rather than popping a
                        // fragment.
                        getActivity().finish();
                        return false;
                    }
                }));
    }

    /**
     * Wraps a listener so that it runs only for ACTION_UP events that VtnUtils.isTouchInside
     * places within the view. Other actions and null events return false. The inner listener's
     * result is passed back, and each one here returns false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event != null) {
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        // Short-circuits, so a release outside the view never reaches the inner
                        // listener.
                        return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
                    }
                }
                return false;
            }
        };
    }
    /**
     * Exists only to make the view clickable; all real work happens in the touch listeners.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DO NO THING
            }
        };
    }

    /**
     * Turns null into "" and otherwise returns the text unchanged; nothing is trimmed, so a field
     * holding only spaces counts as filled.
     */
    private String normalizeText(String mValue) {
        return ((mValue == null || "".equals(mValue))?"":mValue);
    }

    private boolean isEmptyStr(String mValue) {
        return (mValue == null || "".equals(mValue));
    }

    public static final boolean isValidEmail(String target) {
        if (target != null) target = target.trim();
        return !TextUtils.isEmpty(target)
                && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Clears old errors, then checks every field rather than stopping early. Each failing field
     * gets its own error, but the banner shows only the first failure in this order: name, email,
     * phone, password, confirmation, terms. For example, an empty name with a 5-character password
     * flags both fields, and the banner shows the name message. Returns true only when nothing
     * failed.
     */
    private boolean isValidFormFields() {
        String mName, mEmail, mPhone;
        String mPassword, mConfirmPassword;
        boolean mIsChecked;

        mView_name.setError(null);
        mView_email.setError(null);
        mView_phone.setError(null);
        mView_password.setError(null);
        mView_confirm_password.setError(null);

        // NORMALIZE FIELD STRINGS
        mName = normalizeText(mView_name.getText().toString());
        mEmail = normalizeText(mView_email.getText().toString());
        mPhone = normalizeText(mView_phone.getText().toString());
        mPassword = normalizeText(mView_password.getText().toString());
        mConfirmPassword = normalizeText(mView_confirm_password.getText().toString());
        // The terms checkbox has no field error of its own; it only feeds the banner.
        mIsChecked = mView_agree_checkbox.isChecked();

        // The first error found is the one shown in the form message
        String mErrorMessage = null;
        String mFieldError;
        // The banner is hidden first, so a passing form leaves no stale message.
        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(mName)) {
            mErrorMessage = mContext.getString(R.string.vstr_please_enter_name);
            mView_name.setError(mErrorMessage);
        }

        if (isEmptyStr(mEmail)) {
            mFieldError = mContext.getString(R.string.vstr_please_enter_email);
            mView_email.setError(mFieldError);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        } else if (!isValidEmail(mEmail)) {
            mFieldError = mContext.getString(R.string.vstr_please_enter_valid_email);
            mView_email.setError(mFieldError);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        }

        if (isEmptyStr(mPhone)) {
            mFieldError = mContext.getString(R.string.vstr_please_enter_phone_number);
            mView_phone.setError(mFieldError);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        }

        if (isEmptyStr(mPassword)) {
            mFieldError = mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(mFieldError);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        } else if(mPassword!=null) {
            // Length is counted in chars: "abc12345" (8) passes and "abc1234" (7) fails.
            if(mPassword.length()<8) {
                mFieldError = mContext.getString(R.string.vstr_password_must_be_8_chars_long);
                mView_password.setError(mFieldError);
                if (mErrorMessage == null) mErrorMessage = mFieldError;
            }
        }

        if (isEmptyStr(mConfirmPassword)) {
            mFieldError = mContext.getString(R.string.vstr_please_enter_confirm_password);
            mView_confirm_password.setError(mFieldError);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        } else if(mPassword!=null &&
                !isEmptyStr(mConfirmPassword)) {
            // The comparison is exact and case-sensitive, and it also runs when the password is
            // too short, so both errors can show at once.
            if (!mPassword.equals(mConfirmPassword)) {
                mFieldError = mContext.getString(R.string.vstr_confirm_password_is_not_matching);
                mView_confirm_password.setError(mFieldError);
                if (mErrorMessage == null) mErrorMessage = mFieldError;
            }
        }

        if(!mIsChecked) {
            mFieldError = mContext.getString(R.string.vstr_please_accept_terms_conditions_to_proceed);
            if (mErrorMessage == null) mErrorMessage = mFieldError;
        }

        if(mErrorMessage!=null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mErrorMessage);
            return false;
        }

        return true;
    }

    /**
     * Locks or unlocks the verify button and the five text fields during a request; the spinner
     * and the checkbox are not part of this set.
     */
    private void setFormFieldsEnabledState(boolean mEnabled) {
        mBtnVerifyMobile.setEnabled(mEnabled);
        mView_name.setEnabled(mEnabled);
        mView_email.setEnabled(mEnabled);
        mView_phone.setEnabled(mEnabled);
        mView_password.setEnabled(mEnabled);
        mView_confirm_password.setEnabled(mEnabled);
    }

    /**
     * Locks the form and shows the loader; the fields stay locked until a response handler unlocks
     * them. The OTP loader is shown only for a resend, when the OTP form is the visible one.
     */
    private void triggerVerifyMobileNumber() {
        if(!isValidFormFields()) {
            return;
        }
        setFormFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        if(mIsOTPResendRequested) {
            mOtpFormLoaderView.setVisibility(View.VISIBLE);
        }

        if(mVtnRegisterFormWidget.isOTPEnabled()) {
            fetchMobileOTPCode();
        } else {
            createUserAccount();
        }
    }

    /**
     * Sends name, email, phone, dial code and password to the code endpoint, reading the fields
     * again on each attempt. When offline, or on a network error, it calls itself again after 4
     * seconds, with no limit on attempts, until it gets a result or the fragment detaches.
     */
    private void fetchMobileOTPCode() {
        if(getActivity() == null) {
            return;
        }
        if(mView_phone==null) {
            return;
        }
        String mPhone = normalizeText(mView_phone.getText().toString());
        String mDialCode = getSelectedCountryCode();
        // With an empty phone, no request is sent.
        if(isEmptyStr(mPhone)) {
            return;
        }
        String mName = normalizeText(mView_name.getText().toString());
        String mEmail = normalizeText(mView_email.getText().toString());
        String mPassword = normalizeText(mView_password.getText().toString());
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    fetchMobileOTPCode();
                }
            }, 4000);
            return;
        }

        // Cancels any pending retry so that this request is the only one this fragment has
        // outstanding.
        mHandler.removeCallbacksAndMessages(null);
        GetMobileOTPCode fetchMobileOTPCode =
                new GetMobileOTPCode(getActivity())
                {
                    @Override protected void onResult(JSONObject result)
                    {
                        // A result that arrives after detach is ignored.
                        if (mContext == null) {
                            return;
                        }
                        handleOnVerifyMobileNumber(result);
                    }

                    @Override protected void onError()
                    {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }
                                fetchMobileOTPCode();
                            }
                        }, 4000);
                    }
                };

        fetchMobileOTPCode.setPhone(mPhone);
        fetchMobileOTPCode.setDialCode(mDialCode);
        fetchMobileOTPCode.setName(mName);
        fetchMobileOTPCode.setEmail(mEmail);
        fetchMobileOTPCode.setPassword(mPassword);
        fetchMobileOTPCode.fetch(mVtnRegisterFormWidget.getMobileOTPCodeURL());
    }

    /**
     * Returns the dial code at the spinner's current position. It returns "" when the list or
     * spinner is missing or the position is out of range, for example -1 when the spinner has no
     * items.
     */
    private String getSelectedCountryCode() {
        String mDialCode = "";
        if(mVtnNodeCountryList != null) {
            if(mView_country_code != null) {
                int selectedPosition = mView_country_code.getSelectedItemPosition();
                if((selectedPosition>=0)&&
                        (selectedPosition<mVtnNodeCountryList.size())) {
                    VtnNodeCountry mCountryNode =
                            mVtnNodeCountryList.get(selectedPosition);
                    mDialCode = mCountryNode.getDialCode();
                }
            }
        }
        return mDialCode;
    }

    /**
     * Reads the "response" object into VtnPageData and does nothing when the response or that
     * object is missing. On error, the message goes to the details form, and also to the OTP form
     * for a resend, and the details fields are unlocked. On success, the message goes to the OTP
     * form and that form is opened.
     */
    private void handleOnVerifyMobileNumber(JSONObject response) {
        if (mContext == null) {
            return;
        }
        if (response == null) {
            return;
        }
        JSONObject mRsp = response.optJSONObject("response");
        if (mRsp == null) {
            return;
        }

        // A reply that is neither an error nor a success changes nothing on screen.
        VtnPageData mResponseObject = new VtnPageData(mRsp);
        if (mResponseObject.isErrorResponse()) {
            // A failed resend is shown in the OTP form, which is the one showing.
            if(mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                mOtpFormLoaderView.setVisibility(View.GONE);
                mOtpFormMessageView.setVisibility(View.VISIBLE);
                mOtpFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
                mOtpFormMessageView.setText(mResponseObject.getMessage());
            }
            // The details form gets the error and is unlocked even during a resend, so it is ready
            // whenever it is shown again.
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mResponseObject.getMessage());
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
        } else if (mResponseObject.isSuccessResponse()) {
            // Both branches show the message the same way; only a resend also needs its flag
            // reset.
            if(mIsOTPResendRequested) {
                mIsOTPResendRequested = false;
                String mMessage = mResponseObject.getMessage();
                mOtpFormLoaderView.setVisibility(View.GONE);
                mOtpFormMessageView.setVisibility(View.VISIBLE);
                mOtpFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
                mOtpFormMessageView.setText(mMessage);
            } else {
                String mMessage = mResponseObject.getMessage();
                mOtpFormLoaderView.setVisibility(View.GONE);
                mOtpFormMessageView.setVisibility(View.VISIBLE);
                mOtpFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
                mOtpFormMessageView.setText(mMessage);
            }
            // The OTP form is opened after both a first request and a resend; opening it again is
            // harmless.
            loadOtpForm();

        }
    }

    /**
     * Hides the details form, shows the OTP form and enables its code field and verify button.
     */
    private void loadOtpForm() {
        mFormHldView.setVisibility(View.GONE);
        mOTPFormHldView.setVisibility(View.VISIBLE);
        mOtpFormLoaderView.setVisibility(View.GONE);
        setOtpFormFieldsEnabledState(true);
    }

    /**
     * Clears the old error and the banner, then rejects only an empty code; the format and length
     * of the code are left to the server.
     */
    private boolean isValidOtpFormFields() {
        String mOtp;

        mView_otp_text.setError(null);

        // NORMALIZE FIELD STRINGS
        mOtp = normalizeText(mView_otp_text.getText().toString());

        String mErrorMessage = null;
        mOtpFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(mOtp)) {
            mErrorMessage = mContext.getString(R.string.vstr_please_enter_otp);
            mView_otp_text.setError(mErrorMessage);
        }

        if(mErrorMessage!=null) {
            mOtpFormMessageView.setVisibility(View.VISIBLE);
            mOtpFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mOtpFormMessageView.setText(mErrorMessage);
            return false;
        }

        return true;
    }

    private void setOtpFormFieldsEnabledState(boolean mEnabled) {
        mBtnOTPVerify.setEnabled(mEnabled);
        mView_otp_text.setEnabled(mEnabled);
    }

    /**
     * Checks the code, locks the OTP inputs, shows the OTP loader and sends; handleOnVerifyOTPCode
     * unlocks the inputs if the code is rejected.
     */
    private void triggerOTPVerification() {
        if(!isValidOtpFormFields()) {
            return;
        }
        setOtpFormFieldsEnabledState(false);
        mOtpFormLoaderView.setVisibility(View.VISIBLE);
        verifyOTPCode();
    }

    /**
     * Sends phone, dial code, email and the typed code to the verify endpoint; name and password
     * are not sent in this step. Offline and error retries use the same 4-second loop as
     * fetchMobileOTPCode, and the fields are read again on each attempt.
     */
    private void verifyOTPCode() {
        if(getActivity() == null) {
            return;
        }
        if(mView_phone==null) {
            return;
        }
        String mPhone = normalizeText(mView_phone.getText().toString());
        String mDialCode = getSelectedCountryCode();
        if(isEmptyStr(mPhone)) {
            return;
        }
        String mOtp = normalizeText(mView_otp_text.getText().toString());
        // An empty code sends nothing, even though the OTP inputs are already locked by
        // triggerOTPVerification.
        if(isEmptyStr(mOtp)) {
            return;
        }
        String mEmail = normalizeText(mView_email.getText().toString());
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    verifyOTPCode();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        SendVerifyMobileOTPCode verifyMobileOTPCode =
                new SendVerifyMobileOTPCode(getActivity())
                {
                    @Override protected void onResult(JSONObject result)
                    {
                        if (mContext == null) {
                            return;
                        }
                        handleOnVerifyOTPCode(result);
                    }

                    @Override protected void onError()
                    {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }
                                verifyOTPCode();
                            }
                        }, 4000);
                    }
                };

        verifyMobileOTPCode.setPhone(mPhone);
        verifyMobileOTPCode.setDialCode(mDialCode);
        verifyMobileOTPCode.setEmail(mEmail);
        verifyMobileOTPCode.setVerificationCode(mOtp);
        verifyMobileOTPCode.fetch(mVtnRegisterFormWidget.getVerifyMobileOTPCodeURL());
    }

    /**
     * On error, the message is shown in the OTP form and its inputs are unlocked for another try.
     * On success, account creation starts using the same code text, and the inputs stay locked.
     * Missing "response" data changes nothing.
     */
    private void handleOnVerifyOTPCode(JSONObject response) {
        if (mContext == null) {
            return;
        }
        if (response == null) {
            return;
        }
        JSONObject mRsp = response.optJSONObject("response");
        if (mRsp == null) {
            return;
        }

        VtnPageData mResponseObject = new VtnPageData(mRsp);
        if (mResponseObject.isErrorResponse()) {
            mOtpFormMessageView.setVisibility(View.VISIBLE);
            mOtpFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mOtpFormMessageView.setText(mResponseObject.getMessage());
            setOtpFormFieldsEnabledState(true);
            mOtpFormLoaderView.setVisibility(View.GONE);
        } else if (mResponseObject.isSuccessResponse()) {
            createUserAccount();
        }
    }

    /**
     * The final request carries every detail plus whatever the OTP field holds, reading each field
     * again on every attempt. Offline and error cases retry every 4 seconds, like the other two
     * requests.
     */
    private void createUserAccount() {
        if(getActivity() == null) {
            return;
        }
        String mName = normalizeText(mView_name.getText().toString());
        String mEmail = normalizeText(mView_email.getText().toString());
        String mPhone = normalizeText(mView_phone.getText().toString());
        String mDialCode = getSelectedCountryCode();
        String mPassword = normalizeText(mView_password.getText().toString());
        String mOtp = normalizeText(mView_otp_text.getText().toString());
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mContext == null) {
                        return;
                    }
                    createUserAccount();
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        ApiUserRegister apiUserRegister =
                new ApiUserRegister(getActivity())
                {
                    @Override protected void onResult(JSONObject result)
                    {
                        if (mContext == null) {
                            return;
                        }
                        handleOnCreateUserAccount(result);
                    }

                    @Override protected void onError()
                    {
                        mHandler.removeCallbacksAndMessages(null);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(mContext == null) {
                                    return;
                                }
                                createUserAccount();
                            }
                        }, 4000);
                    }
                };

        apiUserRegister.setName(mName);
        apiUserRegister.setEmail(mEmail);
        apiUserRegister.setPhone(mPhone);
        apiUserRegister.setDialCode(mDialCode);
        apiUserRegister.setPassword(mPassword);
        apiUserRegister.setVerificationCode(mOtp);
        apiUserRegister.fetch(mVtnRegisterFormWidget.getActionURL());
    }

    /**
     * On error, the message is shown on the details form and its fields are unlocked. On success,
     * the "user" object is read from the reply's data, with an empty object used when it is
     * missing, and passed to processUserData.
     */
    private void handleOnCreateUserAccount(JSONObject response) {
        if (mContext == null) {
            return;
        }
        if (response == null) {
            return;
        }
        JSONObject mRsp = response.optJSONObject("response");
        if (mRsp == null) {
            return;
        }

        VtnPageData mResponseObject = new VtnPageData(mRsp);
        if (mResponseObject.isErrorResponse()) {
            // In the OTP flow the user is looking at the OTP form, so the screen is switched back
            // to the details form before the error is shown there.
            if(mVtnRegisterFormWidget.isOTPEnabled()) {
                mOtpFormLoaderView.setVisibility(View.GONE);
                mFormHldView.setVisibility(View.VISIBLE);
                mOTPFormHldView.setVisibility(View.GONE);
            }
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mResponseObject.getMessage());
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
        } else if (mResponseObject.isSuccessResponse()) {
            // An empty JSON object stands in for a missing "user" item, so VtnUserData is always
            // built from a non-null object.
            JSONObject mUserData = mResponseObject.getJSONObjectDataItem("user");
            if(mUserData == null) {
                mUserData = new JSONObject();
            }
            processUserData(mUserData);
        }
    }

    /**
     * Builds VtnUserData from the reply and calls logout on a new profile before
     * parseLoginResponse receives the user id. The host activity is then finished whichever way
     * isAuth answers.
     */
    private void processUserData(JSONObject mUserData) {
        VtnUserData userData = new VtnUserData(mUserData);
        VtnUserProfile userProfile = new VtnUserProfile(getActivity());
        userProfile.logout();
        userProfile.parseLoginResponse(userData.getUserId());
        if(userProfile.isAuth()) {
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }
}
