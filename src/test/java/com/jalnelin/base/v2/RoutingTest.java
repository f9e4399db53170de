/*
 * Checks routing: a site URL is sent to the routing API, and the answer, wrapped in VtnBaseRouter,
 * names the screen to open and the API that feeds it. route() runs one GetRoutingHandle fetch and
 * waits for its result. The second test starts no backend, so the routing fetch fails and the
 * handle's delayedRetry is driven through the main looper.
 */
package com.jalnelin.base.v2;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.jalnelin.base.v2.api.routing.GetRoutingHandle;
import com.jalnelin.base.v2.api.routing.VtnBaseRouter;
import com.jalnelin.testing.TestBackend;
import com.jalnelin.theme.app.earth.model.router.VtnRouter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * A failed fetch calls the empty onError and leaves router[0] null, so the wait does not end
     * with a router.
     */
    private VtnBaseRouter route(String url) {
        VtnBaseRouter[] router = new VtnBaseRouter[1];
        new GetRoutingHandle(app) {
            @Override
            protected void onResult(JSONObject data) {
                router[0] = new VtnBaseRouter(data);
            }

            @Override
            protected void onError() {
            }
        }.setURL(url).fetch();
        waitFor(() -> router[0] != null);
        return router[0];
    }

    @Test
    public void aSiteUrlRoutesToItsIntentAndApi() throws Exception {
        String base = TestBackend.get().getBaseUrl();
        VtnBaseRouter video = route(base + "/video/vid-market");
        assertEquals("VIDEO_PAGE", video.getIntentName());
        assertEquals(base + "/api/page", video.getApiUrl());
        assertEquals("HOME", route(base + "/").getIntentName());
        // An unknown path still routes, with an empty intent name.
        assertEquals("", route(base + "/no/such/page").getIntentName());

        // The route travels as a string and reads back the same.
        VtnBaseRouter copy = new VtnBaseRouter(new JSONObject(video.getRouteData()));
        assertEquals("VIDEO_PAGE", copy.getIntentName());
        assertEquals("vtn_route_data", VtnBaseRouter.getRouteKey());
        // A page started without a route reads an empty one.
        assertEquals(0, VtnRouter.getRouteDataFromActivityIntent(new Intent()).length());
    }

    @Test
    public void withoutAServerConfigRoutingReportsAnErrorAndRetries() {
        // Counts onError calls; only the first error schedules a retry, so the count stops at two.
        int[] errors = new int[1];
        android.os.Handler handler = new android.os.Handler(android.os.Looper.getMainLooper());
        GetRoutingHandle handle = new GetRoutingHandle(app) {
            @Override
            protected void onResult(JSONObject data) {
            }

            @Override
            protected void onError() {
                errors[0]++;
                if (errors[0] < 2) {
                    delayedRetry(handler);
                }
            }
        };
        // This test never calls TestBackend.get(), so there is no server config to route with and
        // the fetch ends in onError.
        handle.setURL("http://127.0.0.1:8088/").fetch();
        waitFor(() -> errors[0] == 1);
        // Three idle seconds on the main looper let the handler run the delayed retry, whose
        // failure gives the second error.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        waitFor(() -> errors[0] == 2);
    }
}
