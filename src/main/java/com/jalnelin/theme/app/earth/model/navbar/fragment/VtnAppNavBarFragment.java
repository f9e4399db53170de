/*
 * Fetches the nav bar widget from the server and shows its link entries, followed by an
 * app-version card, in a ListView. While the network is unavailable, or when the request fails, it
 * retries every 4000 ms. The request starts in onCreate and the list is built in onCreateView, so
 * either one can finish first. That is why both setupVtnNavBarItems and setupVtnLayout call
 * renderNavBarItems, which does nothing until both mVtnNavBarWidget and mListView are set. Clicks
 * go to the host context when it implements VtnCardClickHandler. mContext going null on detach
 * tells every pending callback to stop.
 */
package com.jalnelin.theme.app.earth.model.navbar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.card.VtnCardData;
import com.jalnelin.base.v2.model.data.link.VtnLinkCardData;
import com.jalnelin.base.v2.model.utils.card.VtnUtilAppVersionCardData;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.model.card.callback.VtnCardClickHandler;
import com.jalnelin.theme.app.earth.model.navbar.adapter.VtnNavBarAdapter;
import com.jalnelin.theme.app.earth.model.navbar.callback.VtnNavDrawerController;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnAppNavBarFragment extends Fragment {

    /**
     * The no-argument constructor binds to the looper of the thread that builds the fragment. The
     * handler queues the retry runnables, and onDetach clears it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach. Each async callback checks it for null, so work
     * that finishes after detach is dropped.
     */
    private Context mContext;
    private View mRootView;

    private String TAG = VtnAppNavBarFragment.class.getSimpleName();
    private VtnNavBarAdapter mAdapter;
    private ListView mListView;
    /**
     * Kept so that renderNavBarItems can still run when the list view is created after the widget
     * has arrived.
     */
    private VtnWidget mVtnNavBarWidget;
    private VtnCardClickHandler mVtnCardClickHandler;
    private VtnNavDrawerController mVtnNavDrawerController;

    @Override
    public void onAttach(@NonNull Context context) {
        mContext = context;
        super.onAttach(context);
        // Both host interfaces are optional. If the host lacks them the fields stay null: clicks
        // are only logged and the drawer is never closed.
        if (context instanceof VtnCardClickHandler) {
            mVtnCardClickHandler = (VtnCardClickHandler) context;
        }
        if (context instanceof VtnNavDrawerController) {
            mVtnNavDrawerController = (VtnNavDrawerController) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting here, before onCreateView, means the response may arrive while mListView is
        // still null.
        fetchNavBarWidget();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        // Drops any queued retry. A request already in flight is ignored through the mContext null
        // checks.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void fetchNavBarWidget() {
        // Retry after a delay while the network is unavailable
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing the queue first keeps at most one retry pending on this handler.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) return;
                    fetchNavBarWidget();
                }
            }, 4000);
            return;
        }
        // The config is loaded first because the nav bar URL is read from it inside the callback.
        VtnBaseApiConfig.getConfig(mContext, new VtnBaseApiConfig.OnBaseApiConfig() {
            @Override
            public void onConfig(VtnBaseApiConfig vtnBaseApiConfig) {
                if (mContext == null) return;

                // onResult hands the JSON to loadNavBarWidget. onError schedules the same 4000 ms
                // retry used on the offline path.
                new GetPageData(mContext) {
                    @Override
                    protected void onResult(JSONObject jsonObject) {
                        if (VtnAppNavBarFragment.this.mContext == null) return;
                        loadNavBarWidget(jsonObject);
                    }

                    @Override
                    protected void onError() {
                        VtnAppNavBarFragment.this.mHandler.removeCallbacksAndMessages(null);
                        VtnAppNavBarFragment.this.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (VtnAppNavBarFragment.this.mContext == null) return;
                                fetchNavBarWidget();
                            }
                        }, 4000);
                    }
                }.fetch(VtnBaseApiConfig.getNavBarURL(mContext));
            }
        });
    }

    /**
     * Walks response, then data, then widget. If any level is missing it stops quietly, with no
     * retry and nothing rendered.
     */
    private void loadNavBarWidget(JSONObject jsonObject) {
        if (mContext == null) return;
        if (jsonObject == null) return;
        JSONObject responseJSON = jsonObject.optJSONObject("response");
        if (responseJSON == null) return;
        JSONObject dataJSON = responseJSON.optJSONObject("data");
        if (dataJSON == null) return;
        JSONObject widgetJSON = dataJSON.optJSONObject("widget");
        if (widgetJSON == null) return;
        parseWidget(widgetJSON);
    }

    private void parseWidget(JSONObject widgetJSON) {
        if (widgetJSON == null) return;
        VtnWidget vtnWidget = new VtnWidget(widgetJSON);
        // Only the NavBar type is rendered; any other widget type is just logged.
        switch (vtnWidget.getType()) {
            case "NavBar":
                setupVtnNavBarItems(vtnWidget);
                break;
            default:
                VtnLog.trace("UNSUPPORTED WIDGET: " + vtnWidget.getType());
                break;
        }
    }

    private void setupVtnNavBarItems(VtnWidget widgetVtnNavBar) {
        // Stored before rendering so that, if the list does not exist yet, setupVtnLayout can
        // render it later from this field.
        mVtnNavBarWidget = widgetVtnNavBar;
        renderNavBarItems();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(R.layout.vtn_home_nav_content, container, false);
        setupVtnLayout();
        return mRootView;
    }

    private void setupVtnLayout() {
        if (mRootView == null) return;
        if (getActivity() == null) return;
        mListView = (ListView) mRootView.findViewById(R.id.listview);
        // The adapter starts empty. The anonymous subclass sends card clicks back into this
        // fragment.
        mAdapter = new VtnNavBarAdapter(getActivity(), new ArrayList<Object>()) {
            @Override
            protected void onVtnCardClicked(View view, Object obj) {
                handleVtnCardClick(view, obj);
            }
        };
        mListView.setAdapter(mAdapter);
        // Covers the case where the widget arrived before the view existed.
        renderNavBarItems();
    }

    /**
     * Example: a links array of three entries, two of which parse to VtnLinkCardData, gives the
     * adapter three items: those two links and then the version card. A missing or empty array
     * adds nothing, not even the version card.
     */
    private void renderNavBarItems() {
        if (mVtnNavBarWidget == null) return;
        if (mListView == null) return;

        VtnLog.trace(TAG, "renderNavBarItems");

        JSONArray navBarItems = mVtnNavBarWidget.getJSONArrayDataItem("links");
        if (navBarItems == null) return;
        if (navBarItems.length() <= 0) return;

        List<Object> tmpVtnCardDataList = new ArrayList<Object>();
        for (int i = 0; i < navBarItems.length(); i++) {
            JSONObject itemJSON = navBarItems.optJSONObject(i);
            Object itemVtnCardDataObj = VtnCardData.getCardDataObj(itemJSON);
            // Entries that map to no card type, or to a type other than a link card, are skipped
            // without logging.
            if (itemVtnCardDataObj == null ||
                    !isSupportedNavBarItem(itemVtnCardDataObj)) {
                continue;
            }
            tmpVtnCardDataList.add(itemVtnCardDataObj);
        }
        // The app-version card always goes last, after the links.
        tmpVtnCardDataList.add(new VtnUtilAppVersionCardData(mContext));

        mAdapter.addNewItems(tmpVtnCardDataList);
    }

    private boolean isSupportedNavBarItem(Object itemVtnCardDataObj) {
        if (itemVtnCardDataObj instanceof VtnLinkCardData) {
            return true;
        }
        return false;
    }

    private void handleVtnCardClick(View view, Object obj) {

        // The drawer is closed only after a click handler has taken the click. Without a handler,
        // the click is only logged.
        if (mVtnCardClickHandler != null) {
            mVtnCardClickHandler.handleVtnCardClick(obj);
            if (mVtnNavDrawerController != null) {
                mVtnNavDrawerController.closeVtnDrawer();
            }
        } else {
            VtnLog.trace("CARD CLICK HANDLER NOT IMPLEMENTED: " + getActivity());
        }
    }
}
