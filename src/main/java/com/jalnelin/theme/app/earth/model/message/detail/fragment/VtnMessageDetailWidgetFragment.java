/*
 * Shows one message's details inside the host screen. On attach the fragment takes widget and
 * page-data providers from the host context. onCreateView inflates the message card layout, and
 * setupVtnLayout looks for the first MessageDetails widget among the provider's widgets. If one is
 * found, its card data is drawn by a VtnMessageListCardRender switched to detail mode; if none is
 * found, the root is hidden.
 */
package com.jalnelin.theme.app.earth.model.message.detail.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.model.widget.data.message.VtnMessageDetailWidget;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.message.list.card.VtnMessageListCardRender;
import com.jalnelin.theme.app.earth.model.page.callback.VtnPageDataProvider;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;
import com.jalnelin.theme.app.earth.model.widget.callback.VtnWidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnMessageDetailWidgetFragment extends Fragment {

    protected Context mContext;
    private VtnWidgetProvider mVtnWidgetProvider;
    private VtnPageDataProvider mVtnPageDataProvider;

    private VtnMessageDetailWidget mVtnMessageDetailWidget;
    private View mRootView;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        this.mContext = mContext;

        // A provider is only kept when the host implements it. If either is missing,
        // setupVtnLayout returns early and the inflated card stays unfilled.
        if (mContext instanceof VtnWidgetProvider) {
            mVtnWidgetProvider = (VtnWidgetProvider) mContext;
        }

        if (mContext instanceof VtnPageDataProvider) {
            mVtnPageDataProvider = (VtnPageDataProvider) mContext;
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
        // Drops any callbacks and messages still pending on this handler, so none of them runs
        // after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the first entry whose type is MessageDetails. For example, with entries [non-object,
     * Banner, MessageDetails, MessageDetails], index 0 is skipped because optJSONObject returns
     * null, index 1 is skipped, index 2 is taken and the loop breaks. A null array leaves the
     * field as it was.
     */
    private void getMessageDetailWidget() {
        JSONArray mData = mVtnWidgetProvider.getWidgets();
        if (mData == null) {
            return;
        }

        JSONObject widget;
        for(int widgetIndex=0;widgetIndex < mData.length();widgetIndex++) {
            widget = mData.optJSONObject(widgetIndex);
            if (widget == null) {
                continue;
            }

            VtnWidget mVtnWidget = new VtnWidget(widget);
            if ("MessageDetails".equals(mVtnWidget.getType()) == false) {
                continue;
            }

            mVtnMessageDetailWidget = new VtnMessageDetailWidget(widget);
            break;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is the same layout the card render inflates for list rows, so renderCardView finds
        // its subject, time and body ids here.
        mRootView = inflater.inflate(R.layout.vtn_card_message_list, container, false);
        setupVtnLayout();
        return mRootView;
    }

    /**
     * Each guard returns before rendering. Only a missing detail widget hides the root; the
     * earlier guards leave it as inflated.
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

        getMessageDetailWidget();
        if (mVtnMessageDetailWidget == null) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);

        // The render is abstract, so it needs a fireOnVtnCardClicked. This one is empty, so
        // tapping the detail card does nothing.
        VtnMessageListCardRender  mVtnMessageDetailsCardRender = new VtnMessageListCardRender(getActivity()) {
            @Override
            protected void fireOnVtnCardClicked(View mCurrentView, Object mCardData) {
            }
        };

        // Must come before renderCardView, which reads this flag to hide the time and skip the
        // one-line limits.
        mVtnMessageDetailsCardRender.setAsMessageDetailLayout();
        mVtnMessageDetailsCardRender.renderCardView(mRootView, mVtnMessageDetailWidget.getVtnMessageDetailsCardData());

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
        if (mVtnMessageDetailWidget == null) {
            return;
        }
    }

    private void setupVtnListeners() {
    }
}
