package com.jalnelin.base.v2.api.routing;

import org.json.JSONObject;

/**
 * A route: the intent name of the page to open and the API URL of its data. The same shape comes
 * from the routing API, from a node's "route" and from the intent extra under getRouteKey().
 */
public class VtnBaseRouter {

    private final JSONObject mRoute;

    public VtnBaseRouter(JSONObject route) {
        mRoute = (route != null) ? route : new JSONObject();
    }

    public static String getRouteKey() {
        return "vtn_route_data";
    }

    public String getIntentName() {
        return mRoute.optString("intent", null);
    }

    /**
     * Null when the route has none.
     */
    public String getApiUrl() {
        return mRoute.optString("api_url", null);
    }

    public String getRouteData() {
        return mRoute.toString();
    }
}
