package com.lorreto.wear.chargingwidget.scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorreto.wear.chargingwidget.ads.SponsorAds;

/**
 * Schedules the next ad refresh and, as the receiver of that alarm, runs it.
 */
public class AlarmScheduler extends BroadcastReceiver {

    /**
     * FLAG_UPDATE_CURRENT on one fixed intent means a new call replaces the pending alarm, so at
     * most one is waiting.
     */
    public static void schedule(Context context, long delayMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmScheduler.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SponsorAds.init(context.getApplicationContext());
    }
}
