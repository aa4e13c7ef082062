/*
 * A Robolectric test that posts a notification through NotificationHelper.showNotification with an
 * intent for HandHeldActivity. It reads the result back from the shadow NotificationManager:
 * exactly one notification with the given text, whose content PendingIntent starts that activity
 * with new-task, clear-top and single-top flags.
 */
package com.lorreto.wear.chargingwidget.ads;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.lorreto.wear.chargingwidget.activity.HandHeldActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void postsANotificationOpeningTheActivitySingleTop() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.showNotification(app, "Battery", "Watch fully charged", new Intent(app, HandHeldActivity.class));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Watch fully charged", shadowOf(posted.get(0)).getContentText());
        PendingIntent open = posted.get(0).contentIntent;
        assertTrue(shadowOf(open).isActivityIntent());
        Intent saved = shadowOf(open).getSavedIntent();
        assertEquals(HandHeldActivity.class.getName(), saved.getComponent().getClassName());
        // assertEquals on the whole flag word, so any extra flag set on the saved intent also
        // fails.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                saved.getFlags());
    }
}
