/*
 * Polls the server for the current programme guide entry of a live video or radio page and hands
 * each new schedule to a registered callback. parseEPGPageUrl stores the page URL, and start
 * begins the loop only if that URL is non-empty. Each cycle waits 30 seconds, then resolves the
 * URL through a routing request and fetches the routed API as page data. It then searches the
 * page's widgets for schedule details and posts the next wait. Each step first drops whatever is
 * pending on the shared handler, and stop clears that queue and sets a flag so late results are
 * ignored.
 */
package com.jalnelin.theme.app.earth.model.epg.utils;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.model.node.epg.VtnNodeEpgSchedule;
import com.jalnelin.base.v2.model.page.VtnBasePageData;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.model.widget.VtnWidget;

import org.json.JSONArray;
import org.json.JSONObject;

public class VtnEPGHandler {
    /**
     * Created with no looper argument, so polls and retries run on the thread that constructed
     * this object; removeCallbacksAndMessages(null) cancels every pending wait and retry at once.
     */
    private  Handler mHandler = new Handler();

   protected Context mContext;
    private VtnEPGNodeCallback   mVtnEPGNodeCallback;


    private String mVideoPageURL;
    /** Set by stop, so that a fetch still in flight schedules no further poll. */
    private boolean mStopped;

    public VtnEPGHandler(Context context) {
        mContext = context;

    }


    public void    setListner(VtnEPGNodeCallback vtnCardEPGNodeListner){
        mVtnEPGNodeCallback=vtnCardEPGNodeListner;
    }

    /**
     * Only the now URL is kept; a null model leaves any earlier URL in place, so a later start
     * polls the previous page.
     */
    public void parseEPGPageUrl(VtnNodeEpgSchedule model){
        if(model!=null){
            mVideoPageURL = model.getNowUrl();
        }
    }
    public  void   stop(){
        mStopped = true;
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Without a stored URL nothing is posted, so calling start before parseEPGPageUrl does
     * nothing; the first fetch always waits the full 30 seconds rather than running at once.
     */
    public  void   start(){
        mStopped = false;
        if(mVideoPageURL!= null && !"".equals(mVideoPageURL)) {
            waitAndExecuteEPGScheduler();
        }
    }

    private void waitAndExecuteEPGScheduler() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchEPGSchedule();
            }
        }, 30000);
    }

    /**
     * Without a network the fetch is retried every 4 seconds instead of waiting for the 30-second
     * cycle; once online, the routing response becomes a VtnRouter whose API URL drives the second
     * request.
     */
    private void fetchEPGSchedule() {
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    fetchEPGSchedule();
                }
            }, 4000);
            return;
        }
        mHandler.removeCallbacksAndMessages(null);
        GetRoutingHandle mGetRoutingHandle = new GetRoutingHandle(mContext) {

            @Override
            protected void onResult(JSONObject json) {

                if (mStopped) {
                    return;
                }
                VtnRouter mVtnRouter = new VtnRouter(json);
                handleRouterModel(mVtnRouter);
            }

            @Override
            protected void onError() {
                delayedRetry(VtnEPGHandler.this.mHandler);
            }

        };

        mGetRoutingHandle.setURL(mVideoPageURL);
        mGetRoutingHandle.fetch();
    }

    /**
     * A router without an API URL ends the loop: nothing is rescheduled, so polling stays idle
     * until start is called again.
     */
    private void handleRouterModel(VtnRouter mVtnRouter) {
        if (mVtnRouter.getApiUrl() == null) {
            return;
        }

        // This retry repeats only the second step with the same router, not the routing request.
        if (!VtnUtils.isNetworkAvailable(mContext)) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mContext == null) {
                        return;
                    }
                    handleRouterModel(mVtnRouter);
                }
            }, 4000);
            return;
        }

        mHandler.removeCallbacksAndMessages(null);
        GetPageData mVideoPageAPI = new GetPageData(mContext) {
            @Override
            protected void onResult(JSONObject jsonData) {
                if (mStopped) {
                    return;
                }
                loadPageWidget(jsonData);
                // Rescheduling after every result keeps the 30-second loop running, whether or not
                // a schedule was found, until stop is called.
                waitAndExecuteEPGScheduler();
            }

            // Page-data failures retry the same routed API every 4 seconds without going back
            // through routing.
            @Override
            protected void onError() {
                VtnEPGHandler.this.mHandler.removeCallbacksAndMessages(null);
                VtnEPGHandler.this.mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (VtnEPGHandler.this.mContext == null) {
                            return;
                        }
                        handleRouterModel(mVtnRouter);

                    }
                }, 4000);
            }
        };
        mVideoPageAPI.setURL(mVideoPageURL);
        mVideoPageAPI.fetch(mVtnRouter.getApiUrl());
    }

    /**
     * Walks every widget of the page; when several are supported, the details of the last one win,
     * because each match overwrites the previous value. The callback is not called when no
     * supported widget is found, so it only ever receives a non-null schedule.
     */
    private void loadPageWidget(JSONObject json) {

        if (mContext == null) {
            return;
        }

        if (json == null) {
            return;
        }

        JSONObject response = json.optJSONObject("response");

        if (response == null) {
            return;
        }

        VtnBasePageData mVtnPageData = new VtnPageData(response);

        JSONArray jsonArray = mVtnPageData.getWidgets();

        if (jsonArray == null) {
            return;
        }

        VtnNodeEpgSchedule mVtnNodeEpgSchedule = null;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject widgetJSON = jsonArray.optJSONObject(i);

            if (widgetJSON != null) {
                VtnWidget mWidget = new VtnWidget(widgetJSON);
                if (isWidgetSupported(mWidget)) {
                     mVtnNodeEpgSchedule = mWidget.getVtnLiveVideoDetailsWidget().getVtnEpgDetails();
                }
            }
        }
        if (mVtnNodeEpgSchedule != null && mVtnEPGNodeCallback!=null) {
            mVtnEPGNodeCallback.OnEPGNodeUpdated(mVtnNodeEpgSchedule);
        }
    }

    /**
     * Radio and live video detail widgets are both accepted, and the caller reads both through
     * getVtnLiveVideoDetailsWidget.
     */
    private boolean isWidgetSupported(VtnWidget mWidget) {

        if (mWidget == null) {
            return false;
        }

        boolean bValid = false;
        String type = mWidget.getType();

        switch (type) {


            case VtnWidgetConstant.TYPE_RADIO_DETAILS:
            case VtnWidgetConstant.TYPE_LIVE_VIDEO_DETAILS:
                bValid = true;
        }

        return bValid;
    }
    public  interface  VtnEPGNodeCallback{
        public   void  OnEPGNodeUpdated(VtnNodeEpgSchedule vtnNodeEpgSchedule);
    }
    private static class VtnWidgetConstant {
        private static final String TYPE_LIVE_VIDEO_DETAILS = "LiveVideoDetails";
        private static final String TYPE_RADIO_DETAILS = "RadioDetails";
    }
}
