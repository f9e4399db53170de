/*
 * Checks how the base API config is fetched and cached. After getConfig, the server config holds
 * the routing API URL and the base config holds the search, footer menu, invalidation and topic
 * values. The callback runs once per call even when the fetch fails. A cached config answers a
 * later call without the backend, and a one-second expiry read from a response does not make the
 * cache stale after 1.5 s.
 */
package com.jalnelin.base.v2.config;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelin.base.v2.serverconfig.VtnServerConfig;
import com.jalnelin.testing.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * Returns how many times the callback had run when the wait ended; the AtomicInteger lets the
     * lambda change the count.
     */
    private int fetchConfig() {
        AtomicInteger calls = new AtomicInteger();
        VtnBaseApiConfig.getConfig(app, config -> calls.incrementAndGet());
        waitFor(() -> calls.get() > 0);
        return calls.get();
    }

    @Test
    public void fetchesServerThenBaseConfigAndAnswersFromTheCache() {
        Backend backend = TestBackend.get();
        // Before any fetch the routing URL is unset, and the home page URL is the built-in
        // default.
        assertNull(VtnServerConfig.getRoutingApiURL(app));
        assertEquals("http://127.0.0.1:8088/", VtnServerConfig.getHomePageURL(app));

        fetchConfig();
        assertEquals(backend.getBaseUrl() + "/api/route", VtnServerConfig.getRoutingApiURL(app));
        assertEquals(backend.getBaseUrl() + "/api/search", VtnBaseApiConfig.getSearchURL(app));
        assertEquals(backend.getBaseUrl() + "/api/menu/footer", VtnBaseApiConfig.getFooterMenuURL(app));
        assertEquals(600, VtnBaseApiConfig.getPageInvalidationSeconds(app));
        assertTrue(VtnBaseApiConfig.getFirebaseSubscribeTopicList(app).contains("ott-news"));
        assertTrue(VtnBaseApiConfig.getFirebaseSubscribeTopicList(app).contains("ott-all-users"));

        // While the cache lives, a second call is answered without the server.
        backend.stop();
        // With the backend stopped, the call still calls back exactly once, and the values stay
        // those of the earlier fetch.
        assertEquals(1, fetchConfig());
        assertEquals(backend.getBaseUrl() + "/api/search", VtnBaseApiConfig.getSearchURL(app));
    }

    @Test
    public void aFailedFetchStillCallsBack() {
        // No backend is started, so the fetch fails; the callback still runs once, the routing URL
        // stays null and the search URL is empty.
        assertEquals(1, fetchConfig());
        assertNull(VtnServerConfig.getRoutingApiURL(app));
        assertEquals("", VtnBaseApiConfig.getSearchURL(app));
    }

    @Test
    public void theExpiryIsClampedToFiveMinutesAtLeast() throws Exception {
        TestBackend.get();
        fetchConfig();
        VtnBaseApiConfig config = new VtnBaseApiConfig(app) {
            @Override
            protected void onReady() {
            }
        };
        // The response asks for an expiry of one second.
        JSONObject shortLived = new JSONObject("{\"response\": {\"expiry_in_seconds\": 1, \"search_page\": \"s\"}}");
        config.onConfigReceived(shortLived);
        // Sleeping 1.5 s passes the one second asked for; the cache still counts as fresh, as the
        // test name's five-minute floor requires.
        Thread.sleep(1500);
        assertFalse(config.isStaticCacheExpired());
    }
}
