/*
 * Keeps a static reference to the application object, set in onCreate, so code without a Context
 * can reach getImageLoader. The loader and its request queue are created on the first call only.
 * The method is synchronized, so concurrent first callers still share one instance.
 */
package com.pridero.epaper.android2.application;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NoCache;

/**
 * The application class: holds the one Volley request queue and image loader that the screens
 * and adapters share.
 */
public class VolleyAppController extends Application {

    private static VolleyAppController instance;

    ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static synchronized VolleyAppController getInstance() {
        return instance;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            // NoCache keeps no response cache, so only the in-memory bitmap cache below spares
            // repeat downloads; HurlStack sends requests through HttpURLConnection.
            RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            // A queue that is never started dispatches nothing, so images would never load.
            requestQueue.start();
            // downloaded bitmaps are kept in memory, up to 20 of them
            imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> bitmapLruCache = new LruCache<String, Bitmap>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return bitmapLruCache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmapLruCache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
