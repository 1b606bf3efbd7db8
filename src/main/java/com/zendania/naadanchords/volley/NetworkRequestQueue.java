/*
 * A lazily created singleton: the first getInstance builds the Volley queue from the application
 * context, and every later call returns that same object whatever context it is given. All
 * requests share the queue's worker threads and cache, and getImageLoader builds one ImageLoader
 * over it on first use.
 */
package com.zendania.naadanchords.volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley queue, kept for the application's lifetime.
 */
public class NetworkRequestQueue {

    private static NetworkRequestQueue instance;
    private final RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private NetworkRequestQueue(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so that two threads calling it first cannot build two queues.
     */
    public static synchronized NetworkRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkRequestQueue(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                // Counts entries, not bytes: at most 20 bitmaps stay, and the least recently used
                // goes first.
                private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
        return imageLoader;
    }
}
