/*
 * Posts a notification that opens the given intent as an activity when tapped. It builds the
 * notification with NotificationCompat, then sets auto-cancel, alert-once, the default
 * notification sound and vibration on the built object before posting it.
 */
package com.lorreto.wear.chargingwidget.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;

import com.lorreto.wear.chargingwidget.R;

public class NotificationHelper {
    public static void showNotification(Context context, String title, String messageContent, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the current time in milliseconds cut to an int, so calls made at different
        // moments usually get different ids and post separate notifications rather than replacing
        // one.
        int notificationId = (int) Math.abs(System.currentTimeMillis());
        Notification notification = new Notification(R.mipmap.ic_launcher, messageContent, System.currentTimeMillis());

        // The caller's intent is changed in place; NEW_TASK lets a non-activity context start it,
        // and CLEAR_TOP with SINGLE_TOP reuse a running instance of the target activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, an intent matching an earlier one reuses
        // that PendingIntent with its extras replaced, so an older notification can then open the
        // newer extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                context);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(messageContent);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setContentIntent(pendingIntent);
        notification = mBuilder.build();

        notification.flags |= Notification.FLAG_AUTO_CANCEL
                | Notification.FLAG_ONLY_ALERT_ONCE;
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Assigned rather than or-ed, so vibration is the only default left active.
        notification.defaults = Notification.DEFAULT_VIBRATE;
        notificationManager.notify(notificationId, notification);

    }
}
