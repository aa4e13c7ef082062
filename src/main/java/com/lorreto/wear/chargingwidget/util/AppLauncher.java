package com.lorreto.wear.chargingwidget.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * Opens other apps from the watch face. A target that is missing is logged and skipped.
 */
public class AppLauncher {

    /**
     * Does nothing when the package has no launch intent, for example when it is not installed.
     */
    public static void launchPackage(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            start(context, intent);
        }
    }

    public static void launchTimer(Context context) {
        start(context, new Intent(AlarmClock.ACTION_SET_TIMER));
    }

    public static void launchAlarm(Context context) {
        start(context, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    /**
     * The Wear OS system app.
     */
    public static void launchPrimary(Context context) {
        launchPackage(context, "com.google.android.wearable.app");
    }

    /**
     * The watch's system settings.
     */
    public static void launchSecondary(Context context) {
        launchPackage(context, "com.google.android.apps.wearable.settings");
    }

    /**
     * Google Fit.
     */
    public static void launchTertiary(Context context) {
        launchPackage(context, "com.google.android.apps.fitness");
    }

    private static void start(Context context, Intent intent) {
        // NEW_TASK because the caller may be a view or service context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug("no activity for " + intent);
        }
    }
}
