/*
 * Turns a route's intent name into either an activity Intent or a fragment to embed.
 * getIntentToLoad picks the activity class. It then adds three things to the Intent: the route
 * data under getRouteKey(), the string params gathered through addExtraData (such as source_url),
 * and the mExtras bundle, which holds the source_url_params map. The static getters read these
 * values back inside the started activity. routeNavUrl builds a router from a VtnNodeUrl's route,
 * sets the source URL and params, and starts the resulting activity. Some names map to both an
 * activity and a fragment; SHOW_TAB_PAGE, for example, opens BaseBrowseActivity or a tab fragment.
 */
package com.jalnelin.theme.app.earth.model.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.base.v2.model.node.url.VtnNodeUrl;
import com.jalnelin.lib.VtnLog;
import com.jalnelin.theme.app.earth.activity.BaseAuthActivity;
import com.jalnelin.theme.app.earth.activity.BaseBrowseActivity;
import com.jalnelin.theme.app.earth.activity.BaseConnectActivity;
import com.jalnelin.theme.app.earth.activity.BaseControlScreenActivity;
import com.jalnelin.theme.app.earth.activity.BaseEpgActivity;
import com.jalnelin.theme.app.earth.activity.BaseHomeActivity;
import com.jalnelin.theme.app.earth.activity.BaseListActivity;
import com.jalnelin.theme.app.earth.activity.BaseMessageActivity;
import com.jalnelin.theme.app.earth.activity.BaseMessageDetailActivity;
import com.jalnelin.theme.app.earth.activity.BaseMoreMenuActivity;
import com.jalnelin.theme.app.earth.activity.BaseRadioPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseSearchActivity;
import com.jalnelin.theme.app.earth.activity.BaseSettingActivity;
import com.jalnelin.theme.app.earth.activity.BaseStaticWebPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseSupportActivity;
import com.jalnelin.theme.app.earth.activity.BaseUserProfileActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoLivePageActivity;
import com.jalnelin.theme.app.earth.activity.BaseVideoPageActivity;
import com.jalnelin.theme.app.earth.activity.BaseWebViewActivity;
import com.jalnelin.theme.app.earth.model.auth.authpage.BaseAuthActivityImpl;
import com.jalnelin.theme.app.earth.model.menu.fragment.VtnMenuCompositeListFragment;
import com.jalnelin.theme.app.earth.model.menu.fragment.VtnMenuGridWidgetFragment;
import com.jalnelin.theme.app.earth.model.menu.fragment.VtnMenuTabWidgetFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class VtnRouter extends VtnBaseRouter {

    /**
     * Created on first use by addExtraData. Each entry becomes one string extra on the Intent.
     */
    HashMap<String, String> mParams;
    /**
     * Created with the router, so it is non-null. It carries Serializable extras that are merged
     * in with a single putExtras call.
     */
    Bundle mExtras = new Bundle();

    public VtnRouter(JSONObject routeData) {
        super(routeData);
    }

    /**
     * Returns null when the name or the context is null, or when the name matches no case.
     * Example: "LOGIN" gives a BaseAuthActivity intent with LOAD_PAGE set to PAGE_TYPE.LOGIN, plus
     * the route data and any params.
     */
    public Intent getIntentToLoad(Context context) {
        Intent intent = null;
        String intentName = getIntentName();
        if (intentName == null ||
                context == null) {
            VtnLog.trace("Invalid intent: " + getIntentName());
        } else {
            switch (getIntentName()) {
                case "HOME":
                    intent = BaseHomeActivity.getVtnIntent(context);
                    break;
                case "MOVIE_LIST":
                case "VIDEO_LIST":
                case "SHOW_PAGE":
                case "SHOW_LISTING_PAGE":
                case "SCHEDULE_PAGE":
                case "LEGAL_PAGE":
                    intent = BaseListActivity.getVtnIntent(context);
                    break;
                case "MOVIE_PAGE":
                case "VIDEO_PAGE":
                    intent = BaseVideoPageActivity.getVtnIntent(context);
                    break;
                case "SHOW_COMPOSITE_PAGE":
                case "SHOW_TAB_PAGE":
                case "BROWSE_LIST_PAGE":
                case "BROWSE_PAGE":
                    intent = BaseBrowseActivity.getVtnIntent(context);
                    break;
                case "EPG_PAGE":
                    intent = BaseEpgActivity.getVtnIntent(context);
                    break;
                case "LIVE_PAGE":
                case "LIVE_TAB_PAGE":
                    intent = BaseVideoLivePageActivity.getVtnIntent(context);
                    break;
                case "RADIO_TAB_PAGE":
                case "RADIO_PAGE":
                    intent = BaseRadioPageActivity.getVtnIntent(context);
                    break;
                case "SEARCH":
                    intent = BaseSearchActivity.getVtnIntent(context);
                    break;
                case "SUPPORT_PAGE":
                    intent = BaseSupportActivity.getVtnIntent(context);
                    break;
                // All four auth names open BaseAuthActivity. They differ only in the PAGE_TYPE
                // value stored under LOAD_PAGE.
                case "AUTH_CALLOUT":
                    intent = BaseAuthActivity.getVtnIntent(context);
                    intent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.LAUNCH);
                    break;
                case "LOGIN":
                    intent = BaseAuthActivity.getVtnIntent(context);
                    intent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.LOGIN);
                    break;
                case "FORGOT_PAGE":
                    intent = BaseAuthActivity.getVtnIntent(context);
                    intent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.FORGOT_PASSWORD);
                    break;
                case "REGISTER":
                    intent = BaseAuthActivity.getVtnIntent(context);
                    intent.putExtra("LOAD_PAGE", BaseAuthActivityImpl.PAGE_TYPE.REGISTER);
                    break;
                case "STATIC_PAGE":
                case "TERMS_PAGE":
                case "PRIVACY_PAGE":
                    intent = BaseStaticWebPageActivity.getVtnIntent(context);
                    break;
                case "MESSAGE_LIST":
                    intent = BaseMessageActivity.getVtnIntent(context);
                    break;
                case "MESSAGE_DETAIL":
                    intent = BaseMessageDetailActivity.getVtnIntent(context);
                    break;
                case "PROFILE":
                    intent = BaseUserProfileActivity.getVtnIntent(context);
                    break;
                case "CONNECT_PAGE":
                    intent = BaseConnectActivity.getVtnIntent(context);
                    break;
                case "MORE_PAGE":
                    intent = BaseMoreMenuActivity.getVtnIntent(context);
                    break;
                case "SETTINGS_PAGE":
                    intent = BaseSettingActivity.getVtnIntent(context);
                    break;
                case "WEB_PAGE":
                    intent = BaseWebViewActivity.getVtnIntent(context);
                    break;
                case "CONTROL_SCREEN":
                    intent = BaseControlScreenActivity.getVtnIntent(context);
                    break;
                default:
                    VtnLog.trace("No intent available for " + getIntentName());
                    break;
            }

            if (intent != null) {
                // The route data goes in first. getRouteDataFromActivityIntent later reads it back
                // from this key.
                intent.putExtra(getRouteKey(), getRouteData());
                if (mParams != null) {
                    // Params are written after the route data and LOAD_PAGE, and mExtras after the
                    // params. A later extra with the same key overwrites an earlier one.
                    Iterator itParams = mParams.keySet().iterator();
                    while (itParams.hasNext()) {
                        String param_name = (String) itParams.next();
                        intent.putExtra(param_name, mParams.get(param_name));
                    }
                }
                if(mExtras != null) {
                    intent.putExtras(mExtras);
                }
            }
        }
        return intent;
    }

    /**
     * Falls back to an empty JSONObject, never null, when the activity or its intent is missing.
     */
    public static JSONObject getRouteDataFromActivityIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            return getRouteDataFromActivityIntent(activity.getIntent());
        }
        return new JSONObject();
    }

    /**
     * Reads back the route data that getIntentToLoad stored under getRouteKey(). Text that fails
     * to parse is logged and an empty object is returned, as it is when there is none.
     */
    public static JSONObject getRouteDataFromActivityIntent(Intent intent) {
        if (intent != null && intent.hasExtra(getRouteKey())) {
            String tmpIntentRouteData = intent.getStringExtra(getRouteKey());
            try {
                JSONObject routeDataJSON = new JSONObject(tmpIntentRouteData);
                return routeDataJSON;
            } catch (JSONException e) {
                VtnLog.e(e.getMessage());
            }
        }
        return new JSONObject();
    }

    /**
     * Putting the same key again replaces the earlier value. Only the last value reaches the
     * Intent.
     */
    protected void addExtraData(String key, String value) {
        if (mParams == null) {
            mParams = new HashMap<>();
        }
        mParams.put(key, value);
    }

    /**
     * Stored as the plain string extra "source_url". getRouteSourceUrlFromActivityIntent reads it
     * back.
     */
    public void setRouteSourceUrl(String sourceUrl) {
        addExtraData("source_url", sourceUrl);
    }

    /**
     * Returns null when the activity, its intent or the extra is absent.
     */
    public static String getRouteSourceUrlFromActivityIntent(Activity activity) {
        if (activity != null && activity.getIntent() != null) {
            return getRouteSourceUrlFromActivityIntent(activity.getIntent());
        }
        return null;
    }

    public static String getRouteSourceUrlFromActivityIntent(Intent intent) {
        if (intent != null) {
            return intent.getStringExtra("source_url");
        }
        return null;
    }


    /**
     * Only the three fragment families are handled. MOVIE_GRID_PAGE appears here but has no
     * activity mapping in getIntentToLoad. For any other name, or a null name or context, the
     * method returns null. Each fragment gets the route's getApiUrl() together with the caller's
     * source_url.
     */
    public Fragment getFragmentToLoad(Context context, String source_url) {
        String intentName = getIntentName();
        if (intentName != null &&
                context != null) {
            switch (getIntentName()) {
                case "SHOW_TAB_PAGE":
                    return VtnMenuTabWidgetFragment.getVtnBaseViewPagerItem(getApiUrl(), source_url).getFragment();
                case "MOVIE_GRID_PAGE":
                case "SHOW_LISTING_PAGE":
                case "BROWSE_LIST_PAGE":
                case "EPG_PAGE":
                case "LIVE_PAGE":
                case "LIVE_TAB_PAGE":
                case "RADIO_TAB_PAGE":
                case "RADIO_PAGE":
                    return VtnMenuGridWidgetFragment.getVtnBaseViewPagerItem(getApiUrl(), source_url).getFragment();
                case "BROWSE_PAGE":
                case "SHOW_COMPOSITE_PAGE":
                    return VtnMenuCompositeListFragment.getVtnBaseViewPagerItem(getApiUrl(), source_url).getFragment();
                default:
                    VtnLog.trace("No fragment intent available for " + getIntentName());
                    break;
            }
        }
        return null;
    }

    public void setRouteSourceUrlParams(Map<String, String> param_map) {
        if (param_map != null) {
            // The map is cast to Serializable before it is stored, so it must be a serializable
            // implementation such as HashMap. A null map leaves mExtras unchanged.
            mExtras.putSerializable("source_url_params", (Serializable) (param_map));
        }
    }

    /**
     * Same as the three-argument form with no params.
     */
    public static void routeNavUrl(Context context, VtnNodeUrl vtnNodeUrl) {
        routeNavUrl(context, vtnNodeUrl, null);
    }

    public static void routeNavUrl(Context context, VtnNodeUrl vtnNodeUrl, Map<String, String> param_map) {
        // The source URL is the node's nav URL. A null node yields null here, and the
        // four-argument overload then returns early.
        String source_url = vtnNodeUrl != null ? vtnNodeUrl.getNavURL() : null;
        routeNavUrl(context, source_url, vtnNodeUrl, param_map);
    }

    public static void routeNavUrl(Context context, String source_url, VtnNodeUrl vtnNodeUrl, Map<String, String> param_map) {
        if(context == null) return;
        if(vtnNodeUrl == null) return;
        VtnLog.trace("EMBED_ROUTE: " + vtnNodeUrl.getRoute().getRouteData());
        if(param_map != null) {
            Set<String> keys = param_map.keySet();
            if(keys != null && keys.size() > 0) {
                // Builds a "&key=value" string for the log only. For example, {id=7} logs "&id=7".
                // The params reach the Intent through setRouteSourceUrlParams, not through this
                // string.
                String params = "";
                for(String key : keys) {
                    params = params + "&" + key + "=" + param_map.get(key);
                }
                VtnLog.trace("EMBED_PARAM: " + params);
            }
        }
        // A fresh router per call, so params from one navigation never carry over to the next.
        VtnRouter router = new VtnRouter(vtnNodeUrl.getRoute().getRouteData());
        router.setRouteSourceUrl(source_url);
        router.setRouteSourceUrlParams(param_map);
        Intent intent = router.getIntentToLoad(context);
        // Routes with no activity mapping start nothing. The only trace of them is the log line in
        // getIntentToLoad.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
