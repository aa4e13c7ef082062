/*
 * Static accessors over one private SharedPreferences file: two boolean flags that can be read and
 * written, and one string that is only read here. Each setter writes with apply, so later reads in
 * this process see the value at once while the disk write happens in the background.
 */
package com.lorreto.wear.chargingwidget.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Phone app state in the SharedPreferences file PREFS_NAME.
 */
public class Preferences {
    public static final String PREFS_NAME = "app_prefs";
    public static final String KEY_DONATE_RUN = "donate_run";
    /**
     * This key holds the flag and KEY_PENDING_MESSAGE holds the text; the two names differ only in
     * word order.
     */
    public static final String KEY_MESSAGE_PENDING = "message_pending";
    public static final String KEY_PENDING_MESSAGE = "pending_message";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isDonateRun(Context context) {
        return prefs(context).getBoolean(KEY_DONATE_RUN, false);
    }

    public static void setDonateRun(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_DONATE_RUN, value).apply();
    }

    public static boolean isMessagePending(Context context) {
        return prefs(context).getBoolean(KEY_MESSAGE_PENDING, false);
    }

    public static void setMessagePending(Context context, boolean value) {
        prefs(context).edit().putBoolean(KEY_MESSAGE_PENDING, value).apply();
    }

    public static String getPendingMessage(Context context) {
        // An unset message reads as an empty string rather than null.
        return prefs(context).getString(KEY_PENDING_MESSAGE, "");
    }
}
