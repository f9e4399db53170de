/*
 * Keeps one lazily created Volley queue and image loader for the process; every caller of
 * getInstance gets the same instance, and the request helpers add their requests through it.
 */
package com.jalnelin.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, with an image loader over an in-memory cache.
 */
public class RequestQueueProvider {

    private static RequestQueueProvider instance;

    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private RequestQueueProvider(Context context) {
        // The application context is used, so the queue does not hold on to an activity.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // No sizeOf override, so the limit counts entries: at most 40 bitmaps, with the least
            // recently used dropped first.
            private final LruCache<String, Bitmap> cache = new LruCache<>(40);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so that two threads racing on first use build only one queue; the context
     * matters only on that first call.
     */
    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueProvider(context);
        }
        return instance;
    }

    public static RequestQueue getRequestQueue(Context context) {
        return getInstance(context).requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return add(request);
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
