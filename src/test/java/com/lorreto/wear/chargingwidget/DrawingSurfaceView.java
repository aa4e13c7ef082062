package com.lorreto.wear.chargingwidget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test host: Robolectric gives a SurfaceView no surface, so the watch face's layers would never
 * draw. This shadow gives each one a valid surface whose canvas draws into a screen-sized bitmap,
 * as a device's compositor would show it, and keeps the texts of the last frame posted. Every test
 * gets it (robolectric.properties).
 */
@Implements(SurfaceView.class)
public class DrawingSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private final Holder holder = new Holder();
    private volatile Bitmap frame;
    private volatile List<String> frameTexts = Collections.emptyList();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** The last frame posted, or null before the first. */
    public Bitmap getFrame() {
        return frame;
    }

    /** The texts drawn in the last frame posted. */
    public List<String> getFrameTexts() {
        return frameTexts;
    }

    private class Holder extends FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(0)) {
            @Override
            public boolean isValid() {
                return true;
            }
        };
        private final List<String> texts = new ArrayList<>();
        private Bitmap bitmap;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            DisplayMetrics metrics = realView.getResources().getDisplayMetrics();
            bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
            texts.clear();
            return new Canvas(bitmap) {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    texts.add(text);
                    super.drawText(text, x, y, paint);
                }
            };
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frameTexts = new ArrayList<>(texts);
            frame = bitmap;
        }
    }
}
