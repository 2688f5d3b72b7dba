// Stand-in for yelp webimageview (not served): downloads and decodes images off the UI thread,
// keeps them in a memory cache and hands them over on the UI thread.
package com.yelp.android.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
    private static final LruCache<String, Bitmap> sCache = new LruCache<>(64);
    private static Thread.UncaughtExceptionHandler sErrorHandler;

    public static void initialize(Context context, Thread.UncaughtExceptionHandler errorHandler) {
        sErrorHandler = errorHandler;
    }

    public static void preload(String url) {
        load(url, null);
    }

    static void load(String url, OnImageSetListener listener) {
        Handler uiHandler = new Handler(Looper.getMainLooper());
        sExecutor.execute(() -> {
            try {
                Bitmap bitmap = sCache.get(url);
                if (bitmap == null) {
                    try (InputStream in = new URL(url).openStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    }
                    if (bitmap == null) return;
                    sCache.put(url, bitmap);
                }
                Bitmap loaded = bitmap;
                if (listener != null) uiHandler.post(() -> listener.onImageSet(loaded));
            } catch (Exception e) {
                if (sErrorHandler != null) sErrorHandler.uncaughtException(Thread.currentThread(), e);
            }
        });
    }
}
