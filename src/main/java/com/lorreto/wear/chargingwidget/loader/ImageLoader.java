package com.lorreto.wear.chargingwidget.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.lorreto.wear.chargingwidget.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Image loader: downloads on a small thread pool, keeps bitmaps in memory by
 * URL, and sets them on the main thread.
 */
public class ImageLoader {
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Counted in entries: the ad icons are small.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);

    /**
     * The view is tagged with the url, so a recycled view that was given another url meanwhile
     * does not get this image. A failed download leaves the placeholder and skips the callback.
     */
    public static void loadImage(final ImageView imageView, final String url, int placeholderResId,
                                 final ImageLoadCallback callback) {
        imageView.setTag(url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            show(imageView, cached, url, true, callback);
            return;
        }
        imageView.setImageResource(placeholderResId);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            show(imageView, bitmap, url, false, callback);
                        }
                    }
                });
            }
        });
    }

    private static void show(ImageView imageView, Bitmap bitmap, String url, boolean fromCache,
                             ImageLoadCallback callback) {
        imageView.setImageBitmap(bitmap);
        if (callback != null) {
            callback.onImageLoaded(imageView, bitmap, url, fromCache);
        }
    }

    /**
     * Null when the address cannot be read or is not an image.
     */
    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            Logger.debug("loadImage " + url + " err->" + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
