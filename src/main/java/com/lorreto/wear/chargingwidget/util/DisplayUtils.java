/*
 * Caches the display's shape and pixel size in static fields and pushes them to at most one shape
 * listener and one size listener. All of this state is shared by every caller. A second listener
 * of either kind replaces the first, and calling init again re-reads the values and notifies both
 * current listeners again.
 */
package com.lorreto.wear.chargingwidget.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Shape and pixel size of the display, read by init. A listener set before init is told at init;
 * one set afterwards is told at once.
 */
public class DisplayUtils {

    public enum DisplayShape {
        ROUND, RECTANGLE
    }

    public interface DisplayShapeListener {
        void onShapeDetected(DisplayShape displayShape);
    }

    public interface DisplaySizeListener {
        void onSizeDetected(int width, int height);
    }

    /**
     * Null until init has run.
     */
    private static DisplayShape shape;
    private static int width;
    private static int height;
    private static DisplayShapeListener shapeListener;
    private static DisplaySizeListener sizeListener;

    public static void init(Context context) {
        // Any screen that is not round, square included, is reported as RECTANGLE.
        shape = context.getResources().getConfiguration().isScreenRound() ? DisplayShape.ROUND : DisplayShape.RECTANGLE;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        // The values come from this context's metrics at call time and change only when init runs
        // again.
        height = metrics.heightPixels;
        report();
    }

    public static DisplayShape getShape() {
        return shape;
    }

    public static void setShapeListener(DisplayShapeListener listener) {
        shapeListener = listener;
        // report notifies both listeners, so setting one listener also calls the other again if it
        // is set.
        report();
    }

    public static void setSizeListener(DisplaySizeListener listener) {
        sizeListener = listener;
        report();
    }

    private static void report() {
        // A null shape means init has not run; width and height are still 0 then and are not
        // reported.
        if (shape == null) {
            return;
        }
        if (shapeListener != null) {
            shapeListener.onShapeDetected(shape);
        }
        if (sizeListener != null) {
            sizeListener.onSizeDetected(width, height);
        }
    }
}
