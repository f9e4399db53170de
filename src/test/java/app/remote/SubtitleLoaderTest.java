/*
 * Checks that SubtitleLoader delivers a served file's text through onLoaded and reports an HTTP
 * error through onError. A local HTTP server answers one path. load() starts a request and then
 * drives the main looper until a callback writes a result.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubtitleLoaderTest {

    private HttpServer server;
    private String url;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which the URL reads back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/subs/a.en.srt", exchange -> {
            byte[] body = "1\n00:00:01,000 --> 00:00:02,000\nHello\n".getBytes(StandardCharsets.UTF_8);
            // Any query string gets a 404 with the same body, so url + "?missing" exercises the
            // error path.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 404, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/subs/a.en.srt";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String[] load(String url) throws InterruptedException {
        // A one-slot array lets the anonymous callbacks write the result.
        String[] result = new String[1];
        new SubtitleLoader(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onError() {
                result[0] = "error";
            }

            @Override
            protected void onLoaded(String data) {
                result[0] = data;
            }
        }.setUrl(url).load();
        // The loop runs up to 500 rounds of 10 ms, about 5 s. Each round runs tasks posted to the
        // main looper. If no callback fires, the slot stays null.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }

    @Test
    public void loadsTheFileThroughTheSharedQueue() throws Exception {
        assertEquals("1\n00:00:01,000 --> 00:00:02,000\nHello\n", load(url)[0]);
        assertTrue(load(url + "?missing").length == 1);
        assertEquals("error", load(url + "?missing")[0]);
    }
}
