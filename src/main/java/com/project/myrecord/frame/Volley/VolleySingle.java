/*
 * Lazily creates one RequestQueue and one ImageLoader on the first call and hands the same pair to
 * every later caller. The ImageLoader looks up a URL in an in-memory LRU bitmap cache before
 * queuing an image request, and stores decoded bitmaps back into that cache.
 */
package com.project.myrecord.frame.Volley;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局唯一的Volley请求队列和图片加载器. Only the application context is kept, so activities
 * passed in are not leaked.
 */
public class VolleySingle {
    /**
     * Set once under the class lock; the context passed on any later call is ignored.
     */
    private static VolleySingle volleySingle;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingle(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        // Memory cache of 1/8 of the heap, sized in KB.
        final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entry sizes are in KB to match the capacity unit; e.g. a 100x100 ARGB_8888
                // bitmap is 40000 bytes and counts as 39.
                return bitmap.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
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
     * synchronized so that two threads making the first call cannot build two queues.
     */
    public static synchronized VolleySingle getVolleySingle(Context context) {
        if (volleySingle == null) {
            volleySingle = new VolleySingle(context);
        }
        return volleySingle;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
