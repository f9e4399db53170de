package com.google.android.exoplayer;

import android.net.Uri;
import com.google.android.exoplayer.upstream.DataSource;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a source of one
 * sample, such as a subtitle file.
 */
public class SingleSampleSource implements SampleSource {

    public final Uri uri;
    public final MediaFormat format;

    public SingleSampleSource(Uri uri, DataSource dataSource, MediaFormat format) {
        this.uri = uri;
        this.format = format;
    }
}
