/*
 * Checks two messaging paths: the beacon that posts app and device details to the notification
 * tracking URL taken from the fetched config, and the parsing of push data carried as a JSON
 * string in an intent extra. The beacon test needs the backend and a finished config fetch; the
 * push test reads only the intent.
 */
package com.jalnelin.base.v2;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.jalnelin.base.v2.api.beacon.VtnApiBeaconAppDetails;
import com.jalnelin.base.v2.config.VtnBaseApiConfig;
import com.jalnelin.base.v2.model.fcm.VtnFcmData;
import com.jalnelin.testing.TestBackend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class BeaconAndPushTest {

    /**
     * Robolectric's application, used by the config, beacon and push parsing calls.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TestBackend.stop();
    }

    @Test
    public void theBeaconPostsTheAppAndDeviceDetails() {
        Backend backend = TestBackend.get();
        // A one-element array, so the callback lambda can set a flag that the wait condition
        // reads.
        boolean[] ready = new boolean[1];
        VtnBaseApiConfig.getConfig(app, config -> ready[0] = true);
        waitFor(() -> ready[0]);

        // The beacon's target URL comes from the config fetched above, so this call must follow
        // that wait.
        new VtnApiBeaconAppDetails(app).fetch(VtnBaseApiConfig.getNotificationTrackURL(app));
        waitFor(() -> backend.beacons().size() == 1);
        Map<String, String> beacon = backend.beacons().get(0);
        // Each beacon is a map of posted field names to values; the two device fields are only
        // checked for presence.
        assertEquals("com.jalnelin.theme.app.earth", beacon.get("pi_packageName"));
        assertEquals("Android", beacon.get("platform"));
        assertEquals("earth", beacon.get("app_key"));
        assertTrue(beacon.containsKey("d_apiver"));
        assertTrue(beacon.containsKey("c_type"));
    }

    @Test
    public void pushDataIsReadFromTheIntentExtra() {
        Intent intent = new Intent().putExtra("vtn_push_notification_data",
                "{\"title\": \"New film\", \"message\": \"Orbit Nine is out\","
                        + " \"payload\": {\"url\": \"http://127.0.0.1:8088/movie/mov-orbit\", \"data\": {\"url_type\": 1}}}");
        // The extra's JSON gives title and message at the top level, and the URL and url_type
        // under payload.
        VtnFcmData data = new VtnFcmData(app, intent);
        assertTrue(data.isValid());
        assertEquals("New film", data.getTitle());
        assertEquals("Orbit Nine is out", data.getMessage());
        assertEquals("http://127.0.0.1:8088/movie/mov-orbit", data.getUrl());
        assertEquals(1, data.getUrlType());
        assertFalse(data.isInternalURL());

        // Without the extra the data is invalid, and the title falls back to "Earth".
        VtnFcmData plain = new VtnFcmData(app, new Intent());
        assertFalse(plain.isValid());
        assertEquals("Earth", plain.getTitle());
    }
}
