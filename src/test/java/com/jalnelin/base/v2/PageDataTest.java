/*
 * Checks page fetching and paging against the test backend. page() runs a GetPageData fetch for a
 * site URL against the backend's page API, waits for the result and wraps its "response" object in
 * VtnPageData, which the tests read for title, widgets, images, messages and the next-part URL.
 * The last test drives GetPaginationResponse directly to show that its fetch refuses a URL while a
 * request for it is in flight and after it has been fetched.
 */
package com.jalnelin.base.v2;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.jalnelin.base.v2.api.page.GetPageData;
import com.jalnelin.base.v2.api.page.GetPaginationResponse;
import com.jalnelin.base.v2.model.auth.user.VtnUserProfile;
import com.jalnelin.base.v2.model.page.VtnPageData;
import com.jalnelin.testing.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageDataTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    /**
     * The array lets the anonymous subclass hand back its result; onError does nothing, so a
     * failed fetch leaves result[0] null and the wait never sees a result.
     */
    private VtnPageData page(String url) {
        JSONObject[] result = new JSONObject[1];
        new GetPageData(app) {
            @Override
            protected void onResult(JSONObject data) {
                result[0] = data;
            }

            @Override
            protected void onError() {
            }
        }.setURL(url).fetch(TestBackend.get().getBaseUrl() + "/api/page");
        waitFor(() -> result[0] != null);
        return new VtnPageData(result[0].optJSONObject("response"));
    }

    @Test
    public void aPageComesWithItsWidgetsAndItsNextPart() {
        String base = TestBackend.get().getBaseUrl();
        VtnPageData home = page(base + "/");
        assertTrue(home.isSuccessResponse());
        assertEquals("Home", home.getTitle());
        // The home page's first widget is a VideoCarousel, and the page points to a next part.
        assertEquals("VideoCarousel", home.getWidgets().optJSONObject(0).optString("type"));
        assertTrue(home.getPaginateNextUrl().startsWith(base + "/api/page/next"));

        VtnPageData login = page(base + "/login");
        // The login page has no next part, so its next URL reads as an empty string rather than
        // null.
        assertEquals(base + "/img/auth-bg-3x4-640.png", login.getPortraitBackgroundImageURL());
        assertEquals("", login.getPaginateNextUrl());

        // With no signed-in user, the account page comes back as an error response carrying a
        // message.
        VtnPageData missing = page(base + "/account");
        assertTrue(missing.isErrorResponse());
        assertEquals("Please sign in.", missing.getMessage());
    }

    @Test
    public void theDefaultParametersCarryTheSignedInUser() {
        String base = TestBackend.get().getBaseUrl();
        // Parsing a login response stores the user, so later page requests carry its id in their
        // default parameters; the account page echoes it back inside its first widget's nested
        // user data.
        new VtnUserProfile(app).parseLoginResponse("1001");
        VtnPageData account = page(base + "/account");
        assertTrue(account.isSuccessResponse());
        assertEquals("1001", account.getWidgets().optJSONObject(0).optJSONObject("data")
                .optJSONObject("user").optJSONObject("data").optString("user_id"));
    }

    @Test
    public void aNextPartIsFetchedOnceAndOneAtATime() {
        String next = page(TestBackend.get().getBaseUrl() + "/").getPaginateNextUrl();
        List<JSONObject> parts = new ArrayList<>();
        GetPaginationResponse pagination = new GetPaginationResponse(app) {
            @Override
            protected void onResult(JSONObject data) {
                parts.add(data);
            }

            @Override
            protected void onError() {
            }
        };
        // fetch returns true when a request starts, and false for the same URL while that request
        // is still in flight.
        assertTrue(pagination.fetch(next));
        assertFalse(pagination.fetch(next));
        waitFor(() -> parts.size() == 1);
        // After the part has arrived, the same URL is still refused, so each next URL is fetched
        // only once.
        assertFalse(pagination.fetch(next));
        VtnPageData second = new VtnPageData(parts.get(0).optJSONObject("response"));
        assertEquals("ShowListing", second.getWidgets().optJSONObject(0).optString("type"));
        // The second part's own next URL is accepted, and the part it returns is the last, with an
        // empty next URL.
        assertTrue(pagination.fetch(second.getPaginateNextUrl()));
        waitFor(() -> parts.size() == 2);
        assertEquals("", new VtnPageData(parts.get(1).optJSONObject("response")).getPaginateNextUrl());
    }
}
