/*
 * Shows a code-entry form for connecting a device and sends the code over the network. When the
 * view is created, the fragment reads the widget list from the host activity, which must implement
 * the widget and page-data provider interfaces, and takes the first widget of type DeviceConnect;
 * without one the whole page is hidden. Releasing the connect button validates the field, shows
 * the loader and sends the code to that widget's action URL. While offline, or after a failed
 * request, the submit is retried every 4000 ms through one shared handler. Pending posts on that
 * handler are cleared before each new post and when the view is destroyed, and the response
 * message is shown with an error or success background.
 */
package com.jalnelin.theme.app.earth.model.connect.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.connect.VtnApiConnectMessage;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.base.v2.model.widget.data.connect.VtnDeviceConnectWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnConnectWidgetFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; the delayed retries and the response callback treat
     * null here as the sign that the fragment is gone.
     */
    protected Context mContext;

    /**
     * Host activity cast to the provider interfaces; each stays null if the host does not
     * implement it, which makes setupVtnLayout return early.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;

    /**
     * First DeviceConnect widget found; it supplies the action URL that the code is sent to.
     */
    private VtnDeviceConnectWidget mVtnDeviceConnectWidget;

    private View mRootView;
    private View mFormLoaderView;
    private TextView mFormMessageView;

    private EditText mView_code;
    private View mBtn_connect;

    /**
     * Single handler for all delayed retries, so one removeCallbacksAndMessages call cancels every
     * pending retry at once.
     */
    private final Handler mHandler = new Handler();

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
        // Drops pending retries so none runs against the views of a destroyed layout.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the provider's widget array in order, skipping entries that are not JSON objects, and
     * keeps the first whose type is DeviceConnect; for types [Banner, DeviceConnect,
     * DeviceConnect] only index 1 is used.
     */
    private void getConnectWidget() {

        JSONArray mWidgets = mVtnWidgetProvider.getWidgets();
        if(mWidgets == null) {
            return;
        }

        for (int i = 0; i < mWidgets.length(); i++) {

            JSONObject mWidget = mWidgets.optJSONObject(i);
            if (mWidget == null) {
                continue;
            }

            VtnWidget mVtnWidget = new VtnWidget(mWidget);
            String mType = mVtnWidget.getType();

            if ("DeviceConnect".equals(mType)) {
                mVtnDeviceConnectWidget = new VtnDeviceConnectWidget(mWidget);
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the returned view is placed in the container by the fragment
        // framework.
        mRootView = inflater.inflate(R.layout.vtn_connect_page, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Wires the form only when the view, context, both providers and loaded page data are all
     * present; otherwise it returns early, leaving the inflated layout without listeners.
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

        // Clears any retry left over from an earlier view before the form is set up again.
        mHandler.removeCallbacksAndMessages(null);

        if (mVtnPageDataProvider == null) {
            return;
        }

        if (mVtnPageDataProvider.getPageData() == null) {
            return;
        }

        /* Validate Widget Data */
        getConnectWidget();
        if (mVtnDeviceConnectWidget == null) {
            // Without a connect widget there is nowhere to send the code, so the page is
            // collapsed.
            mRootView.setVisibility(View.GONE);
            return;
        } else {
            mRootView.setVisibility(View.VISIBLE);
        }

        mFormLoaderView = mRootView.findViewById(R.id.form_loader);
        // The loader starts hidden and is shown only while a submit is in flight.
        mFormLoaderView.setVisibility(View.GONE);

        mFormMessageView = mRootView.findViewById(R.id.message_text);
        mView_code = mRootView.findViewById(R.id.code);
        mBtn_connect = mRootView.findViewById(R.id.btn_connect);

        // Text input with every letter capitalised on the keyboard and suggestions switched off.
        mView_code.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS |
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        setupVtnListeners();
    }

    private void setupVtnListeners() {

        // A click listener makes the button clickable, so it consumes ACTION_DOWN and keeps
        // receiving the ACTION_UP that the touch listener acts on.
        mBtn_connect.setOnClickListener(getDummyOnClickListener());
        mBtn_connect.setOnTouchListener(getTouchUpListener((v, event) -> {
            if (isValidFormFields()) {
                triggerConnectFormSubmit();
            }
            // Returning false lets the button's own touch handling go on, such as its pressed
            // state and click.
            return false;
        }));
    }

    /* Forwards only ACTION_UP events to the given listener */
    private View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return (v, event) -> {
            if (event == null) {
                return false;
            }
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            }
            // The inner listener runs only when VtnUtils.isTouchInside accepts the event; a false
            // result short-circuits and nothing is submitted.
            return VtnUtils.isTouchInside(v, event) && mOnTouchListener.onTouch(v, event);
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return v -> {
        };
    }

    /**
     * Maps null to the empty string and returns any other text unchanged, so callers never handle
     * null.
     */
    private String normalizeText(String mText) {
        if (mText == null || "".equals(mText)) {
            return "";
        }
        return mText;
    }

    private boolean isEmptyStr(String mText) {
        return mText == null || "".equals(mText);
    }

    /**
     * Returns true when the code field is non-empty; otherwise it puts the enter-code error on
     * both the field and the message view. Whitespace counts as content, so " " passes. Earlier
     * errors and the message are cleared first so that an old failure or response text does not
     * linger.
     */
    private boolean isValidFormFields() {

        // Reset errors.
        mView_code.setError(null);

        // Store values at the time of the submit attempt.
        String mCode = normalizeText(mView_code.getText().toString());

        String mError = null;
        mFormMessageView.setVisibility(View.GONE);

        if (isEmptyStr(mCode)) {
            mError = mContext.getString(R.string.vstr_please_enter_code);
            mView_code.setError(mError);
        }

        if (mError != null) {
            // Show Error
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(mError);
            return false;
        }
        return true;
    }

    /* Submit Form Logic */
    private void triggerConnectFormSubmit() {

        // Validates again so this submit path holds on its own, whatever the caller checked.
        if (!isValidFormFields()) {
            return;
        }

        // The loader stays visible through offline and error retries until a response is handled.
        mFormLoaderView.setVisibility(View.VISIBLE);
        submitConnectForm();
    }

    private void submitConnectForm() {

        // The request is built from the activity, so once the fragment is detached nothing is
        // sent.
        if (getActivity() == null) {
            return;
        }

        // The code is read again on every attempt, so a retry sends whatever the field holds at
        // that moment.
        String mCode = normalizeText(mView_code.getText().toString());

        // Offline: instead of sending, check again after 4000 ms; this repeats until the network
        // returns or mContext is cleared.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (mContext == null) {
                        return;
                    }

                    submitConnectForm();
                }
            }, 4000);
            return;
        }

        // A request is going out now, so any queued offline retry is dropped to avoid a second
        // submit.
        mHandler.removeCallbacksAndMessages(null);
        VtnApiConnectMessage aVtnApiConnectMessage = new VtnApiConnectMessage(getActivity()) {

            @Override
            protected void onResult(JSONObject mResponse) {

                if (mContext == null) {
                    return;
                }

                handleOnConnectFormResponse(mResponse);
            }

            @Override
            protected void onError() {
                // Failed request: schedule one resubmit after 4000 ms, replacing any retry already
                // queued.
                VtnConnectWidgetFragment.this.mHandler.removeCallbacksAndMessages(null);
                VtnConnectWidgetFragment.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mContext == null) {
                            return;
                        }

                        submitConnectForm();
                    }
                }, 4000);
            }
        };

        aVtnApiConnectMessage.setDisplayCode(mCode);
        // The widget found by getConnectWidget is needed here; setupVtnLayout only wires the
        // button when it exists.
        aVtnApiConnectMessage.fetch(mVtnDeviceConnectWidget.getActionURL());
    }

    // On Result
    private void handleOnConnectFormResponse(JSONObject response) {

        // The payload sits under the "response" key; a missing body or key returns early and
        // leaves the loader and message as they were.
        if (mContext == null) {
            return;
        }

        if (response == null) {
            return;
        }

        JSONObject mResponse = response.optJSONObject("response");
        if (mResponse == null) {
            return;
        }

        final VtnPageData aNewVtnPageData = new VtnPageData(mResponse);

        mFormLoaderView.setVisibility(View.GONE);
        // Both branches use the message view and differ only in background colour; a response that
        // is neither error nor success shows no message.
        if (aNewVtnPageData.isErrorResponse()) {
            // Show Error
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_error_bg);
            mFormMessageView.setText(aNewVtnPageData.getMessage());
        } else if (aNewVtnPageData.isSuccessResponse()) {
            // Show Success
            mFormMessageView.setVisibility(View.VISIBLE);
            mFormMessageView.setBackgroundResource(R.color.vtn_form_success_bg);
            mFormMessageView.setText(aNewVtnPageData.getMessage());
        }
    }
}
