/*
 * Shows an auth call-out screen with login, register and optional explore buttons. When its view
 * is created it takes the first widget of type "AuthCallOut" from the host's widget list and hides
 * the whole view if there is none. Otherwise it loads the page's portrait background image and
 * wires the buttons. The host Context supplies widgets, page data and URL navigation through
 * interfaces picked up in onAttach. A missing widget or page data provider leaves the layout
 * unconfigured. Each button acts only when a touch is released inside its bounds, passing the
 * widget's URL to the navigation handler.
 */
package com.jalnelin.theme.app.earth.model.auth.authpage.launch.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalnelin.base.v2.model.widget.data.auth.authpage.VtnAuthCallOutWidget;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnNavUrlHandler;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAuthCalloutFragment extends Fragment {
    /**
     * Created with the no-argument constructor, so it is bound to the creating thread's Looper;
     * cleared on view destruction and at the start of setup.
     */
    protected final Handler mHandler = new Handler();
    /**
     * Null until getAuthCallOutWidget finds a matching widget; setupVtnLayout hides the view while
     * it is null.
     */
    private VtnAuthCallOutWidget mVtnAuthCallOutWidget;

    private Context mContext;
    private View mRootView;

    private ImageView mView_vtn_page_image_bg;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;
    private VtnNavUrlHandler mVtnNavUrlHandler;

    /**
     * Stores the host context and casts it to each provider interface it implements. Interfaces it
     * does not implement leave their field null, and each use checks for that.
     */
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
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
        // setupVtnLayout checks this for null, so after detach it returns without touching the
        // views.
        mContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A null token matches every pending callback and message, so the whole queue is dropped.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans the host's widget array in order and keeps the first entry whose type is exactly
     * "AuthCallOut". For example, types [Banner, AuthCallOut, AuthCallOut] select index 1. A null
     * array or no match leaves the field unchanged. The caller must have checked
     * mVtnWidgetProvider for null.
     */
    private void getAuthCallOutWidget() {
        JSONArray vtnWidgets = mVtnWidgetProvider.getWidgets();
        if (vtnWidgets == null) {
            return;
        }
        for (int i = 0; i < vtnWidgets.length(); i++) {
            // optJSONObject yields null for entries that are not JSON objects; those entries are
            // skipped.
            JSONObject vtnWidgetItem = vtnWidgets.optJSONObject(i);
            if (vtnWidgetItem == null) {
                continue;
            }
            VtnWidget vtnWidget = new VtnWidget(vtnWidgetItem);
            String vtnWidgetType = vtnWidget.getType();
            if ("AuthCallOut".equals(vtnWidgetType)) {
                mVtnAuthCallOutWidget = new VtnAuthCallOutWidget(vtnWidgetItem);
                break;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_auth_page_callout, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns early and leaves the inflated view unconfigured, with no background and
     * no listeners. Only an absent widget actually hides it.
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
        getAuthCallOutWidget();
        if (mVtnAuthCallOutWidget == null) {
            // With no AuthCallOut widget the buttons would have no URLs, so the whole callout is
            // hidden.
            mRootView.setVisibility(View.GONE);
            return;
        }
        mRootView.setVisibility(View.VISIBLE);

        mView_vtn_page_image_bg = mRootView.findViewById(R.id.vtn_page_image_bg);
        // The placeholder drawable shows until the background URL loads.
        Glide
                .with(getActivity())
                .load(mVtnPageDataProvider.getPageData().getPortraitBackgroundImageURL())
                .placeholder(R.drawable.vtn_theme_page_bg)
                .into(mView_vtn_page_image_bg);
        setupVtnListeners();
    }

    /**
     * An empty click listener makes the view clickable, so the view keeps receiving the touch
     * sequence through ACTION_UP; the real action lives in the touch listener.
     */
    private View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * Wraps a listener so it runs only on ACTION_UP, and only when VtnUtils.isTouchInside accepts
     * the release point. Every other event returns false, so the view's own touch handling, such
     * as the pressed state, still runs. The && short-circuits, so a release outside the view never
     * calls the wrapped listener.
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

    /**
     * Reads the URLs from mVtnAuthCallOutWidget when a tap happens, not when the listener is set.
     */
    private void setupVtnListeners() {
        if (mVtnAuthCallOutWidget == null) {
            return;
        }

        mRootView.findViewById(R.id.btn_login).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_login).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a navigation handler the tap does nothing.
                if (mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getLoginURL());
                }
                return false;
            }
        }));

        mRootView.findViewById(R.id.btn_register).setOnClickListener(getDummyOnClickListener());
        mRootView.findViewById(R.id.btn_register).setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getRegisterURL());
                }
                return false;
            }
        }));

        View explore_hld = mRootView.findViewById(R.id.explore_hld);
        // The explore link shows only when the widget's showExploreLinkYN flag is true.
        explore_hld.setVisibility(mVtnAuthCallOutWidget.showExploreLinkYN() ? View.VISIBLE : View.GONE);
        explore_hld.setOnClickListener(getDummyOnClickListener());
        explore_hld.setOnTouchListener(getTouchUpListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mVtnNavUrlHandler != null) {
                    mVtnNavUrlHandler.triggerNavUrl(mVtnAuthCallOutWidget.getExploreURL());
                }
                return false;
            }
        }));
    }
}
