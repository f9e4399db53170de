/*
 * Drives SSDP discovery and UPnP control against in-process Renderer devices and checks the
 * results on UpnpMediaDevice, then checks AdMarkerLoader against the TestBackend server. One
 * static SsdpDiscovery feeds a static map keyed by UDN through its listener. discover() announces
 * a renderer and waits until a device at its location is in that map. Each test creates a fresh
 * renderer, and tearDown stops it and the backend, while the discovery and the map live across
 * tests.
 */
package app.ssdp;

import static com.jalnelin.testing.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.remote.AdMarkerLoader;
import app.ssdp.device.UpnpMediaDevice;
import app.ssdp.device.UpnpServiceImpl;
import app.ssdp.discovery.DiscoveryListener;
import app.ssdp.discovery.SsdpDiscovery;
import app.upnp.action.avtransport.response.PositionInfoAction;
import app.upnp.action.avtransport.response.TransportInfoAction;
import com.jalnelin.testing.TestBackend;
import standin.renderer.Renderer;

@RunWith(RobolectricTestRunner.class)
public class DlnaTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /** One discovery for the whole run: its socket holds port 1900 as long as the process lives. */
    private static SsdpDiscovery discovery;
    /**
     * The listener writes this map and waitFor polls read it. It is static like the discovery, so
     * devices from earlier tests may still be in it.
     */
    private static final Map<String, UpnpMediaDevice> found = new ConcurrentHashMap<>();
    private Renderer renderer;

    @Before
    public void setUp() throws Exception {
        // Passing true gives the renderer an AVTransport service. The speaker below passes false
        // and is checked to lack it.
        renderer = new Renderer("Living room TV", true);
    }

    @After
    public void tearDown() {
        renderer.stop();
        TestBackend.stop();
    }

    /** Starts discovery as a caller does, announces the renderer and waits until it is added. */
    private UpnpMediaDevice discover(Renderer announced) throws Exception {
        // Only the first call starts discovery, and later calls reuse it.
        if (discovery == null) {
            discovery = new SsdpDiscovery(context);
            discovery.setListener(new DiscoveryListener() {
                @Override
                public void onDeviceAdded(UpnpMediaDevice device) {
                    found.put(device.getUdn(), device);
                }

                @Override
                public void onDeviceRemoved(UpnpMediaDevice device) {
                    found.remove(device.getUdn());
                }
            });
            discovery.start();
            // Waits half a second after start before the first announcement is sent.
            Thread.sleep(500);
        }
        announced.announce();
        // Devices are matched by description location rather than by name, since the map may still
        // hold devices from earlier tests.
        waitFor(() -> found.values().stream().anyMatch(d -> d.getLocation().equals(announced.getLocation())));
        return found.values().stream().filter(d -> d.getLocation().equals(announced.getLocation())).findFirst().get();
    }

    @Test
    public void discoveryAddsAnAnnouncedRendererWithItsDescriptionAndRemovesItOnByebye() throws Exception {
        UpnpMediaDevice device = discover(renderer);
        assertEquals("Living room TV", device.getFriendlyName());
        assertTrue(device.getUdn().startsWith("uuid:"));
        assertTrue(device.hasAvTransport());
        // Icon URLs resolve against the description's location. Asking for 48x48 picks the png,
        // and 120x120 picks the jpg.
        assertEquals(renderer.getLocation().replace("description.xml", "icons/48.png"), device.pickIconUrl(48, 48));
        assertEquals(renderer.getLocation().replace("description.xml", "icons/120.jpg"), device.pickIconUrl(120, 120));

        // byebye must make the listener remove the device, which is checked by its UDN.
        renderer.byebye();
        waitFor(() -> !found.containsKey(device.getUdn()));
    }

    @Test
    public void aUrlPlaysOnARendererWithAvTransportOnly() throws Exception {
        UpnpMediaDevice device = discover(renderer);
        // The query's & must reach the renderer unchanged, as the uri() check shows.
        String url = "http://127.0.0.1:8088/media/orbit-nine.mp4?a=1&b=2";
        assertTrue(device.setupAvTransport(url));
        waitFor(() -> "PLAYING".equals(renderer.state()));
        assertEquals(url, renderer.uri());
        // setupAvTransport sends exactly these three actions, in this order.
        assertEquals(Arrays.asList("Stop", "SetAVTransportURI", "Play"), renderer.actions());

        Renderer speaker = new Renderer("Kitchen speaker", false);
        try {
            UpnpMediaDevice plain = discover(speaker);
            // A device without AVTransport reports so, and setupAvTransport returns false for it.
            assertFalse(plain.hasAvTransport());
            assertFalse(plain.setupAvTransport(url));
        } finally {
            // The speaker is stopped here because tearDown stops only the field renderer.
            speaker.stop();
        }
    }

    @Test
    public void pollingReadsTheTransportStateAndPositionPastAnActionWithoutAService() throws Exception {
        UpnpMediaDevice device = discover(renderer);
        String[] state = new String[1];
        String[] track = new String[2];
        // This action's service is null. Polling must get past it and still run the next action,
        // shown by the state that action reports.
        device.addActions(new TransportInfoAction(device) {
            @Override
            protected UpnpServiceImpl getService() {
                return null;
            }

            @Override
            public void onTransportInfo(TransportInfoAction action) {
            }
        });
        device.addActions(new TransportInfoAction(device) {
            @Override
            public void onTransportInfo(TransportInfoAction action) {
                state[0] = action.getCurrentTransportState();
            }
        });
        // A renderer with no URI set yet reports NO_MEDIA_PRESENT.
        waitFor(() -> "NO_MEDIA_PRESENT".equals(state[0]));

        device.setupAvTransport("http://127.0.0.1:8088/media/sunrise.mp4");
        waitFor(() -> "PLAYING".equals(renderer.state()));
        // Both actions are added in one addActions call, and each reports on its own.
        device.addActions(new PositionInfoAction(device) {
            @Override
            public void onPositionInfo(PositionInfoAction action) {
                track[1] = action.getRelTime();
                track[0] = action.getTrackUri();
            }
        }, new TransportInfoAction(device) {
            @Override
            public void onTransportInfo(TransportInfoAction action) {
                state[0] = action.getCurrentTransportState();
            }
        });
        // Waits until the state is PLAYING and a track URI has come back.
        waitFor(() -> "PLAYING".equals(state[0]) && track[0] != null);
        assertEquals("http://127.0.0.1:8088/media/sunrise.mp4", track[0]);
        // A relative time like 0:00:03 means under ten seconds into playback.
        assertTrue(track[1].matches("0:00:0\\d"));
    }

    @Test
    public void adMarkersLoadAsJsonAndAnythingElseIsAnError() {
        String base = TestBackend.get().getBaseUrl();
        JSONObject[] loaded = new JSONObject[1];
        int[] errors = new int[1];
        // Only /config/server is expected to load as JSON. The other two each count as one error,
        // so two errors are expected.
        List<String> urls = Arrays.asList(base + "/config/server", base + "/vast/inline.xml", base + "/media/none.json");
        for (String url : urls) {
            new AdMarkerLoader(context) {
                @Override
                protected void onError() {
                    errors[0]++;
                }

                @Override
                protected void onLoaded(JSONObject markers) {
                    loaded[0] = markers;
                }
            }.setUrl(url).load();
        }
        waitFor(() -> loaded[0] != null && errors[0] == 2);
        // The loaded object is the config answer, carrying response.base_api_url.
        assertTrue(loaded[0].optJSONObject("response").has("base_api_url"));
    }
}
