package com.google.android.exoplayer.hls;

import android.net.Uri;

import com.google.android.exoplayer.util.ManifestFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): the HLS playlist
 * parser: a master playlist gives its variants (BANDWIDTH, RESOLUTION, CODECS and URL), a media
 * playlist its sequence number and segments.
 */
public final class HlsPlaylistParser implements ManifestFetcher.Parser<HlsPlaylist> {

    private static final Pattern BANDWIDTH = Pattern.compile("BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern CODECS = Pattern.compile("CODECS=\"([^\"]*)\"");
    private static final Pattern SEQUENCE = Pattern.compile("#EXT-X-MEDIA-SEQUENCE:(\\d+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null || !line.trim().equals("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<>();
        List<String> segments = new ArrayList<>();
        int sequence = 0;
        String streamInf = null;
        boolean segmentNext = false;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                streamInf = line;
            } else if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                Matcher m = SEQUENCE.matcher(line);
                sequence = m.find() ? Integer.parseInt(m.group(1)) : 0;
            } else if (line.startsWith("#EXTINF:")) {
                // The segment duration after #EXTINF is dropped here, and only the following URI
                // line is kept, unlike ExoPlayer, whose media playlist keeps each segment's
                // duration.
                segmentNext = true;
            } else if (!line.startsWith("#")) {
                String url = Uri.parse(connectionUrl).buildUpon().build().toString();
                // Each URI line is appended as it stands to the playlist URL up to its last slash,
                // unlike ExoPlayer, which resolves it against the base URI, so an absolute line
                // keeps its own scheme and host there.
                url = url.substring(0, url.lastIndexOf('/') + 1) + line;
                if (streamInf != null) {
                    Matcher bandwidth = BANDWIDTH.matcher(streamInf);
                    Matcher resolution = RESOLUTION.matcher(streamInf);
                    Matcher codecs = CODECS.matcher(streamInf);
                    boolean sized = resolution.find();
                    variants.add(new Variant(variants.size(), url, bandwidth.find() ? Integer.parseInt(bandwidth.group(1)) : 0,
                            codecs.find() ? codecs.group(1) : null,
                            sized ? Integer.parseInt(resolution.group(1)) : -1, sized ? Integer.parseInt(resolution.group(2)) : -1));
                    streamInf = null;
                } else if (segmentNext) {
                    segments.add(url);
                    segmentNext = false;
                }
            }
        }
        if (!variants.isEmpty()) {
            return new HlsMasterPlaylist(connectionUrl, variants);
        }
        return new HlsMediaPlaylist(connectionUrl, sequence, segments);
    }
}
