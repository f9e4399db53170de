package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 1.x (not served from a registry this project reaches): a source of bytes at a
 * URI.
 */
public interface DataSource {
    InputStream open(String uri) throws IOException;
}
