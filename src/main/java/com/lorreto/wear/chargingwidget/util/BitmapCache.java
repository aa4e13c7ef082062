package com.lorreto.wear.chargingwidget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Icon bitmaps by drawable resource id, shared by every caller. The surface views draw on their
 * own threads, so the map is a concurrent one.
 */
public class BitmapCache {
    private static final ConcurrentHashMap<Integer, Bitmap> cache = new ConcurrentHashMap<Integer, Bitmap>();

    public static boolean isCached(int resId) {
        return cache.containsKey(resId);
    }

    public static void cacheBitmap(int resId, Bitmap bitmap) {
        cache.put(resId, bitmap);
    }

    /**
     * Returns the cached bitmap. One not cached yet is decoded unscaled and cached; null when the
     * resource cannot be decoded.
     */
    public static Bitmap loadResourceBitmap(Context context, int resId) {
        Bitmap bitmap = cache.get(resId);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bitmap != null) {
                cache.put(resId, bitmap);
            }
        }
        return bitmap;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
