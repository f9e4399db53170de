/*
 * Shows a support info page: a title, rows of label and value pairs about the app, the OS, the
 * device maker and, when possible, the user's email, plus a feedback button. Collaborators come
 * from the host context in onAttach: a widget provider that supplies the JSON widget list, and a
 * callback that shows the support form. onCreateView inflates the page, then setupVtnLayout finds
 * the SupportForm widget, binds the views, renders the rows and wires the button, in that order.
 * Later steps read state set by earlier ones, so the order matters.
 */
package com.jalnelin.theme.app.earth.model.support.fragment.info;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.utils.card.VtnUtilAppVersionCardData;
import com.jalnelin.base.v2.model.widget.data.support.VtnSupportFormWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.support.callback.VtnSupportFormCallback;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnSupportInfoFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; setupVtnLayout and renderInfoSection do nothing
     * while it is null.
     */
    protected Context mContext;

    /**
     * Its queued callbacks and messages are all dropped in onDestroyView.
     */
    private Handler mHandler;
    /**
     * Stays null until setupVtnLayout runs, and until then setupVtnListeners and renderInfoSection
     * return early.
     */
    private VtnSupportInfoFragmentVH mFragmentVH;

    /**
     * Both collaborators are set only when the host context implements the interface; otherwise
     * the widget lookup and the form toggle are skipped.
     */
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnSupportFormCallback mVtnSupportFormCallback;

    /**
     * Holds the first widget of type SupportForm, or null; the Email row appears only when it is
     * present.
     */
    private VtnSupportFormWidget mVtnSupportFormWidget;

    private View mRootView;

    public VtnSupportInfoFragment() {
        // The no-argument Handler binds to the looper of the thread that constructs the fragment.
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider) {
            mVtnWidgetProvider = (com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider) context;
        }
        if (context instanceof VtnSupportFormCallback) {
            mVtnSupportFormCallback = (VtnSupportFormCallback) context;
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
     * Walks the widgets in array order and keeps the first whose type is exactly "SupportForm",
     * ignoring later matches. A missing provider, a null array or a non-object entry leaves the
     * field as it was.
     */
    private void getSupportFormWidget() {
        if (mVtnWidgetProvider == null) return;
        JSONArray jWidgets = mVtnWidgetProvider.getWidgets();
        if(jWidgets == null) return;

        for (int index = 0; index < jWidgets.length(); index++) {
            JSONObject jWidget = jWidgets.optJSONObject(index);
            if(jWidget == null) continue;
            VtnWidget vwi = new VtnWidget(jWidget);
            String vwi_type = vwi.getType();
            // Calling equals on the literal also treats a null type as a non-match.
            if(!"SupportForm".equals(vwi_type)) continue;
            mVtnSupportFormWidget = new VtnSupportFormWidget(jWidget);
            break;
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The container supplies layout params only; the fragment system attaches the returned
        // view itself.
        mRootView = inflater.inflate(
                R.layout.vtn_support_info_page,
                container,
                false);

        setupVtnLayout();

        return mRootView;
    }

    protected void setupVtnLayout() {
        if (mRootView == null) {
            return;
        }

        if (mContext == null) {
            return;
        }


        // Has to run before renderInfoSection, which reads the widget to decide on the Email row.
        getSupportFormWidget();

        mFragmentVH = new VtnSupportInfoFragmentVH();

        mFragmentVH.btn_send_feedback = mRootView.findViewById(R.id.btn_send_feedback);
        mFragmentVH.vtn_support_info_hld = mRootView.findViewById(R.id.vtn_support_info_hld);
        mFragmentVH.head_text = mRootView.findViewById(R.id.head_text);
        mFragmentVH.head_text.setText(VtnUtils.formatHTML(getVtnTitle()));

        renderInfoSection();
        setupVtnListeners();
    }

    private void setupVtnListeners() {
        if (mFragmentVH == null) return;
        // Setting a click listener makes the view clickable, so it claims ACTION_DOWN and the
        // later ACTION_UP still reaches the touch listener, which returns false for DOWN.
        mFragmentVH.btn_send_feedback.setOnClickListener(getDummyOnClickListener());
        mFragmentVH.btn_send_feedback.setOnTouchListener(
                getTouchUpListener(
                        new View.OnTouchListener() {
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if(mVtnSupportFormCallback != null) {
                                    mVtnSupportFormCallback
                                            .toggleVtnSupportFormVisibility(true);
                                }
                                // Returning false lets the view's own touch handling go on.
                                return false;
                            }
                        }
                )
        );
    }

    /**
     * Passes only an ACTION_UP that lands inside the view to the wrapped listener. For example, a
     * press that is dragged off the button and released fails isTouchInside, so the inner listener
     * is never called. Every other action returns false.
     */
    private View.OnTouchListener getTouchUpListener(View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent != null) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        return VtnUtils.isTouchInside(view, motionEvent) && mOnTouchListener.onTouch(view, motionEvent);
                    }
                }
                return false;
            }
        };
    }

    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
            }
        };
    }

    /**
     * Builds parallel label and value lists, in the order App Version, Version, Device and
     * optional Email, then inflates one row per pair, giving three or four rows.
     */
    protected void renderInfoSection() {

        if(mContext == null) return;
        if(mFragmentVH == null) return;

        List<String> lbls = new ArrayList<String>();
        List<String> vals = new ArrayList<String>();

        VtnUtilAppVersionCardData appVC = new VtnUtilAppVersionCardData(mContext);
        String version_name = appVC.getAppVersionString();

        lbls.add("App Version");
        vals.add(version_name);

        // The Version row holds the OS release string, and the Device row holds only the
        // manufacturer.
        String osver = android.os.Build.VERSION.RELEASE;
        lbls.add("Version");
        vals.add(osver);

        String manufacturer = android.os.Build.MANUFACTURER;
        lbls.add("Device");
        vals.add(manufacturer);

        // Both conditions must hold; with the widget present but the user not authenticated, only
        // three rows are shown.
        if((mVtnSupportFormWidget != null) && (new VtnUserProfile(mContext).isAuth())) {
            String user_email = mVtnSupportFormWidget.getUserDetail().getUserEmail();

            lbls.add("Email");
            vals.add(user_email);
        }

        // Clearing first keeps repeated calls from piling up duplicate rows.
        mFragmentVH.vtn_support_info_hld.removeAllViews();
        ViewGroup hld = mFragmentVH.vtn_support_info_hld;
        for (int index = 0; index < lbls.size(); index++) {
            String lbl = lbls.get(index);
            String val = vals.get(index);

            // The row is inflated against the holder for its layout params but not attached, and
            // addView attaches it on the next line.
            View row = LayoutInflater.from(mContext).inflate(
                    R.layout.vtn_support_info_item,
                    hld,
                    false);
            mFragmentVH.vtn_support_info_hld.addView(row);

            TextView label = row.findViewById(R.id.label);
            label.setText(VtnUtils.formatHTML(lbl));

            TextView value = row.findViewById(R.id.value);
            value.setText(VtnUtils.formatHTML(val));
        }
    }

    /**
     * Reads the view holder, so it is meaningful only after setupVtnLayout has built it.
     */
    protected ViewGroup getInfoSectionViewHld() {
        return mFragmentVH.vtn_support_info_hld;
    }

    /**
     * This is the default header text, which setupVtnLayout passes through formatHTML; subclasses
     * can override it.
     */
    protected String getVtnTitle() {
        return "My Info";
    }
}
