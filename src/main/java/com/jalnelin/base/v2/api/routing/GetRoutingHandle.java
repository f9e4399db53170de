package com.jalnelin.base.v2.api.routing;

import android.content.Context;
import android.os.Handler;

import com.jalnelin.base.v2.api.base.VtnBaseDataAPI;
import com.jalnelin.base.v2.serverconfig.VtnServerConfig;

/**
 * Asks the routing API which page a site URL opens; onResult gets the route object.
 */
public abstract class GetRoutingHandle extends VtnBaseDataAPI {

    private static final long RETRY_DELAY_MS = 2000L;

    public GetRoutingHandle(Context context) {
        super(context);
    }

    public GetRoutingHandle setURL(String url) {
        mParams.put("url", url);
        return this;
    }

    /**
     * Waits for the server config; without a routing API URL it reports an error.
     */
    public void fetch() {
        VtnServerConfig.getConfig(mContext, new VtnServerConfig.OnServerConfig() {
            @Override
            public void onConfig(VtnServerConfig config) {
                String routingApiUrl = VtnServerConfig.getRoutingApiURL(mContext);
                if (routingApiUrl == null) {
                    onError();
                } else {
                    fetchAPI(routingApiUrl);
                }
            }
        });
    }

    public void delayedRetry(Handler handler) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, RETRY_DELAY_MS);
    }
}
