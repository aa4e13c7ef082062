package com.lorreto.wear.chargingwidget.util;

import android.util.Log;

/**
 * Debug logging to logcat. The one-argument form logs under DEFAULT_TAG.
 */
public class Logger {
    public static final String DEFAULT_TAG = "ChargingWidget";

    public static void debug(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // Log refuses a null message, so null is logged as the text "null".
        Log.d(tag, String.valueOf(msg));
    }
}
