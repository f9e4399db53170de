package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): an HTTP data source:
 * it reads the whole body of a URI with the given user agent.
 */
public class DefaultUriDataSource implements DataSource {

    private final BandwidthMeter bandwidthMeter;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this(context, null, userAgent);
    }

    public DefaultUriDataSource(Context context, BandwidthMeter bandwidthMeter, String userAgent) {
        this.bandwidthMeter = bandwidthMeter;
        this.userAgent = userAgent;
    }

    @Override
    public InputStream open(String uri) throws IOException {
        long start = SystemClock.elapsedRealtime();
        // Only what java.net.URL can open is read here, and any status but 200 fails, unlike
        // ExoPlayer's DefaultUriDataSource, which also reads file, asset and content URIs.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
            }
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readAllBytes();
            }
            if (bandwidthMeter instanceof DefaultBandwidthMeter) {
                ((DefaultBandwidthMeter) bandwidthMeter).onTransfer((int) (SystemClock.elapsedRealtime() - start), body.length);
            }
            return new ByteArrayInputStream(body);
        } finally {
            connection.disconnect();
        }
    }
}
