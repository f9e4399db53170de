/*
 * Shows a preloader screen that turns a navigation URL into the next screen and then finishes
 * itself. buildAndFetchLoaderPage packs the URL and optional params into an intent. onCreate reads
 * them back in processNavReq, which passes the URL to handleVtnCardClick. That method routes at
 * once when the link carries a route; otherwise it fetches routing JSON through fetchRoutingData,
 * retrying every 2000 ms while offline, and handleRouterModel starts the resolved intent with the
 * original extras before finishing. mHandler is shared by the retries and onDestroy, so pending
 * retries are cancelled when the activity goes.
 */
package com.jalnelin.theme.app.earth.model.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.lib.VtnUtils;
import com.jalnelin.theme.app.earth.R;
import com.jalnelin.theme.app.earth.activity.BaseLoaderActivity;
import com.jalnelin.theme.app.earth.model.card.url.VtnCardUrlHandler;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;
import com.jalnelin.theme.app.earth.topnode.activity.VtnBaseAppCompatActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseLoaderActivityImpl extends VtnBaseAppCompatActivity {

    protected final Handler mHandler = new Handler();
    private Context mContext;
    /**
     * Holds all extras of the launching intent, including the URL and params, so they can be
     * forwarded to the routed screen.
     */
    private Bundle mTargetBundle = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext=this;

        setContentView(R.layout.vtn_activity_pre_loader_page);
        processNavReq();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending network retries so fetchRoutingData does not run after the activity is
        // gone; a fetch in flight is dropped when its reply comes.
        mHandler.removeCallbacksAndMessages(null);
    }

    public static void buildAndFetchLoaderPage(Context context, String navURL, Map<String, String> extraParams, Bundle extraBundle) {
        if(context==null) { return; }

        Intent loaderIntent = BaseLoaderActivity.getVtnIntent(context);
        if(loaderIntent==null) { return; }

        if((navURL==null) || ("".equals(navURL))) {
            return;
        }

        loaderIntent.putExtra("vtn_nav_url", navURL);

        if(extraParams!=null) {
            if(extraBundle==null) { extraBundle=new Bundle(); }
            // The reader casts this value back to HashMap, so callers must pass a HashMap; a Map
            // that is not Serializable fails at this cast.
            extraBundle.putSerializable("source_url_params", (Serializable)extraParams);
        }

        if(extraBundle!=null) {
            loaderIntent.putExtras(extraBundle);
        }

        context.startActivity(loaderIntent);
    }

    public static HashMap<String, String> getPageExtraParamsFromActivityIntent(Activity activity) {
        if((activity != null) && (activity.getIntent()!=null)) {
            Bundle extraBundle = activity.getIntent().getExtras();
            if(extraBundle!=null) {
                // Returns null when the launching intent carried no params.
                return ((HashMap<String, String>) extraBundle.getSerializable("source_url_params"));
            }

            return null;
        }

        return null;
    }

    private void processNavReq() {
        if(getIntent()==null) { return; }

        String navURL= getIntent().getStringExtra("vtn_nav_url");

        mTargetBundle = getIntent().getExtras();

        // A missing or empty URL, or one that handleVtnCardClick rejects, closes the loader at
        // once; a handled URL keeps it open until routing completes.
        if((navURL==null) || ("".equals(navURL))) {
            finish();
        }
        else if(!handleVtnCardClick(navURL)) {
            finish();
        }
    }

    public boolean handleVtnCardClick(Object link_url) {

        if(link_url==null) {
            return false;
        }

        boolean is_link_handled=false;

        // The params come from this activity's own intent, so params given to
        // buildAndFetchLoaderPage travel on to the router.
        HashMap<String,String> pageParams=getPageExtraParamsFromActivityIntent(this);

        VtnLog.trace("handleVtnCardClick: "+link_url);

        VtnCardUrlHandler cardUrlEventHandler = new VtnCardUrlHandler(this, link_url);

        cardUrlEventHandler.hasActionToConsume(this);

        // A node URL that already has a route skips the network: it is routed directly and the
        // loader closes.
        if (link_url instanceof VtnNodeUrl) {
            if (((VtnNodeUrl) link_url).hasRoute()) {
                VtnRouter.routeNavUrl(this, (VtnNodeUrl) link_url, pageParams);
                finish();
                return true;
            }
        }

        if(cardUrlEventHandler.isValidNavCard()) {
            Object nav_url_obj = cardUrlEventHandler.getNavURL();
            String nav_url = "";

            if (nav_url_obj != null) {
                if (nav_url_obj instanceof VtnNodeUrl) {
                    if (((VtnNodeUrl) nav_url_obj).hasRoute()) {
                        VtnRouter.routeNavUrl(this, (VtnNodeUrl) nav_url_obj, pageParams);
                        finish();
                        return true;
                    }

                    nav_url = ((VtnNodeUrl) nav_url_obj).getNavURL();
                }
                else if(nav_url_obj instanceof String) {
                    nav_url = String.valueOf(nav_url_obj);
                }
            }

            // Only a non-empty nav string starts a fetch; otherwise false is returned and
            // processNavReq finishes the loader.
            if ((nav_url != null) && (!"".equals(nav_url))) {
                fetchRoutingData(nav_url);
                is_link_handled = true;
            }
        }

        return (is_link_handled);
    }

    private void fetchRoutingData(final String mNavURL) {

        // Retry after a short delay while the network is unavailable
        if(!VtnUtils.isNetworkAvailable(mContext)) {
            // Clearing first keeps at most one retry pending. For example, while offline for 5 s
            // the check runs at 0, 2 and 4 s, and the fetch starts at 6 s.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchRoutingData(mNavURL);
                }
            }, 2000);

            return;
        }

        GetRoutingHandle mGetRoutingObj = new GetRoutingHandle(mContext) {
            @Override
            protected void onResult(JSONObject object) {
                // A reply that comes after the loader is gone opens nothing.
                if (isDestroyed()) {
                    return;
                }
                VtnRouter vtnRouter = new VtnRouter(object);
                vtnRouter.setRouteSourceUrl(mNavURL);
                handleRouterModel(vtnRouter);
            }
            @Override
            protected void onError() {
                delayedRetry(mHandler);
            }
        };

        mGetRoutingObj.setURL(mNavURL);
        mGetRoutingObj.fetch();
    }

    private void handleRouterModel( VtnRouter vtnRouter) {
        vtnRouter.getApiUrl();
        vtnRouter.getIntentName();
        Intent routingIntent = vtnRouter.getIntentToLoad(mContext);
        if(routingIntent!=null) {
            // Forwards the original extras, including vtn_nav_url and source_url_params, to the
            // target screen.
            if(mTargetBundle!=null) {
                routingIntent.putExtras(mTargetBundle);
            }
            startActivity(routingIntent);
        }
        // The loader finishes even when the router yields no intent, so nothing opens in that
        // case.
        finish();
    }

}
