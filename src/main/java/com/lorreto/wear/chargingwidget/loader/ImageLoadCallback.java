package com.lorreto.wear.chargingwidget.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Told on the main thread once an image has been set on its view.
 */
public interface ImageLoadCallback {
    void onImageLoaded(ImageView imageView, Bitmap loadedBitmap, String loadedImageUrl, boolean loadedFromCache);
}
