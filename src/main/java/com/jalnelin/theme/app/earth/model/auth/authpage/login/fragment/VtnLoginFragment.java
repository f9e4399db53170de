/*
 * Runs the email and password login form. When its view is created it takes the first "LoginForm"
 * widget from the host, hides the view if there is none, loads the background and binds the form
 * views and buttons. Login validates the fields, disables the form and shows a loader, then sends
 * the credentials through ApiUserLogin to the widget's action URL. It retries every 4 seconds
 * while offline or after an API error. An error response re-enables the form and shows the server
 * message. A success logs out the VtnUserProfile, passes it the returned user id and finishes the
 * activity. Forgot-password and register go through the navigation handler, the social buttons
 * through VtnAuthPageCallback, and close finishes the activity.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage.login.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.auth.user.VtnUserData;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnLoginFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.api.auth.ApiUserLogin;
import com.jalnelin.theme.app.earth.model.auth.authpage.callback.VtnAuthPageCallback;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnLoginFragment extends Fragment {
    /**
     * Carries the 4-second login retries. Clearing it in onDestroyView stops any retry that is
     * still pending for a destroyed view.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Null until getLoginFormWidget finds a matching widget. It supplies every URL the form uses:
     * action, forgot-password, register and social login.
     */
    private VtnLoginFormWidget mVtnLoginFormWidget;

    private Context mContext;
    private View mRootView;
    private ImageView mView_vtn_page_image_bg;
    private VtnAuthPageCallback mVtnAuthPageCallback;

    /**
     * Loader shown while a login request is in flight; hidden at setup and after an error
     * response.
     */
    private View mFormLoaderView;
    private TextView mFormMessageView;
    private EditText mView_username;
    private EditText mView_password;

    private View mBtnLogin;
    private View mBtnRegister;
    private View mBtnForgotPasswordAction;
    private View mBtnClose;
    private View mBtnFacebook;
    private View mBtnGoogle;

    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Stores the host context and casts it to each callback interface it implements. Interfaces it
     * does not implement leave their field null, and each use checks for that.
     */
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        if (mContext instanceof VtnAuthPageCallback) {
            mVtnAuthPageCallback = (VtnAuthPageCallback) mContext;
        }
        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) context;
        }
        if (mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) mContext;
        }
        if (mContext instanceof VtnNavUrlHandler) {
            mVtnNavUrlHandler = (VtnNavUrlHandler) mContext;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The retry runnables and onResult check this for null, so they stop once the fragment is
        // detached.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first widget whose type is exactly "LoginForm". A null array or no match leaves
     * the field unchanged, and entries that are not objects are skipped.
     */
    private void getLoginFormWidget() {
        JSONArray vtnWidgets = mVtnWidgetProvider.getWidgets();
        if (vtnWidgets == null) {
            return;
        }
        for (int i = 0; i < vtnWidgets.length(); i++) {
            JSONObject vtnWidgetItem = vtnWidgets.optJSONObject(i);
            if (vtnWidgetItem == null) {
                continue;
            }
            VtnWidget vtnWidget = new VtnWidget(vtnWidgetItem);
            String vtnWidgetType = vtnWidget.getType();
            if ("LoginForm".equals(vtnWidgetType)) {
                mVtnLoginFormWidget = new VtnLoginFormWidget(vtnWidgetItem);
                break;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.vtn_auth_page_login, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * The view fields are assigned only after every guard passes and a widget is found. The
     * listeners and form methods dereference them without null checks, so the layout must contain
     * every id looked up here.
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
        mHandler.removeCallbacksAndMessages(null);
        if (mVtnPageDataProvider == null) {
            return;
        }
        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        getLoginFormWidget();
        if (mVtnLoginFormWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = mRootView.findViewById(R.id.vtn_page_image_bg);
        Glide
                .with(getActivity())
                .load(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL())
                .placeholder(R.drawable.vtn_theme_page_bg)
                .into(mView_vtn_page_image_bg);

        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        // Hidden until triggerUserLogin starts a request.
        mFormLoaderView.setVisibility(View.GONE);

        mFormMessageView = mRootView.findViewById(R.id.message_text);
        mView_username = mRootView.findViewById(R.id.username);
        mView_password = mRootView.findViewById(R.id.password);

        mBtnForgotPasswordAction = mRootView.findViewById(R.id.forgot_password);
        mBtnLogin = mRootView.findViewById(R.id.btn_login);
        mBtnRegister = mRootView.findViewById(R.id.btn_register);
        mBtnClose = mRootView.findViewById(R.id.vtn_btn_close);

        mBtnFacebook = mRootView.findViewById(R.id.btn_facebook);
        mBtnGoogle = mRootView.findViewById(R.id.btn_google);

        setupVtnListeners();
    }

    /**
     * An empty click listener keeps the view clickable so it receives ACTION_UP; the action itself
     * runs in the touch listener.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Runs the wrapped listener only on an ACTION_UP that VtnUtils.isTouchInside accepts.
     * Otherwise it returns false so the view's normal touch handling continues.
     */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    final int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        return VtnUtils.isTouchInside(view, motionEvent) && mOnTouchListener.onTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };
    }

    private void setupVtnListeners() {
        mBtnLogin.setOnClickListener(getDummyOnClickListener());
        mBtnLogin.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Invalid fields leave the form enabled, with the errors set by isValidFormFields.
                if (isValidFormFields()) {
                    triggerUserLogin();
                }
                return false;
            }
        }));

        mBtnForgotPasswordAction.setOnClickListener(getDummyOnClickListener());
        mBtnForgotPasswordAction.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnLoginFormWidget.getForgotPasswordPageURL());
                }
                return false;
            }
        }));

        mBtnRegister.setOnClickListener(getDummyOnClickListener());
        mBtnRegister.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnLoginFormWidget.getRegisterPageURL());
                }
                return false;
            }
        }));

        mBtnClose.setOnClickListener(getDummyOnClickListener());
        mBtnClose.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(getActivity() != null) {
                    // Finishing the host activity ends the whole auth page, not just this
                    // fragment.
                    getActivity().finish();
                }
                return false;
            }
        }));

        mBtnFacebook.setOnClickListener(getDummyOnClickListener());
        mBtnFacebook.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnAuthPageCallback != null) {
                    // Both social buttons pass the same getSocialLoginURL; only the callback
                    // method differs.
                    mVtnAuthPageCallback.facebookLogin(mVtnLoginFormWidget.getSocialLoginURL());
                }
                return false;
            }
        }));

        mBtnGoogle.setOnClickListener(getDummyOnClickListener());
        mBtnGoogle.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mVtnAuthPageCallback != null) {
                    mVtnAuthPageCallback.googleLogin(mVtnLoginFormWidget.getSocialLoginURL());
                }
                return false;
            }
        }));
    }

    /**
     * Returns "" for null and otherwise the input unchanged. It does not trim, so "  " is not
     * empty here and then fails isValidEmail with the valid-email message.
     */
    private String normalizeText(String input) {
        if (input == null) return "";
        if ("".equals(input)) return "";
        return input;
    }

    private boolean isEmptyStr(String input) {
        return (input == null || "".equals(input));
    }

    public static final boolean isValidEmail(String target) {
        if (target!=null) {
            target = target.trim();
        }
        return (!TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches());
    }

    /**
     * Clears old field errors, then flags each invalid field. The banner shows one message, and
     * the username message takes precedence. For example, with both fields empty both fields are
     * flagged and the banner reads the "please enter email" string. Returns true only when no
     * error was found.
     */
    private boolean isValidFormFields() {
        String errorMessages = null;
        mView_username.setError(null);
        mView_password.setError(null);
        String username = normalizeText(mView_username.getText().toString());
        String password = normalizeText(mView_password.getText().toString());

        // Hides any stale banner first, so a form that passes leaves no old message visible.
        mFormMessageView.setVisibility(View.GONE);
        if (isEmptyStr(username)) {
            errorMessages = mContext.getString(R.string.vstr_please_enter_email);
            mView_username.setError(errorMessages);
        } else if (!isValidEmail(username)) {
            errorMessages = mContext.getString(R.string.vstr_please_enter_valid_email);
            mView_username.setError(errorMessages);
        }
        if (isEmptyStr(password)) {
            String passwordError = mContext.getString(R.string.vstr_please_enter_password);
            mView_password.setError(passwordError);
            if (errorMessages==null) {
                errorMessages = passwordError;
            }
        }
        if (errorMessages != null) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(errorMessages);
            return false;
        }

        return true;
    }

    /**
     * Only login, forgot-password and the two inputs are toggled. Register, close and the social
     * buttons stay active during a request.
     */
    private void setFormFieldsEnabledState(boolean flag) {
        mBtnLogin.setEnabled(flag);
        mBtnForgotPasswordAction.setEnabled(flag);
        mView_username.setEnabled(flag);
        mView_password.setEnabled(flag);
    }

    private void triggerUserLogin() {
        // Validation runs again here, so any caller gets the same checks before the form is
        // disabled.
        if (isValidFormFields() == false) return;
        setFormFieldsEnabledState(false);
        mFormLoaderView.setVisibility(View.VISIBLE);
        userLogin();
    }

    /**
     * Reads the field text on every attempt, so each retry sends what the disabled fields hold at
     * that moment. The form stays disabled with the loader showing until a response is handled.
     */
    private void userLogin() {

        if (getActivity() == null) {
            return;
        }

        String username = normalizeText(mView_username.getText().toString());
        String password = normalizeText(mView_password.getText().toString());

        // While offline it schedules one retry after 4000 ms and returns. This repeats until the
        // network is up, the view is destroyed (the queue is cleared) or the fragment detaches
        // (mContext is null).
        if (VtnUtils.isNetworkAvailable(mContext) == false) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    userLogin();
                }
            }, 4000);
            return;
        }

        // onResult and onError are overrides that ApiUserLogin calls with the outcome of fetch.
        ApiUserLogin mApiUserLogin = new ApiUserLogin(getActivity()) {
            protected void onResult(JSONObject result) {
                if (mContext == null) {
                    return;
                }
                handleOnUserLogin(result);
            }

            // Any API error retries after 4000 ms with no limit. removeCallbacksAndMessages first
            // ensures at most one retry is pending.
            protected void onError() {
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mContext == null) {
                            return;
                        }
                        userLogin();
                    }
                }, 4000);
            }
        };

        mApiUserLogin.setEmail(username);
        mApiUserLogin.setPassword(password);
        // The widget's action URL is the login endpoint; the email and password set above go with
        // the request.
        mApiUserLogin.fetch(mVtnLoginFormWidget.getActionURL());
    }

    /**
     * Returns silently on a null response or a missing "response" object. In that case the form
     * stays disabled and the loader stays visible.
     */
    private void handleOnUserLogin(JSONObject response) {
        if (mContext == null) {
            return;
        }
        if (response == null) {
            return;
        }
        JSONObject vtnResponse = response.optJSONObject("response");
        if (vtnResponse == null) {
            return;
        }

        VtnPageData vtnPageData = new VtnPageData(vtnResponse);
        // Error: shows the server's message and re-enables the form so the user can try again.
        if (vtnPageData.isErrorResponse()) {
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(vtnPageData.getMessage());
            setFormFieldsEnabledState(true);
            mFormLoaderView.setVisibility(View.GONE);
        } else if (vtnPageData.isSuccessResponse()) {
            JSONObject userData = vtnPageData.getJSONObjectDataItem("user");
            // A missing "user" object is replaced by an empty one, so VtnUserData always receives
            // a non-null object.
            if (userData == null) {
                userData = new JSONObject();
            }
            processUserData(userData);
        }
    }

    /**
     * Calls logout on the profile, then parseLoginResponse with the user id from the response. The
     * activity finishes whether or not isAuth is true afterwards.
     */
    private void processUserData(JSONObject user) {
        VtnUserData mUserData = new VtnUserData(user);

        VtnUserProfile mVtnUserProfile = new VtnUserProfile(getActivity());
        mVtnUserProfile.logout();
        mVtnUserProfile.parseLoginResponse(mUserData.getUserId());

        if(mVtnUserProfile.isAuth()==true) {
            getActivity().finish();
            return;
        }

        getActivity().finish();
    }
}
