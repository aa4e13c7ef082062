/*
 * Reads the battery percentage from the sticky battery-changed broadcast on every call to
 * getBatteryLevel; with a null context the field's starting -1 is returned instead.
 */
package com.lorreto.wear.chargingwidget.ads;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryLevelReader {
    private Context context;
    private int batteryLevel = -1;

    public BatteryLevelReader(Context ctx) {
        this.context = ctx;
    }

    public int getBatteryLevel() {
        if (context != null) {
            batteryLevel = queryBatteryLevel(context);
        }

        return batteryLevel;
    }

    private int queryBatteryLevel(Context context) {
        // Stays 0 if registerReceiver throws or returns null, since getIntExtra then throws and is
        // caught; a broadcast lacking the level extra gives -1.
        int level = 0;
        try {
            Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return level;
    }

}
