package com.lorreto.wear.chargingwidget.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;

/**
 * Small helpers for colours, installed packages and device state.
 */
public class AppUtils {
    /**
     * Device flag code checked by RefreshIntervalService before it forwards a heartbeat.
     */
    public static final int FLAG_SCREEN_ON = 101;

    /**
     * "#AARRGGBB", which Color.parseColor turns back into the same colour.
     */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * FLAG_SCREEN_ON is true while the screen is on; any other code is false.
     */
    public static boolean checkDeviceFlag(Context context, int flag) {
        if (flag == FLAG_SCREEN_ON) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return powerManager != null && powerManager.isInteractive();
        }
        return false;
    }
}
